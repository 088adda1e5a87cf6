/*
 * Counts the distinct ids put into the LRU cache. shouldEvict answers true and lowers the count
 * while that count exceeds the capacity.
 */
package com.renvinor.cache;

import com.renvinor.math.LruCache;

class VectorTileCacheEvictor extends LruCache {
	final int capacity;
	int count;

	VectorTileCacheEvictor(int capacity) {
		super();
		this.capacity = capacity;
	}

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
}
