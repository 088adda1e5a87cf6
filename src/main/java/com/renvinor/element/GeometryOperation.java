/*
 * Two-step contract for building an element's projected geometry.
 */
package com.renvinor.element;

import com.renvinor.geometry.Envelope;
import com.renvinor.projection.Projection;

/**
 * createGeometry returns the envelope and applyTo stores the projected result, both given the data
 * projection and the 3D projection.
 */
public abstract class GeometryOperation {
    protected abstract Envelope createGeometry(Projection mapSource, com.renvinor.projection3.Projection geoSource);
    protected abstract void applyTo(Projection mapSource, com.renvinor.projection3.Projection geoSource);
}
