/*
 * Immutable 3D vector of doubles that can be built from components, from another vector, or as p2
 * minus p1 of two points, with static dot and cross products.
 */
package com.renvinor.geometry;

public class Vector3D {
	public final double x, y, z;
	
	public Vector3D() {
		this(0, 0, 0);
	}
	
	public Vector3D(final double x, final double y, final double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector3D(MutableVector3D v) {
		this.x = v.x;
		this.y = v.y;
		this.z = v.z;
	}
	
	public Vector3D(Point3D p1, Point3D p2) {
		this.x = p2.x - p1.x;
		this.y = p2.y - p1.y;
		this.z = p2.z - p1.z;
	}
	
	public Vector3D(Vector3D v) {
		this.x = v.x;
		this.y = v.y;
		this.z = v.z;
	}
	
	public static double dot(Vector3D v1, Vector3D v2) {
		return v1.x * v2.x + v1.y * v2.y + v1.z * v2.z;
	}
	
	/**
	 * Right-handed cross product: (1,0,0) crossed with (0,1,0) gives (0,0,1).
	 */
	public static Vector3D cross(Vector3D v1, Vector3D v2) {
		double x = v1.y * v2.z - v1.z * v2.y;
		double y = v1.z * v2.x - v1.x * v2.z;
		double z = v1.x * v2.y - v1.y * v2.x;
		return new Vector3D(x, y, z);
	}

	public double length() {
		return Math.sqrt(x * x + y * y + z * z);
	}
	
	/**
	 * Returns a new vector; a zero-length vector yields NaN components, since 0.0 / 0.0 is NaN in
	 * double arithmetic.
	 */
	public Vector3D normalize() {
		double norm = this.length();
		return new Vector3D(x / norm, y / norm, z / norm);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		Vector3D other = (Vector3D)obj;
		return x == other.x && y == other.y && z == other.z;
	}
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return "Vector3D [x=" + x + ", y=" + y + ", z=" + z + "]";
	}
}
