package com.renvinor.geometry;

/**
 * Mutable 3D vector, used as a scratch output.
 */
public class MutableVector3D {
	public double x, y, z;
}
