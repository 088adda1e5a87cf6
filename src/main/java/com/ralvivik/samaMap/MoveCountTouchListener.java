/*
 * Turns a long run of drag events into a follow-mode call on the map page.
 */
package com.ralvivik.samaMap;

import android.view.MotionEvent;
import android.view.View;

/**
 * Counts move events and fires toggleFollowMode(true) on every 21st one, then restarts the count.
 */
class MoveCountTouchListener implements View.OnTouchListener {
    private int touchCount;
    final TransparentMapAdvancePortlet portlet;

    MoveCountTouchListener(TransparentMapAdvancePortlet portlet) {
        this.portlet = portlet;
        touchCount = 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                touchCount++;
                // Only reaching 21 resets the count, so it carries across gestures: two drags of
                // 12 moves each fire once, during the second drag.
                if (touchCount > 20) {
                    portlet.toggleFollowMode(true);
                    touchCount = 0;
                    break;
                }
                break;
        }
        // Returning false leaves every event unconsumed, so the view still handles the drag.
        return false;
    }
}
