/*
 * Fills fixed-size arrays for a mesh and wraps them in MeshData. Constructor counts are per item:
 * vertices and normals take three numbers, texture coordinates two, and each addIndices call one
 * triangle of three indices. Each add method writes at its own cursor and advances it. Writing
 * past the sized count throws ArrayIndexOutOfBoundsException, and unused slots stay zero.
 */
package com.renvinor.math;

public class MeshBuilder {
	int vertexPos;
	int texCoordPos;
	int normalPos;
	int indexPos;
	private double[] vertices;
	private float[] normals;
	private float[] texCoords;
	private short[] indices;

	public MeshBuilder(int vertexCount, int normalCount, int texCoordCount,
			int indexCount) {
		vertices = new double[vertexCount * 3];
		normals = new float[normalCount * 3];
		texCoords = new float[texCoordCount * 2];
		// indexCount counts triangles: 4 gives an array of 12 shorts.
		indices = new short[indexCount * 3];
	}

	/**
	 * The arrays themselves are passed, so later add calls also change a MeshData already built.
	 */
	public MeshData build() {
		return new MeshData(vertices, texCoords, normals, indices);
	}

	public void addVertex(double x, double y, double z) {
		vertices[vertexPos++] = x;
		vertices[vertexPos++] = y;
		vertices[vertexPos++] = z;
	}

	public void addTexCoord(float x, float y) {
		texCoords[texCoordPos++] = x;
		texCoords[texCoordPos++] = y;
	}

	public void addIndices(int p1, int p2, int p3) {
		// Narrowing to short keeps the low 16 bits, so an index of 40000 is stored as -25536.
		indices[indexPos++] = (short)p1;
		indices[indexPos++] = (short)p2;
		indices[indexPos++] = (short)p3;
	}

	public void addNormal(double x, double y, double z) {
		// Normals are taken as doubles but stored as floats, losing precision.
		normals[normalPos++] = (float)x;
		normals[normalPos++] = (float)y;
		normals[normalPos++] = (float)z;
	}
}
