/*
 * Holds the four mesh arrays that MeshBuilder produces, and create returns a builder sized for a
 * new mesh. The getters return the stored arrays, not copies, so writes through them change this
 * mesh.
 */
package com.renvinor.math;

public class MeshData {
	
	private final double[] vertices;
	private final float[] normals;
	private final float[] texCoords;
	private final short[] indices;
	
	public MeshData(double vertices[], float[] texCoords,float[] normals, short[] indices) {
		this.vertices = vertices;
		this.texCoords = texCoords;
		this.normals = normals;
		this.indices = indices;
	}
	
	public static MeshBuilder create(int vertexCount, int normalCount, int texCoordCount,  int indexCount) {
		return new MeshBuilder(vertexCount, normalCount, texCoordCount, indexCount);
	}

	public double[] getVertices() {
		return vertices;
	}

	public float[] getNormals() {
		return normals;
	}

	public float[] getTexCoords() {
		return texCoords;
	}
	
	public short[] getIndices() {
		return indices;
	}

}
