/*
 * Holds one mesh's vertex arrays and draws them through OpenGL ES 1.x client-side arrays, running
 * glDrawArrays over each run listed in vertexCounts; with no counts it draws nothing.
 */
package com.renvinor.render;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Mesh {
	private String name;
	private int primitiveType;
	private int[] vertexCounts;

	private FloatBuffer vertices;
	private FloatBuffer normals;
	private FloatBuffer texCoords;
	private ByteBuffer colors;

	private ByteBuffer vertexIds;

	public String getName() {
		return name;
	}

	/**
	 * Each array is enabled or disabled on every call because GL keeps client state between draws,
	 * so an array left on by an earlier mesh would otherwise be read; positions take 3 floats,
	 * texture coordinates 2, colors 4 unsigned bytes.
	 */
	public synchronized void draw(final GL10 gl, final DrawMode mode) {
		if (vertexCounts == null) {
			return;
		}

		if (vertices != null) {
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
		} else {
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		}

		if (normals != null) {
			gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
			gl.glNormalPointer(GL10.GL_FLOAT, 0, normals);
		} else {
			gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		}

		if (texCoords != null) {
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
		} else {
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}

		// DRAW_CONST, or a missing buffer for the chosen mode, turns the color array off.
		if (mode == DrawMode.DRAW_NORMAL && colors != null) {
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, colors);
		} else if (mode == DrawMode.DRAW_VERTEX_IDS && vertexIds != null) {
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, vertexIds);
		} else {
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		}

		int offset = 0;
		for (int count : vertexCounts) {
			// draw in chunks of at most 65535 vertices
			int index = 0;
			while (index < count) {
				// A 70000-vertex run draws 65535 from offset, then 4465 from offset + 65535; 65535
				// is a multiple of 3, so triangle lists split between triangles.
				int vertexCount = Math.min(65535 /* 0xFFFF */, count - index);
				gl.glDrawArrays(primitiveType, offset + index, vertexCount);
				index += vertexCount;
			}
			// Runs lie back to back in the buffers, so the next run starts right after this one.
			offset += count;
		}
	}
}
