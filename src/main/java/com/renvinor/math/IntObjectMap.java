/*
 * Stores objects under int keys by boxing each key into a HashMap; get returns null for an absent
 * key.
 */
package com.renvinor.math;

import java.util.HashMap;

/**
 * Map with int keys.
 */
public class IntObjectMap {
	private final HashMap<Integer, Object> map = new HashMap<Integer, Object>();

	public Object put(int key, Object value) {
		return map.put(key, value);
	}

	public Object get(int key) {
		return map.get(key);
	}

	public void clear() {
		map.clear();
	}
}
