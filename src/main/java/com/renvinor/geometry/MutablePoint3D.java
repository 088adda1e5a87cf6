package com.renvinor.geometry;

/**
 * Mutable 3D point, used as a scratch output.
 */
public class MutablePoint3D {
	public double x, y, z;
}
