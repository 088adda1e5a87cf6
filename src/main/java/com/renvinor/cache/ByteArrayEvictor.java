/*
 * The LruCache eviction hook for ByteArrayCache. It drops entries while the cache's byte total is
 * above maxSize.
 */
package com.renvinor.cache;

import com.renvinor.math.LruCache;

class ByteArrayEvictor extends LruCache {
	final ByteArrayCache owner;

	ByteArrayEvictor(ByteArrayCache owner) {
		super();
		this.owner = owner;
	}
	@Override
	protected boolean shouldEvict(long id, Object data) {
		return shouldEvict(id, (byte[]) data);
	}

	protected boolean shouldEvict(long id, byte[] tile) {
		if (owner.size > owner.maxSize) {
			// Subtracting the length here keeps owner.size equal to the summed lengths of the
			// arrays still cached.
			owner.size -= tile.length;
			return true;
		} else {
			return false;
		}
	}
}
