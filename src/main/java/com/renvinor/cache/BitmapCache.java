package com.renvinor.cache;

import android.graphics.Bitmap;

import com.renvinor.math.GlUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * Per-instance texture cache.<br/>
 * 
 */
public class BitmapCache {
	int capacity;
	int size = 0;
	Map evicted = new HashMap();
	private LinkedHashMap lru = new BitmapLinkedMap(this);
	private int generation = 0;

	/**
	 * Constructor for creating a texture cache.
	 * 
	 * @param capacity the maximum capacity for this cache.
	 */
	public BitmapCache(final int capacity) {
		super();
		this.capacity = capacity;
	}

	/**
	 * Get or create a texture for the given bitmap.<br/>
	 * Uploads the bitmap to a new texture if it is not cached.
	 * 
	 * @param gl gl context.
	 * @param bitmap bitmap to get the texture for.
	 * @return the texture id.
	 */
	public int getTexture(final GL10 gl, final Bitmap bitmap) {
		BitmapEntry value = (BitmapEntry) lru.get(bitmap);

		if (value == null) {
			// Still in memory?
			value = (BitmapEntry) evicted.remove(bitmap);
			if (value != null) {
				// Re-add old entry
				size += value.size;
				lru.put(bitmap, value);
			}
		}

		if (value != null) {
			// Found in LRU or evicted
			value.generation = generation;
			return value.textureId;
		}

		// Upload bitmap to a texture
		synchronized (bitmap) {
			value = new BitmapEntry(this, bitmap);
			value.textureId = GlUtils.createTexture(gl, bitmap);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

			size += value.size;
			lru.put(bitmap, value);
			value.generation = generation;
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
				BitmapEntry value = (BitmapEntry) entry.getValue();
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
