/*
 * Converts directly between a ScreenProjection's target-projection coordinates and its screen
 * space. It reads the owner's scale and origin fields, so it always matches the owner's
 * arithmetic, without passing through longitude and latitude.
 */
package com.renvinor.projection3;

import com.renvinor.geometry.MutableMapPos;
import com.renvinor.geometry.MutablePoint3D;

public class ScreenTransform implements CoordinateTransform {
	final ScreenProjection owner;

	protected ScreenTransform(ScreenProjection owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void toLatLon(double x, double y, double z, MutableMapPos mapPosWrite) {
		// This is the inverse of toCartesian below: divide by the scale, then shift back to the
		// centre of the bounds. Altitude has no offset.
		mapPosWrite.x = (x / owner.xScale) + owner.originX;
		mapPosWrite.y = (y / owner.yScale) + owner.originY;
		mapPosWrite.z = (z / owner.zScale);
	}

	@Override
	public void toCartesian(double x, double y, double z, MutablePoint3D point3dWrite) {
		point3dWrite.x = (x - owner.originX) * owner.xScale;
		point3dWrite.y = (y - owner.originY) * owner.yScale;
		point3dWrite.z = z * owner.zScale;
	}

}
