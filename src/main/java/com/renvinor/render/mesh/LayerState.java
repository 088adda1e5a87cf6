/*
 * Groups scratch geometry for one layer: three points with matching scale factors, an item list,
 * and vertex and texture-coordinate lists kept apart for icons, lines and polygons.
 */
package com.renvinor.render.mesh;

import com.renvinor.geometry.Point3D;
import com.renvinor.math.ByteList;
import com.renvinor.math.FloatList;

import java.util.ArrayList;

/**
 * Per-layer working state. The vertex, texture coordinate and colour lists are allocated once in
 * the constructor; polygonTexCoords alone starts null.
 */
class LayerState {
    Point3D pointA;
    Point3D pointB;
    Point3D pointC;
    float scaleA;
    float scaleB;
    float scaleC;
    ArrayList items;

    FloatList iconVertices;
    FloatList iconTexCoords;
    FloatList lineVertices;
    FloatList lineTexCoords;
    FloatList polygonVertices;

    /**
     * Any reader must handle null here, since the constructor leaves it unset while every other
     * list exists.
     */
    FloatList polygonTexCoords;

    /**
     * Picking geometry pairs float vertices with byte colour components rather than float ones.
     */
    FloatList pickVertices;
    ByteList pickColors;

    LayerState() {
        this.items = new ArrayList();

        this.iconVertices = new FloatList();
        this.iconTexCoords = new FloatList();
        this.lineVertices = new FloatList();
        this.lineTexCoords = new FloatList();
        this.polygonVertices = new FloatList();

        this.polygonTexCoords = null;

        this.pickVertices = new FloatList();
        this.pickColors = new ByteList();
    }
}
