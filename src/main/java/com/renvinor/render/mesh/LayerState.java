package com.renvinor.render.mesh;

import com.renvinor.geometry.Point3D;
import com.renvinor.math.ByteList;
import com.renvinor.math.FloatList;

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

    FloatList modelMatrix;
    FloatList viewMatrix;
    FloatList projMatrix;
    FloatList mvpMatrix;
    FloatList tempMatrix;

    FloatList lastMatrix;

    FloatList resultMatrix;
    ByteList bounds;

    LayerState() {
        this.items = new ArrayList();

        this.modelMatrix = new FloatList();
        this.viewMatrix = new FloatList();
        this.projMatrix = new FloatList();
        this.mvpMatrix = new FloatList();
        this.tempMatrix = new FloatList();

        this.lastMatrix = null;

        this.resultMatrix = new FloatList();
        this.bounds = new ByteList();
    }
}
