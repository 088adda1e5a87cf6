/*
 * Callback for a refresh of a whole source or a change to one element.
 */
package com.renvinor.elements;

import com.renvinor.element.VectorElement;

public interface ElementListener {
	void onRefresh();

	void onElementChanged(VectorElement element);
}
