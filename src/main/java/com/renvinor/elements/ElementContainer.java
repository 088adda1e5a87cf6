/*
 * Source of vector elements for layers: gives its data projection and the elements for a map
 * frame, receives element-change notices, and registers listeners.
 */
package com.renvinor.elements;

import com.renvinor.element.VectorElement;
import com.renvinor.geometry.MapFrame;
import com.renvinor.projection.Projection;

import java.util.Collection;

public interface ElementContainer {

	Projection getDataProjection();

	Collection getElements(MapFrame frame);
	
	void onElementChanged(VectorElement element);

	void addListener(ElementListener listener);

	void removeListener(ElementListener listener);
}
