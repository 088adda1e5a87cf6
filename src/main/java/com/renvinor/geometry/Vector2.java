package com.renvinor.geometry;

/**
 * Immutable class representing a vector.
 */
public class Vector2 {
	/**
	 * Has three components despite the class name.
	 */
	public final double x, y, z;

	public Vector2() {
		this(0, 0, 0);
	}
	
	public Vector2(final double x, final double y, final double z) {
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
		Vector2 other = (Vector2)obj;
		// Exact comparison of the components, with no tolerance.
		return x == other.x && y == other.y && z == other.z;
	}
	
	@Override
	public int hashCode() {
		// Hash comes from the printed components, so it follows toString's formatting.
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return "Vector [x=" + x + ", y=" + y + ", z=" + z + "]";
	}
}
