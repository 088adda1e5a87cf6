package com.renvinor.math;

import java.util.Collection;

/**
 * Map with primitive long keys.
 */
public interface LongKeyMap {
	Object get(long key);

	Object put(long key, Object value);

	boolean containsKey(long key);

	Collection values();
}
