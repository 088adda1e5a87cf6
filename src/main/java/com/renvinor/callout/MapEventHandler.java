/*
 * Hands map events queued by MapEventListener's post methods to that listener on the thread whose
 * looper this Handler was created on. handleMessage switches on the message code, unpacks the
 * payload from obj and turns arg1 into a boolean (any nonzero value is true) before calling the
 * matching listener method.
 */
package com.renvinor.callout;

import android.os.Handler;
import android.os.Message;

import com.renvinor.element.VectorElement;
import com.renvinor.geometry.MutableMapPos;

class MapEventHandler extends Handler {
    /**
     * These codes must match what MapEventListener's post methods put in what; the obj payload per
     * code is a VectorElement for touch, a MutableMapPos for map click, a PositionMessage for
     * element click, and nothing otherwise.
     */
    final static int ON_START = 0;
    final static int ON_MAPCLICK = 1;
    final static int ON_ELEMENTCLICK = 2;
    final static int ON_ELEMENT_TOUCH = 3;
    final static int ON_ACTIVATED = 4;
    final static int ON_DEACTIVATED = 5;

    final MapEventListener owner;

    MapEventHandler(MapEventListener owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message m) {
        switch (m.what) {
        case ON_ELEMENT_TOUCH:
            owner.onElementTouch((VectorElement)m.obj, m.arg1 != 0);
            break;
        case ON_START:
            owner.onStart();
            break;
        case ON_MAPCLICK: {
                MutableMapPos xy = (MutableMapPos)m.obj;
                owner.onMapClick(xy.x, xy.y, m.arg1 != 0);
            } break;
        case ON_ELEMENTCLICK: {
                PositionMessage xy = (PositionMessage)m.obj;
                owner.onElementClick(xy.element, xy.longitude, xy.latitude, m.arg1 != 0);
            } break;
        case ON_ACTIVATED:
            owner.onActivated();
            break;
        case ON_DEACTIVATED:
            owner.onDeactivated();
            break;
        // Unknown codes are dropped without a call.
        default:
            break;
        }
    }
}
