/*
 * Chains two projections so that points can move between this projection's 3D space and the
 * coordinates of a 2D target projection. Each direction passes through geographic coordinates:
 * toLatLon converts 3D to geographic and then projects into target coordinates, while toCartesian
 * reverses both steps.
 */
package com.renvinor.projection3;

import com.renvinor.geometry.MutableMapPos;
import com.renvinor.geometry.MutablePoint3D;

public class ProjectionTransform implements CoordinateTransform {
	final Projection projection;
	/**
	 * This scratch holder is reused by both methods, so one instance must not serve concurrent
	 * calls, or the calls would overwrite each other's intermediate position.
	 */
	private final MutableMapPos tmpMapPos;
	private final com.renvinor.projection.Projection target;

	protected ProjectionTransform(Projection projection, com.renvinor.projection.Projection target) {
		super();
		this.projection = projection;
		this.tmpMapPos = new MutableMapPos();
		this.target = target;
	}

	@Override
	public void toLatLon(double x, double y, double z, MutableMapPos mapPosWrite) {
		projection.toLatLon(x, y, z, tmpMapPos);
		
		// to target
		target.projectInto(tmpMapPos.x, tmpMapPos.y, tmpMapPos.z, mapPosWrite);
	}

	@Override
	public void toCartesian(double x, double y, double z, MutablePoint3D point3dWrite) {
		target.unprojectInto(x, y, z, tmpMapPos);
		
		projection.toCartesian(tmpMapPos.x, tmpMapPos.y, tmpMapPos.z, point3dWrite);
	}

}
