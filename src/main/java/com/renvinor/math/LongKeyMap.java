package com.renvinor.math;

import java.util.Collection;
import java.util.Iterator;

/**
 * Map with primitive long keys.
 */
public interface LongKeyMap {
	Object get(long key);

	Object put(long key, Object value);

	Object remove(long key);

	boolean containsKey(long key);

	boolean isEmpty();

	void clear();

	Collection values();

	/**
	 * Iterator over LruListEntry items; remove() removes the current entry.
	 */
	Iterator entryIterator();
}
