/*
 * Pairs a candidate 3D label position with the angle to draw it at.
 */
package com.renvinor.renderer;

import com.renvinor.geometry.Point3D;

class Placement {
	final Point3D position;

	final float angle;

	Placement(Point3D position, float angle) {
		this.position = position;
		this.angle = angle;
	}
}
