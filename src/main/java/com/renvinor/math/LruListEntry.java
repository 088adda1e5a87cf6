package com.renvinor.math;

/**
 * A key/value pair of a long-keyed map or cache.
 */
public class LruListEntry {
	private final long key;
	private final Object value;

	public LruListEntry(long key, Object value) {
		this.key = key;
		this.value = value;
	}

	public long getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}
}
