/*
 * Holds a node's meshes; getMeshes returns the array itself, not a copy.
 */
package com.renvinor.render;

public class MeshSet {

	Mesh[] meshes; // vertex data

	public Mesh[] getMeshes() {
		return meshes;
	}
}
