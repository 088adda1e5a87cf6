/*
 * Texture of a NodeRenderer mesh, with flags for its use in the current init call and its upload
 * state.
 */
package com.renvinor.render.mesh;

import com.renvinor.render.Texture;

class GeometryEntry {
    final Texture texture;
    boolean referenced;
    boolean uploaded;

    GeometryEntry(Texture texture) {
        this.texture = texture;
        referenced = false;
        uploaded = false;
    }
}
