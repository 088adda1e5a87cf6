package com.renvinor.cache;

import com.renvinor.geometry.Texture;
import com.renvinor.math.GlUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * Texture cache for the map renderer.<br/>
 * 
 */
public class TextureCache {
	int capacity;
	int size = 0;
	Map evicted = new HashMap();
	private LinkedHashMap lru = new TextureLinkedMap(this);
	private int generation = 0;

	/**
	 * Constructor for creating a texture cache.
	 * 
	 * @param capacity the maximum capacity for this cache.
	 */
	public TextureCache(final int capacity) {
		super();
		this.capacity = capacity;
	}

	/**
	 * Get or create a GL texture from the given {@link com.renvinor.geometry.Texture}.<br/>
	 * Uploads the texture bitmap if it is not cached.
	 * 
	 * @param gl gl context.
	 * @param texture texture to get the GL texture for.
	 * @return the texture id, or 0 if the texture has no bitmap.
	 */
	public int getTexture(final GL10 gl, final Texture texture) {
		TextureEntry value;
		synchronized (this) {
			value = (TextureEntry) lru.get(texture);

			if (value == null) {
				// Still in memory?
				value = (TextureEntry) evicted.remove(texture);
				if (value != null) {
					// Re-add old entry
					size += value.size;
					lru.put(texture, value);
				}
			}

			if (value != null) {
				value.generation = generation;
				return value.textureId;
			}
		}
		
		// Upload bitmap to texture
		synchronized (texture) {
			if (texture.bitmap != null) {
				value = new TextureEntry(this, texture.bitmap);
				value.textureId = GlUtils.createTexture(gl, texture.bitmap);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, texture.flipX != 0 ? GL10.GL_REPEAT : GL10.GL_CLAMP_TO_EDGE);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, texture.flipY != 0 ? GL10.GL_REPEAT : GL10.GL_CLAMP_TO_EDGE);
				value.generation = generation;
			}
		}

		synchronized (this) {
			if (value != null) {
				size += value.size;
				lru.put(texture, value);
			}
		}

		return value != null ? value.textureId : 0;
	}

	/**
	 * Notify cache about next frame.<br/>
	 * Deletes evicted textures if they haven't been used in two frames.
	 * 
	 * @param gl gl context.
	 */
	public synchronized void nextFrame(final GL10 gl) {
		if (!evicted.isEmpty()) {
			for (Iterator it = evicted.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				TextureEntry value = (TextureEntry) entry.getValue();
				if (value.generation != generation && value.generation+1 != generation) {
					GlUtils.deleteTexture(gl, value.textureId);
					it.remove();
				}
			}
		}
		generation++;
	}

	/**
	 * Clears all textures in this cache
	 * 
	 * @param gl gl context.
	 */
	public synchronized void clear(final GL10 gl) {
		lru.clear();
		evicted.clear();
		size = 0;
		generation = 0;
	}
}
