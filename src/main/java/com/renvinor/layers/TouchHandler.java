/*
 * Touch callback for an InteractiveLayer. On a single-pointer event it tries the visible draggable
 * elements in list order and stops at the first whose startDrag accepts the touch position. It
 * returns whether the touch was consumed.
 */
package com.renvinor.layers;

import android.view.MotionEvent;

import com.renvinor.callout.TouchCallback;
import com.renvinor.element.DraggableElement;

import java.util.Iterator;
import java.util.List;

public class TouchHandler implements TouchCallback {

    final InteractiveLayer layer;
    
    protected TouchHandler(InteractiveLayer layer) {
        this.layer = layer;
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        // do not handle multi-touch events
        if (event.getPointerCount() > 1) {
            return false;
        }

        // true if any visible element accepts the touch
        List elements = layer.clickableElements;
        // null means the last visible list had no draggable element, and the touch is passed on.
        if (elements != null) {

            Iterator iter = elements.iterator();
            while (iter.hasNext()) {
                DraggableElement clicked = (DraggableElement) iter.next();
                // Hidden elements are skipped before startDrag is called, so they never begin a
                // drag.
                if ((clicked.isVisible()) && (clicked.startDrag(event.getX(), event.getY()))) {
                    return true;
                }
            }
        }

        return false;
    }

}
