package com.renvinor.cache;

import com.renvinor.math.LruCache;
import com.renvinor.vectortiles.CacheValue;

/**
 * Decoded vector tiles by tile id, holding at most a fixed number of tiles.
 */
public class VectorTileCache {
	private final LruCache lru;
	private int puts;

	public VectorTileCache(int capacity) {
		lru = new VectorTileCacheEvictor(capacity);
	}

	public synchronized CacheValue get(long id) {
		return (CacheValue) lru.get(id);
	}

	/**
	 * Like get, but leaves the order of use unchanged.
	 */
	public synchronized CacheValue find(long id) {
		return (CacheValue) lru.peek(id);
	}

	public synchronized void put(long id, CacheValue value) {
		lru.put(id, value);
		puts++;
	}

	/**
	 * How many tiles were put so far: a new count tells that tiles arrived.
	 */
	public synchronized int getPutCount() {
		return puts;
	}
}
