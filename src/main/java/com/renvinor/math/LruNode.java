package com.renvinor.math;

/**
 * A node of the LruCache list, from the eldest (head) to the newest.
 */
public class LruNode {
	public final long key;
	public Object value;
	public LruNode prev;
	public LruNode next;

	LruNode(long key, Object value) {
		this.key = key;
		this.value = value;
	}
}
