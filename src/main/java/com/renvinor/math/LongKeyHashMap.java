/*
 * Implements LongKeyMap over a HashMap with boxed Long keys. A null result from get, put or remove
 * can mean either an absent key or a stored null value.
 */
package com.renvinor.math;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Hash map with long keys.
 */
public class LongKeyHashMap implements LongKeyMap {
	private final HashMap<Long, Object> map = new HashMap<Long, Object>();

	public Object get(long key) {
		return map.get(key);
	}

	public Object put(long key, Object value) {
		return map.put(key, value);
	}

	public Object remove(long key) {
		return map.remove(key);
	}

	public boolean containsKey(long key) {
		return map.containsKey(key);
	}

	public boolean isEmpty() {
		return map.isEmpty();
	}

	public void clear() {
		map.clear();
	}

	public Collection values() {
		return map.values();
	}

	public Iterator entries() {
		return entryIterator();
	}

	public Iterator entryIterator() {
		// Entries come out as LruListEntry pairs, and the iterator's remove deletes from this map.
		return new LongKeyEntryIterator(map.entrySet().iterator());
	}
}
