/*
 * A LinkedHashMap that pushes its eldest entry into BitmapCache's evicted map while the cache's
 * total size is above capacity.
 */
package com.renvinor.cache;

import java.util.LinkedHashMap;
import java.util.Map;

class BitmapLinkedMap extends LinkedHashMap {
	final BitmapCache owner;
	BitmapLinkedMap(BitmapCache owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	protected boolean removeEldestEntry(Map.Entry eldest) {
		// This runs after each put and removes at most one entry. The map is insertion-ordered, so
		// the entry removed is the oldest one inserted.
		if (owner.size > owner.capacity) {
			owner.size -= ((BitmapEntry) eldest.getValue()).size;
			owner.evicted.put(eldest.getKey(), eldest.getValue());
			return true;
		} else {
			return false;
		}
	}

}
