/*
 * Three-component double vector compared by exact component values.
 */
package com.renvinor.geometry;

/**
 * Immutable class representing a vector.
 */
public class Vector {
	public final double x, y, z;

	public Vector() {
		this(0, 0, 0);
	}
	
	public Vector(final double x, final double y, final double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public double length() {
		return Math.sqrt(x * x + y * y + z * z);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		Vector other = (Vector)obj;
		// Because of the getClass check, an instance of a subclass never equals a plain Vector,
		// even with the same components.
		return x == other.x && y == other.y && z == other.z;
	}
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return "Vector [x=" + x + ", y=" + y + ", z=" + z + "]";
	}
}
