/*
 * Keeps the projection given at construction in a final field that marker-drawing subclasses read.
 */
package com.renvinor.render.mesh;

import com.renvinor.projection3.Projection;

public abstract class BaseLayer implements BillboardRenderer {

    protected final Projection projection;

    protected BaseLayer(Projection projection) {
        this.projection = projection;
    }
}
