package com.renvinor.callout;

import com.renvinor.element.DraggableElement;
import com.renvinor.geometry.MapPos;

/**
 * Told when a draggable element starts and ends a drag, and asked through onDragFilter whether
 * the element may move to a position.
 */
public interface ElementListener {
	public void onDragStart(DraggableElement element);
	public void onDragEnd(DraggableElement element);
	public boolean onDragFilter(DraggableElement element, MapPos coord);
}
