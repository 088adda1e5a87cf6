/*
 * The eviction hook for PersistentCache, whose LRU values are tile byte lengths. While size is
 * above maxSize, each eviction subtracts the length and deletes that tile from the database.
 */
package com.renvinor.cache;

import com.renvinor.log.DebugLog;
import com.renvinor.math.LruCache;

class PersistentEvictor extends LruCache {
	final PersistentCache owner;

	PersistentEvictor(PersistentCache owner) {
		super();
		this.owner = owner;
	}

	@Override
	protected boolean shouldEvict(long id, Object size) {
		return evict(id, (Integer) size);
	}
    
	protected boolean evict(long id, Integer size) {
		if (owner.size > owner.maxSize) {
			owner.size -= size;
			// A failed delete is only logged. The entry still leaves the LRU and the size count.
			try {
				owner.database.deleteTile(id);
			}
			catch (RuntimeException e) {
				DebugLog.debug("PersistentCache: database exception: " + e.getMessage());
			}
			return true;
		} else {
			return false;
		}
	}

}
