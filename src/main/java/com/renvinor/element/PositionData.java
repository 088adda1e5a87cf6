/*
 * State that holds only a 3D position; its constructor is package-private.
 */
package com.renvinor.element;

import com.renvinor.geometry.Point3D;

public class PositionData extends ElementState {
	public final Point3D position;
	
	PositionData(Point3D position) {
		this.position = position;
	}
}
