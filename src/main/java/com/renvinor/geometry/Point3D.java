/*
 * Immutable 3D point compared by exact component equality. It can be built from a MutablePoint3D
 * to freeze a scratch result.
 */
package com.renvinor.geometry;

/**
 * Immutable point in the renderer's 3D space.
 */
public class Point3D {
	public final double x, y, z;

	public Point3D(final double x, final double y, final double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Copies the three values, so later changes to the mutable point do not affect this one.
	 */
	public Point3D(final MutablePoint3D p) {
		this(p.x, p.y, p.z);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Point3D)) {
			return false;
		}
		Point3D other = (Point3D) obj;
		return x == other.x && y == other.y && z == other.z;
	}

	@Override
	public int hashCode() {
		// Uses the same weighted bit sum and 64-to-32 fold as MapPos, so equal points always hash
		// alike.
		long bits = Double.doubleToLongBits(x) * 31 + Double.doubleToLongBits(y) * 17 + Double.doubleToLongBits(z);
		return (int) (bits ^ (bits >>> 32));
	}
}
