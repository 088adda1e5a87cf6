package com.renvinor.callout;

import android.os.Handler;
import android.os.Message;

import com.renvinor.element.VectorElement;
import com.renvinor.geometry.MutableMapPos;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Callbacks run on the thread whose Looper the handler was created with. The post* methods queue
 * messages to it.
 */
public abstract class MapEventListener {

    public abstract void onStart();

    public abstract void onMapClick(double pos_x, double pos_y, boolean longClick);

    /**
     * Implement this method to intercept clicks on a {@link VectorElement}.
     * @param clicked the clicked element
     * @param pos_x horizontal click position
     * @param pos_y vertical click position
     * @param longClick whether the click was a long click
     */
    public abstract void onElementClick(VectorElement clicked, double pos_x, double pos_y, boolean longClick);

    /**
     * Called when an element is touched.
     * 
     * @param clicked touched element
     * @param enter flag delivered with the touch
     */
    public abstract void onElementTouch(VectorElement clicked, boolean enter);

    public void onDrawFrame(GL10 gl) {}

    public void onAnimate(GL10 gl, float deltaMillis) {}

    public void onSurfaceChanged(GL10 gl, int width, int height) {}

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {}

    public void onActivated() {}

    public final void postMapClick(double pos_x, double pos_y, boolean longClick) {
        Message m = new Message();
        m.what = MapEventHandler.ON_MAPCLICK;
        // Message args hold only ints, so the double coordinates travel in an object, and the
        // long-click flag goes in arg1.
        m.obj = new MutableMapPos(pos_x, pos_y);
        m.arg1 = longClick ? 1 : 0;
        handler.sendMessage(m);
    }

    public final void postElementClick(VectorElement clicked, double pos_x, double pos_y, boolean longClick) {
        Message m = new Message();
        m.what = MapEventHandler.ON_ELEMENTCLICK;
        m.obj = new PositionMessage(clicked, pos_x, pos_y);
        m.arg1 = longClick ? 1 : 0;
        handler.sendMessage(m);
    }

    public void onFrameDrawn(GL10 gl, float deltaSeconds) {}

    /**
     * Returns whether the element may be selected; by default only when not hovering.
     */
    public boolean isElementSelectable(VectorElement element, boolean hovering) {
        return ! hovering;
    }

    public void onDeactivated() {}

    public final void postElementTouch(VectorElement clicked, boolean enter) {
        Message m = new Message();
        m.what = MapEventHandler.ON_ELEMENT_TOUCH;
        m.obj = clicked;
        m.arg1 = enter ? 1 : 0;
        handler.sendMessage(m);
    }

    public final void postStart() {
        Message m = new Message();
        m.what = MapEventHandler.ON_START;
        handler.sendMessage(m);
    }

    /**
     * Counts nested activations. Only the first activate() and the matching last deactivate() post
     * a message.
     */
    private int pendingActivations = 0;

    public final synchronized void activate() {
        if (pendingActivations++ == 0) {
            Message m = new Message();
            m.what = MapEventHandler.ON_ACTIVATED;
            handler.sendMessage(m);
        }
    }

    public final synchronized void deactivate() {
        if (--pendingActivations == 0) {
            Message m = new Message();
            m.what = MapEventHandler.ON_DEACTIVATED;
            handler.sendMessage(m);
        }
    }

    /**
     * Handler() binds to the constructing thread's Looper, so the listener must be created on a
     * thread that has one.
     */
    private final Handler handler = new MapEventHandler(this);
}
