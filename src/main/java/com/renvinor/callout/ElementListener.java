package com.renvinor.callout;

import com.renvinor.element.DraggableElement;
import com.renvinor.geometry.MapPos;

/**
 * Told when draggable elements are added or removed, and queried per element and position through
 * onElementFiltered.
 */
public interface ElementListener {
	public void onElementAdded(DraggableElement element);
	public void onElementRemoved(DraggableElement element);
	public boolean onElementFiltered(DraggableElement element, MapPos coord);
}
