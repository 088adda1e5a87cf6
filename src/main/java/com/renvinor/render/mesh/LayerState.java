package com.renvinor.render.mesh;

import com.renvinor.geometry.Point3D;
import com.renvinor.math.BoundingBox;
import com.renvinor.math.FloatBufferBuilder;

import java.util.ArrayList;

/**
 * Per-layer working state. Matrix builders and the bounds are allocated once in the constructor;
 * lastMatrix alone starts null.
 */
class LayerState {
    Point3D pointA;
    Point3D pointB;
    Point3D pointC;
    float scaleA;
    float scaleB;
    float scaleC;
    ArrayList items;

    FloatBufferBuilder modelMatrix;
    FloatBufferBuilder viewMatrix;
    FloatBufferBuilder projMatrix;
    FloatBufferBuilder mvpMatrix;
    FloatBufferBuilder tempMatrix;

    FloatBufferBuilder lastMatrix;

    FloatBufferBuilder resultMatrix;
    BoundingBox bounds;

    LayerState() {
        this.items = new ArrayList();

        this.modelMatrix = new FloatBufferBuilder();
        this.viewMatrix = new FloatBufferBuilder();
        this.projMatrix = new FloatBufferBuilder();
        this.mvpMatrix = new FloatBufferBuilder();
        this.tempMatrix = new FloatBufferBuilder();

        this.lastMatrix = null;

        this.resultMatrix = new FloatBufferBuilder();
        this.bounds = new BoundingBox();
    }
}
