/*
 * A LinkedHashMap that moves its eldest entry into TextureCache's evicted map while the cache's
 * total size is above capacity.
 */
package com.renvinor.cache;

import java.util.LinkedHashMap;
import java.util.Map;

class TextureLinkedMap extends LinkedHashMap {
	final TextureCache owner;
	TextureLinkedMap(TextureCache owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	protected boolean removeEldestEntry(Map.Entry eldest) {
		// This runs after each put and removes at most one entry, the oldest inserted, since the
		// map keeps insertion order.
		if (owner.size > owner.capacity) {
			owner.size -= ((TextureEntry) eldest.getValue()).size;
			owner.evicted.put(eldest.getKey(), eldest.getValue());
			return true;
		} else {
			return false;
		}
	}
}
