package com.renvinor.cache;

import com.renvinor.math.LruCache;
import com.renvinor.vectortiles.CacheValue;

/**
 * Decoded vector tiles by tile id, holding at most a fixed number of tiles.
 */
public class TextureCache2 {
	private final LruCache lru;

	public TextureCache2(final int capacity) {
		lru = new LruCache() {
			private int count;

			@Override
			public void put(long id, Object value) {
				if (!contains(id)) {
					count++;
				}
				super.put(id, value);
			}

			@Override
			protected boolean shouldEvict(long id, Object value) {
				if (count > capacity) {
					count--;
					return true;
				}
				return false;
			}
		};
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
	}
}
