package com.renvinor.renderer.scene;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Mesh data for one node key: source vertices and normals plus the buffers handed to GL.
 */
public class VertexData {

    public final NodeKey key;
    public final double[] vertices;
    public final float[] normals;
    public final FloatBuffer texCoordBuffer;
    public final ShortBuffer indexBuffer;

    public VertexData(NodeKey key, double[] vertices, float[] normals, FloatBuffer texCoordBuffer, ShortBuffer indexBuffer) {
        this.key = key;
        this.vertices = vertices;
        this.normals = normals;
        this.texCoordBuffer = texCoordBuffer;
        this.indexBuffer = indexBuffer;
    }
}
