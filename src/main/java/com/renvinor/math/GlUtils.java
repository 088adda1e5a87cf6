/*
 * Creates and deletes GL textures from bitmaps, and reports a fixed vertex limit for batching. The
 * load and upload helpers both lead to createTexture.
 */
package com.renvinor.math;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * GL texture helpers.
 */
public class GlUtils {
	/**
	 * Largest vertex count drawn at once (short index range, a multiple of 3).
	 */
	private static final int MAX_VERTICES = 65535;

	public static int createTexture(GL10 gl, Bitmap bitmap) {
		int[] ids = new int[1];
		// The new texture is bound before the parameters and pixels are set, because those calls
		// act on the currently bound texture.
		gl.glGenTextures(1, ids, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
		// Linear filtering with no mipmaps, so only level 0 is uploaded.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// Clamp to edge, so sampling at the texture border does not wrap to the opposite side.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		// Uploads the bitmap's pixels to level 0 of the bound texture, with border 0.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		return ids[0];
	}

	public static int loadTexture(GL10 gl, Bitmap bitmap) {
		return createTexture(gl, bitmap);
	}

	public static int uploadTexture(GL10 gl, Bitmap bitmap) {
		return createTexture(gl, bitmap);
	}

	public static void deleteTexture(GL10 gl, int textureId) {
		gl.glDeleteTextures(1, new int[] { textureId }, 0);
	}

	/**
	 * The gl argument is not used; both limit getters return the same constant.
	 */
	public static int getBatchSize(GL10 gl) {
		return MAX_VERTICES;
	}

	public static int getMaxVertexCount(GL10 gl) {
		return MAX_VERTICES;
	}
}
