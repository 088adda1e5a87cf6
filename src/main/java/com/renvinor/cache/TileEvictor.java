/*
 * The LRU eviction hook for TileTextureCache. While size is above capacity, it subtracts the
 * tile's size and parks the entry in store. uploadPending later deletes textures from store that
 * were unused for two frames.
 */
package com.renvinor.cache;

import com.renvinor.math.LruCache;
import com.renvinor.math.LruNode;

class TileEvictor extends LruCache {
	final TileTextureCache owner;

	TileEvictor(TileTextureCache owner) {
		super();
		this.owner = owner;
	}
	@Override
	protected boolean shouldEvict(long id, Object tile) {
		return evict(id, (TileEntry) tile);
	}

	protected boolean evict(long id, TileEntry tile) {
		if (owner.size > owner.capacity) {
			owner.size -= tile.size;
			owner.store.put(id, tile);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		// Joins each node's tile key, from head onward, followed by "; ".
		String s = "";
		LruNode current = head;
		while (current != null) {
			s += ((TileEntry)current.value).key + "; ";
			current = current.next;
		}
		return s;
	}

}
