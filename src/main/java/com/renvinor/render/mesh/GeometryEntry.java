package com.renvinor.render.mesh;

import com.renvinor.render.Texture;

/**
 * Texture flags: referenced is rebuilt on every init, and uploaded stays set once bound.
 */
class GeometryEntry {
    final Texture geometry;
    boolean referenced;
    boolean uploaded;

    GeometryEntry(Texture mesh) {
        geometry = mesh;
        referenced = false;
        uploaded = false;
    }
}
