/*
 * Holds per-mesh material state (culling, depth-write masking, and a texture or color) that apply
 * sets before a mesh draws and restore undoes afterward.
 */
package com.renvinor.render;

import javax.microedition.khronos.opengles.GL10;

public class RenderState {
	private CullMode cullMode;
	private TextureBinding textureBinding;
	private boolean depthMask;

	public void setTexture(final String materialName, final Texture tex) {
		if (textureBinding.name.equals(materialName)) {
			textureBinding.texture = tex;
		}
	}

	public void apply(final GL10 gl) {
		// A set depthMask flag turns depth writes off while the mesh draws; restore turns them
		// back on.
		if (depthMask) {
			gl.glDepthMask(false);
		}

		if (cullMode == CullMode.NONE) {
			gl.glDisable(GL10.GL_CULL_FACE);
		} else {
			gl.glEnable(GL10.GL_CULL_FACE);
			gl.glCullFace(cullMode == CullMode.FRONT ? GL10.GL_FRONT
					: GL10.GL_BACK);
		}

		if (textureBinding.texture != null && textureBinding.texture.isLoaded()) {
			// White keeps the current color from tinting the texture under the default modulate
			// texture environment.
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			textureBinding.texture.bindIfLoaded(gl);

		} else if (textureBinding.color != null) {
			gl.glColor4f(textureBinding.color[0], textureBinding.color[1],
					textureBinding.color[2], textureBinding.color[3]);
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
	}

	public void restore(final GL10 gl) {
		if (depthMask) {
			gl.glDepthMask(true);
		}
		// Only culling that apply enabled is disabled again; for NONE it was already off.
		if (cullMode != CullMode.NONE) {
			gl.glDisable(GL10.GL_CULL_FACE);
		}

		// restore textures
		if (textureBinding.texture != null && textureBinding.texture.isLoaded()) {
			textureBinding.texture.onFrame(gl);
		} else if (textureBinding.color != null) {
		}
	}
}
