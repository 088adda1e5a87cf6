/*
 * Turns a TextureData into an OpenGL ES texture. bind creates a GL texture name on first use,
 * binds it, uploads every image level and sets filter and wrap parameters from the sampler.
 * bindIfLoaded only rebinds an existing name, and delete frees the name and drops the data.
 * isLoaded is true from the first bind until delete, because glId stays -1 before then.
 */
package com.renvinor.render;

import android.annotation.TargetApi;
import android.opengl.ETC1Util;

import com.google.protobuf.ByteString;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

@TargetApi(8)
public class Texture {
	private TextureData data = null;
	private int glId = -1;
	private int memorySize = 0;

	public Texture(TextureData textureData) {
		data = textureData;
	}

	/**
	 * CLAMP maps to clamp-to-edge; every other mode takes the default branch and becomes
	 * GL_REPEAT.
	 */
	private int toGlWrap(WrapMode mode) {
		switch (mode) {
		case CLAMP:
			return GL10.GL_CLAMP_TO_EDGE;
		default:
			return GL10.GL_REPEAT;
		}
	}

	private void uploadLevel(GL10 gl, int level, TextureData textureData) {
		ByteString img = textureData.getImages(level);
		int format;

		switch (textureData.getFormat()) {
		case LUMINANCE8:
			format = GL10.GL_LUMINANCE;
			break;
		case RGB8:
			format = GL10.GL_RGB;
			break;
		case RGBA8:
			format = GL10.GL_RGBA;
			break;
		// ETC1 data is read into an ETC1 texture and uploaded by ETC1Util itself, and clearing img
		// skips the raw upload below; an IOException becomes a RuntimeException.
		case ETC1:
			try {
				ETC1Util.loadTexture(GL10.GL_TEXTURE_2D, level, 0,
						GL10.GL_RGB, GL10.GL_UNSIGNED_SHORT_5_6_5,
						ETC1Util.createTexture(img.newInput()));
			} catch (IOException ex) {
				throw new RuntimeException("Failed to load ETC1 texture");
			}
			format = GL10.GL_RGB;
			img = null;
			break;
		// JPEG, PNG and PVRTC reach this branch and throw.
		default:
			throw new RuntimeException("Unsupported texture format (PVRTC?)");
		}

		if (img != null) {
			ByteBuffer buf = ByteBuffer.allocateDirect(img.size());
			buf.order(ByteOrder.nativeOrder());
			buf.put(img.toByteArray());
			buf.position(0);
			// Each level halves the size but never goes below 1: for 256 by 64, level 3 is 32 by 8
			// and level 7 is 2 by 1.
			int width = Math.max(1, textureData.getWidth() >> level);
			int height = Math.max(1, textureData.getHeight() >> level);
			if (img.size() > 0)
				gl.glTexImage2D(GL10.GL_TEXTURE_2D, level, format, width,
						height, 0, format, GL10.GL_UNSIGNED_BYTE, buf);
		}
	}

	private void uploadAllLevels(GL10 gl, TextureData textureData) {
		// Sums the stored bytes of every level, so for ETC1 this is the compressed size.
		memorySize = 0;
		for (int i = 0; i < textureData.getImagesCount(); i++) {
			uploadLevel(gl, i, textureData);
			memorySize += textureData.getImages(i).size();
		}
	}

	private void applySampler(GL10 gl, Sampler sampler, boolean hasMiplevels) {

		switch (sampler.getFilter()) {
		// Mipmapped minification is used only when hasMiplevels is true; BILINEAR always samples
		// the base level.
		case NEAREST:
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
					hasMiplevels ? GL10.GL_NEAREST_MIPMAP_NEAREST
							: GL10.GL_NEAREST);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
					GL10.GL_NEAREST);
			break;
		case BILINEAR:
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
					GL10.GL_LINEAR);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
					GL10.GL_LINEAR);
			break;
		case TRILINEAR:
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
					hasMiplevels ? GL10.GL_LINEAR_MIPMAP_LINEAR
							: GL10.GL_LINEAR);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
					GL10.GL_LINEAR);
			break;
		}

		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				toGlWrap(sampler.getWrapS()));
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				toGlWrap(sampler.getWrapT()));
	}

	public void bind(GL10 gl) {
		if (glId == -1) {
			int[] tmp = new int[1];
			gl.glGenTextures(1, tmp, 0);
			glId = tmp[0];
		}

		gl.glBindTexture(GL10.GL_TEXTURE_2D, glId);

		// Every bind uploads all levels again, which is why RenderState draws through bindIfLoaded
		// instead.
		uploadAllLevels(gl, data);

		// Counts as mipmapped only with a full chain: 256 by 256 with 9 levels gives 512 == 512,
		// while 8 levels gives 512 != 256 and falls back to non-mipmap filters.
		boolean hasMiplevels = data.getImagesCount() > 1
				&& Math.max(data.getWidth(), data.getHeight()) * 2 == 1 << data
						.getImagesCount();

		applySampler(gl, data.getSampler(), hasMiplevels);
	}

	public boolean isLoaded() {
		return glId != -1;
	}

	public int getMemorySize() {
		return memorySize;
	}

	/**
	 * Deletes the texture.
	 */
	public void delete(final GL10 gl) {
		if (glId != -1) {
			gl.glDeleteTextures(1, new int[] { glId }, 0);
		}
		data = null;
		glId = -1;
		memorySize = 0;
	}

	public void onFrame(final GL10 gl) {
	}

	public void bindIfLoaded(GL10 gl) {
		if (glId != -1) {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, glId);
		}
	}
}
