package com.renvinor.cache;

import android.graphics.Bitmap;

import com.renvinor.math.GlUtils;
import com.renvinor.math.LongKeyHashMap;
import com.renvinor.math.LruCache;
import com.renvinor.math.LruListEntry;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.microedition.khronos.opengles.GL10;

public class TileTextureCache {
	LongKeyHashMap store;
	private List pendingTiles = new LinkedList();

	int capacity;
	int size;
	private LruCache lru;
	private int generation = 0;

	/**
	 * Constructor for creating a tile texture cache.
	 * 
	 */
	public TileTextureCache() {
		this.lru = new TileEvictor(this);
		this.store = new LongKeyHashMap();
	}

	/**
	 * Get the textureId for a tile id.<br/>
	 * 
	 * @param id        the id of the tile.
	 * @return the textureId or 0 if the tile is not in the cache.
	 */
	public synchronized int getTexture(final long id) {
		TileEntry value = (TileEntry) lru.get(id);
		if (value == null) {
			// Still in memory?
			value = (TileEntry) store.remove(id);
			if (value == null || value.generation == -1) {
				return 0;
			}
			// Re-add old entry
			size += value.size;
			lru.put(id, value);
		}

		value.generation = generation;
		return value.textureId;
	}

	/**
	 * If there are pending tiles, takes the tile from pendingTiles,
	 * creates a GL texture and inserts the tile into lru cache.<br/>
	 * 
	 * If the textures fill the cache capacity, the least recently used
	 * ones will be stored in memory until the next nextFrame call.<br/>
	 * 
	 * Also, deletes evicted textures if they haven't been used in two frames.
	 * 
	 * @param gl gl context. used to generate texture and copy tile data to it.
	 * @return 1 if a tile was read from the queue, 0 otherwise.
	 */
	public synchronized int uploadPending(final GL10 gl) {
		boolean tileTextureSent = false;
		if (pendingTiles.size() > 0) {
			// To avoid too much latency in the cycle,
			// only send one tile per frame!
			Iterator it = pendingTiles.iterator();
			if (it.hasNext()) {
				TileEntry tileInfo = (TileEntry) it.next();
				it.remove();

				// Upload texture
				tileInfo.generation = generation;
				tileInfo.textureId = GlUtils.createTexture(gl, tileInfo.bitmap);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
				tileInfo.bitmap.recycle();

				tileInfo.bitmap = null;

				TileEntry entry = (TileEntry) lru.get(tileInfo.key); 
				if (entry != null) {
					// already existing tile, should be deleted now
					size -= entry.size;
					lru.remove(entry.key);
					GlUtils.deleteTexture(gl, entry.textureId);
				}
				size += tileInfo.size;
				lru.put(tileInfo.key, tileInfo);
				tileTextureSent = true;
			}
		}

		if (!this.store.isEmpty()) {
			// Find tiles that should be now be deleted
			final Iterator<LruListEntry> it = this.store.entryIterator();
			while (it.hasNext()) {
				final LruListEntry li = (LruListEntry) it.next();
				final TileEntry entry = (TileEntry) li.getValue();
				if (entry.generation != generation && entry.generation + 1 != generation) {
					GlUtils.deleteTexture(gl, entry.textureId);
					it.remove();
				}
			}
		}

		generation++;
		return tileTextureSent ? 1 : 0;
	}

	/**
	 * Sets the maximum capacity of the cache in bytes.<br/>
	 * 
	 * Cached bitmaps' size estimates are compared against this number.
	 * 
	 * @param capacity
	 *            maximum capacity of the cache.
	 */
	public synchronized void setCapacity(int capacity) {
		this.capacity = capacity;
		lru.trim();
	}

	/**
	 * Adds a decoded tile as a bitmap to the pendingTiles to be handled later.
	 * A pending tile with the same id is replaced.
	 * 
	 * @param tileId id of the tile.
	 * @param bitmap decoded tile bitmap.
	 */
	 public synchronized void queueTile(long tileId, Bitmap bitmap) {
		 TileEntry entry = new TileEntry(this, tileId, bitmap);

	 	// Replace pending tile with same id
	 	ListIterator it = pendingTiles.listIterator();
	    while (it.hasNext()) {
	      TileEntry old = (TileEntry) it.next();
	      if (old.key == tileId) {
	        old.bitmap.recycle();
	        it.set(entry);
	        return;
	      }
	    }
	    pendingTiles.add(entry);
	 }

	 /**
	  * Get the textureId for a tile id.<br/>
	  * This method does not change the position in the lru queue.
	  * Used for peeking on possible old tile if current tile is not ready.
	  * 
	  * @param id        the id of the tile.
	  * @return the textureId or 0 if the tile is not in the cache.
	  */
	 public synchronized int peekTexture(final long id) {
		 TileEntry value = (TileEntry) lru.peek(id);
		 if (value == null) {
			 // Still in memory?
			 value = (TileEntry) store.get(id);
			 if (value == null || value.generation == -1) {
				 return 0;
			 }
		 }
		 value.generation = generation;
		 return value.textureId;
	 }

	 /**
	  * Clears all textures in this cache
	  * 
	  * @param gl gl context.
	  */
	 public synchronized void clear(final GL10 gl) {
		 lru.clear();
		 store.clear();
		 pendingTiles.clear();
		 size = 0;
		 generation = 0;
	 }
}
