/*
 * Resolves a picked color back to a model element for NodeRenderer. It captures the renderer, view
 * state, layer and model at registration time. renderPick redraws through drawOverlay with no
 * picking buffer. decode returns the model itself when it has no proxies; otherwise it returns the
 * proxy at the index converted from the id bytes.
 */
package com.renvinor.render.mesh;

import com.renvinor.element.NMLModel;
import com.renvinor.element.VectorElement;
import com.renvinor.geometry.ViewState;
import com.renvinor.math.ColorUtils;
import com.renvinor.renderer.scene.PickDecoder;

import javax.microedition.khronos.opengles.GL10;

class NodePickDecoder implements PickDecoder {
    final NodeRenderer outer;
    final ViewState state;
    final LayerType layer;
    final NMLModel node;

    NodePickDecoder(NodeRenderer outer, ViewState state, LayerType layer,
            NMLModel node) {
        this.outer = outer;
        this.state = state;
        this.layer = layer;
        this.node = node;
    }

    @Override
    public VectorElement decode(byte[] id) {
        // resolves a picked id to the node itself or to one of its proxies
        final VectorElement clicked;
        if (node.getProxies() == null) {
            clicked = node;
        } else {
            final int pick = ColorUtils.colorToId(id);
            clicked = (VectorElement) node.getProxies().get(pick);
        }
        return clicked;
    }

    @Override
    public void renderPick(GL10 gl) {
        outer.drawOverlay(gl, state, null, layer);
    }
}
