package com.renvinor.renderer.scene;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Mesh data for one node key: source vertices and colors plus the buffers handed to GL.
 */
public class VertexData {

    public final NodeKey key;
    public final double[] vertices;
    public final float[] colors;
    public final FloatBuffer vertexBuffer;
    public final ShortBuffer indexBuffer;

    public VertexData(NodeKey key, double[] vertices, float[] colors, FloatBuffer vertexBuffer, ShortBuffer indexBuffer) {
        this.key = key;
        this.vertices = vertices;
        this.colors = colors;
        this.vertexBuffer = vertexBuffer;
        this.indexBuffer = indexBuffer;
    }
}
