/*
 * Draws one placed object: it optionally multiplies its own matrix onto the modelview stack, then
 * draws each mesh of its MeshSet that has a RenderState keyed by the mesh's name, skipping meshes
 * without one.
 */
package com.renvinor.render;

import java.util.Iterator;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

// Single logical object instance
public class MeshNode {
	private MeshSet meshSet;
	private float[] matrix;
	private Map renderStates;

	public void setTexture(final String materialName, final Texture tex) {
		for (final Iterator iter = renderStates.values().iterator(); iter
				.hasNext();) {
			final RenderState state = (RenderState) iter.next();
			state.setTexture(materialName, tex);
		}
	}

	public void draw(final GL10 gl, final DrawMode mode) {
		if (meshSet == null) {
			return;
		}

		if (matrix != null) {
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glPushMatrix();
			gl.glMultMatrixf(matrix, 0);
		}

		final Mesh[] allMeshes = meshSet.getMeshes();
		if (allMeshes != null) {
			for (Mesh mesh : allMeshes) {
				RenderState state = (RenderState) renderStates.get(mesh
						.getName());

				if (state != null) {
					// Only DRAW_NORMAL applies material state; vertex-id and constant passes draw
					// bare geometry.
					if (mode == DrawMode.DRAW_NORMAL) {
						state.apply(gl);
					}
					mesh.draw(gl, mode);
					if (mode == DrawMode.DRAW_NORMAL) {
						state.restore(gl);
					}
				}
			}
		}

		// Pops the matrix pushed above, so the next node starts from the caller's transform.
		if (matrix != null) {
			gl.glPopMatrix();
		}
	}
}
