/*
 * Visibility layer whose draggable elements can take single touches. attach moves a TouchHandler
 * from the previous map's touch callbacks to the new map's. setElements keeps clickableElements,
 * the draggable subset of the latest visible list, which the handler scans on each touch.
 */
package com.renvinor.layers;

import com.renvinor.element.DraggableElement;
import com.renvinor.element.Marker;
import com.renvinor.geometry.MapContext;
import com.renvinor.projection.Projection;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class InteractiveLayer extends VisibilityLayer {

    protected List         clickableElements = null;
    protected TouchHandler touchHandler      = null;
	

    public InteractiveLayer(Projection projection) {
        super(projection);
    }

    @Override
    public synchronized void attach(MapContext map) {

        // remove old touch callback
        MapContext oldMap = getMap();

        // The old map is read before super.attach, so the callback is removed from the map it was
        // added to.
        if ((oldMap != null) && (touchHandler != null)) {
            oldMap.settings.removeTouchCallback(touchHandler);
            touchHandler = null;
        }

        // call super.attach
        super.attach(map);

        // add new touch callback
        if ((map != null) && (touchHandler == null)) {
            // A fresh handler is made for each attached map, because the previous one was cleared
            // above.
            touchHandler = new TouchHandler(this);
            map.settings.addTouchCallback(touchHandler);
        }
    }

    @Override
    public void setElements(List elements) {
        // check if any of elements is draggable, set clickableElements list (null, if no draggable)
        List clickable = null;
        // Each element is cast to Marker, so any other type in the list throws ClassCastException.
        // For example, three markers with one draggable give a one-item list, and none draggable
        // leaves clickable null.
        if (elements != null) {
            Iterator iter = elements.iterator();
            while (iter.hasNext()) {
                Marker clicked = (Marker) iter.next();
                if (clicked instanceof DraggableElement) {
                    if (clickable == null) {
                        clickable = new LinkedList();
                    }

                    clickable.add((DraggableElement) clicked);
                }
            }
        }
        // The field is replaced as one reference, so a handler reading it sees either the old list
        // or the new one, never a list being filled.
        clickableElements = clickable;
        super.setElements(elements);
    }
}
