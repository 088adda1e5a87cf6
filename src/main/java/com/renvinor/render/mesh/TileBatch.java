/*
 * Groups one tile's geometry renderers and its billboard renderers, so they are initialised, drawn
 * and released together.
 */
package com.renvinor.render.mesh;

import com.renvinor.vectortiles.CacheValue;

import java.util.List;

class TileBatch {
    final List geometryRenderers;
    final List billboardRenderers;

    TileBatch(CacheValue dataTile, List geometryRenderers, List billboardRenderers) {
        this.geometryRenderers = geometryRenderers;
        this.billboardRenderers = billboardRenderers;
    }
}
