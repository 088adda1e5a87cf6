/*
 * Unpacks a packed ARGB int into four float channels in 0..1 once, at construction; equality and
 * hashing use only the packed int.
 */
package com.renvinor.geometry;

/**
 * ARGB colour with its channels as floats in 0..1.
 */
public class Color {
	public final int argb;
	public final float red, green, blue, alpha;

	public Color(final int argb) {
		this.argb = argb;
		alpha = ((argb >>> 24) & 0xff) / 255.0f;
		// The 0xff mask keeps each byte unsigned, so a channel byte of 0xff gives 255 / 255 = 1.0.
		red = ((argb >> 16) & 0xff) / 255.0f;
		green = ((argb >> 8) & 0xff) / 255.0f;
		blue = (argb & 0xff) / 255.0f;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Color && ((Color) obj).argb == argb;
	}

	@Override
	public int hashCode() {
		return argb;
	}
}
