/*
 * Packs an int id into the red, green and blue bytes of an opaque colour, either as floats or as
 * bytes, and unpacks bytes back to the id. Only the low 24 bits of the id survive the round trip.
 */
package com.renvinor.math;

/**
 * Encodes ids as opaque RGB colours for picking and back.
 */
public class ColorUtils {
	public static float[] idToColor(int id) {
		float[] color = new float[4];
		idToColor(id, color);
		return color;
	}

	public static void idToColor(int id, float[] color) {
		// For example, id 66051 has bytes 1, 2 and 3, giving 1/255, 2/255 and 3/255.
		color[0] = ((id >> 16) & 0xff) / 255.0f;
		color[1] = ((id >> 8) & 0xff) / 255.0f;
		color[2] = (id & 0xff) / 255.0f;
		color[3] = 1.0f;
	}

	public static void encode(int id, byte[] color) {
		// The byte casts drop the higher bits, so each slot keeps only its 8 bits.
		color[0] = (byte) (id >> 16);
		color[1] = (byte) (id >> 8);
		color[2] = (byte) id;
		color[3] = (byte) 0xff;
	}

	public static int colorToId(byte[] color) {
		// Masking with 0xff undoes Java's sign extension of bytes above 127 before shifting.
		return ((color[0] & 0xff) << 16) | ((color[1] & 0xff) << 8) | (color[2] & 0xff);
	}
}
