/*
 * Callback for a pickable region: redraws it into a cleared buffer, then turns the read-back pixel
 * into an element.
 */
package com.renvinor.renderer.scene;

import com.renvinor.element.VectorElement;

import javax.microedition.khronos.opengles.GL10;

public interface PickDecoder {
    public void renderPick(GL10 gl);
    public VectorElement decode(byte[] color);
}
