/*
 * Contract for a GL-drawn layer: set up on a context, draw per pass type, report readiness and
 * release GL resources.
 */
package com.renvinor.render.mesh;

import com.renvinor.geometry.ViewState;

import javax.microedition.khronos.opengles.GL10;

public interface Layer {

    void init(GL10 gl);
    
    void drawLayer(GL10 gl, ViewState wnd, LayerType layerType);
    
    boolean isReady();

    void release(GL10 gl);
}
