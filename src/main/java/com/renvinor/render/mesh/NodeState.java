/*
 * Per-model flags used by NodeRenderer: kept this frame, and all textures uploaded.
 */
package com.renvinor.render.mesh;

import com.renvinor.element.NMLModel;

class NodeState {
    final NMLModel node;
    boolean visible;
    boolean ready;

    NodeState(NMLModel m) {
        node = m;
        visible = false;
        ready = false;
    }
}
