/*
 * Adapts an iterator over a Long-keyed map's entries into one that yields LruListEntry pairs.
 * remove passes through, so it deletes from the underlying map.
 */
package com.renvinor.math;

import java.util.Iterator;
import java.util.Map;

class LongKeyEntryIterator implements Iterator<LruListEntry> {
	private final Iterator<Map.Entry<Long, Object>> it;

	LongKeyEntryIterator(Iterator<Map.Entry<Long, Object>> it) {
		this.it = it;
	}

	public boolean hasNext() {
		return it.hasNext();
	}

	public LruListEntry next() {
		Map.Entry<Long, Object> e = it.next();
		return new LruListEntry(e.getKey(), e.getValue());
	}

	public void remove() {
		it.remove();
	}
}
