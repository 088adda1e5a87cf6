package com.renvinor.cache;

import com.renvinor.math.LruCache;

/**
 * In-memory LRU cache for byte arrays.<br/>
 * This class is thread-safe.
 * 
 */
public class ByteArrayCache {
	private LruCache lru;
	int maxSize;
	int size;

	/**
	 * Default constructor.
	 */
	public ByteArrayCache() {
		this.lru = new ByteArrayEvictor(this);
	}

	/**
	 * Sets the maximum size of the cache in bytes.
	 * 
	 * @param maxSize maximum size of the cache.
	 */
	public synchronized void setMaxSize(final int maxSize) {
		this.maxSize = maxSize;
		lru.trim();
	}


	/**
	 * Adds a byte array to the cache.
	 * 
	 * @param id             identifier for the array.
	 * @param bytes          the array to be put in the cache.
	 */
	public synchronized void put(final long id, final byte[] bytes) {
		if (maxSize == 0) {
			return; // cache disabled
		}
		size += bytes.length - (lru.contains(id) ? ((byte[]) lru.peek(id)).length : 0);
		lru.put(id, bytes);
	}

	/**
	 * Returns the cached byte array with <i>id</i>.
	 * 
	 * @param id          identifier for the array.
	 * @return the array or null if it is not in the cache.
	 */
	public synchronized byte[] get(final long id) {
		if (maxSize == 0) {
			return null; // cache disabled
		}
		return (byte[]) lru.get(id);
	}

	/**
	 * Removes the byte array with <i>id</i> from the cache.
	 * 
	 * @param id          identifier for the array.
	 */
	public synchronized void remove(final long id) {
		if (maxSize == 0) {
			return; // cache disabled
		}
		byte[] bytes = (byte[]) lru.get(id);
		if (bytes != null) {
			size -= bytes.length;
			lru.remove(id);
		}
	}

}
