/*
 * Groups mesh nodes that are drawn together and share one texture assignment per material name,
 * and hands out copies of its bounds arrays.
 */
package com.renvinor.render;

import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class RenderGroup {
	MeshNode[] nodes; // all objects in group
	private float[] boundsMin;
	private float[] boundsMax;
	private Map textures; // texture map for setTexture()

	public void setTexture(final String materialName, final Texture tex) {
		// The check uses identity, so assigning the same Texture object again returns without
		// touching any node.
		if (textures.get(materialName) == tex) {
			return;
		}

		textures.put(materialName, tex);

		if (nodes != null) {
			for (MeshNode node : nodes) {
				node.setTexture(materialName, tex);
			}
		}
	}

	public void draw(final GL10 gl, final DrawMode mode) {
		if (nodes != null) {
			for (MeshNode node : nodes) {
				node.draw(gl, mode);
			}
		}
	}

	public float[] getBoundsMin() {
		return boundsMin.clone();
	}

	public float[] getBoundsMax() {
		return boundsMax.clone();
	}
}
