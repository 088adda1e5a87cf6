/*
 * Holds shared vectors; UP is the unit z axis (0, 0, 1).
 */
package com.renvinor.math;

import com.renvinor.geometry.Vector3D;

/**
 * Vector constants.
 */
public class VectorConstants {
	public static final Vector3D UP = new Vector3D(0, 0, 1);
}
