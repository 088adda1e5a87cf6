package com.renvinor.geometry;

/**
 * Mutable map position, used as a scratch output.
 */
public class MutableMapPos {
	public double x, y, z;

	public MutableMapPos() {
	}

	public MutableMapPos(final double x, final double y) {
		this.x = x;
		this.y = y;
	}

	public void setXYZ(final double x, final double y, final double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
