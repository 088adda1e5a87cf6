package com.renvinor.math;

import java.util.HashMap;
import java.util.Map;

/**
 * Long-keyed cache in access order. After put and trim the eldest entries are
 * offered to shouldEvict, and removed while it returns true.
 */
public abstract class LruCache {
	protected LruNode head;
	protected LruNode tail;
	private final Map<Long, LruNode> nodes = new HashMap<Long, LruNode>();

	protected abstract boolean shouldEvict(long id, Object value);

	public void put(long id, Object value) {
		LruNode node = nodes.get(id);
		if (node != null) {
			node.value = value;
			unlink(node);
		} else {
			node = new LruNode(id, value);
			nodes.put(id, node);
		}
		append(node);
		trim();
	}

	/**
	 * Returns the value and marks it as the most recently used.
	 */
	public Object get(long id) {
		LruNode node = nodes.get(id);
		if (node == null) {
			return null;
		}
		unlink(node);
		append(node);
		return node.value;
	}

	/**
	 * Returns the value without changing the order.
	 */
	public Object peek(long id) {
		LruNode node = nodes.get(id);
		return node != null ? node.value : null;
	}

	public Object remove(long id) {
		LruNode node = nodes.remove(id);
		if (node == null) {
			return null;
		}
		unlink(node);
		return node.value;
	}

	public boolean contains(long id) {
		return nodes.containsKey(id);
	}

	public void clear() {
		nodes.clear();
		head = null;
		tail = null;
	}

	public void trim() {
		while (head != null && shouldEvict(head.key, head.value)) {
			remove(head.key);
		}
	}

	private void append(LruNode node) {
		node.prev = tail;
		node.next = null;
		if (tail != null) {
			tail.next = node;
		} else {
			head = node;
		}
		tail = node;
	}

	private void unlink(LruNode node) {
		if (node.prev != null) {
			node.prev.next = node.next;
		} else {
			head = node.next;
		}
		if (node.next != null) {
			node.next.prev = node.prev;
		} else {
			tail = node.prev;
		}
		node.prev = null;
		node.next = null;
	}
}
