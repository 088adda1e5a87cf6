/*
 * Declares the layer contract for billboard overlays: mapping an overlay's anchor point through
 * the current view, and drawing overlays into a picking buffer for one layer pass.
 */
package com.renvinor.render.mesh;

import com.renvinor.element.VectorElement;
import com.renvinor.geometry.Point3D;
import com.renvinor.geometry.ViewState;
import com.renvinor.renderer.scene.PickingBuffer;

import javax.microedition.khronos.opengles.GL10;

public interface BillboardRenderer extends Layer {
    Point3D transformAnchor(VectorElement overlay, ViewState viewState, Point3D anchor);

    void drawOverlay(GL10 gl, ViewState viewState, PickingBuffer pickingBuffer, LayerType layerType);
}
