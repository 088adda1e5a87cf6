/*
 * Forwards single-pointer touch events to its DraggableElement while a drag is running. Moves
 * reposition the marker, a release repositions it and then ends the drag, and a cancel only ends
 * it.
 */
package com.renvinor.element;

import android.view.MotionEvent;
import com.renvinor.callout.TouchCallback;

public class DragTouchListener implements TouchCallback {
    public final DraggableElement owner;

    DragTouchListener(DraggableElement draggable) {
        this.owner = draggable;
    }

    @Override
    public boolean onTouch(MotionEvent motionEvent) {
        // Multi-touch gestures are not handled here and return false.
        if (motionEvent.getPointerCount() > 1) {
            return false;
        }

        switch (motionEvent.getAction()) {
        case MotionEvent.ACTION_DOWN:
            return true;
        case MotionEvent.ACTION_MOVE:
            owner.dragTo(motionEvent.getX(), motionEvent.getY());
            return true;
        case MotionEvent.ACTION_UP:
            owner.dragTo(motionEvent.getX(), motionEvent.getY());
            owner.endDrag();
            return true;
        case MotionEvent.ACTION_CANCEL:
            // Cancel ends the drag without a final move, so the marker keeps its last dragged
            // position.
            owner.endDrag();
            return true;
        }

        return false;
    }
}
