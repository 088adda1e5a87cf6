/*
 * Maps geographic positions, held in a MapPos as x = longitude, y = latitude, z = altitude, to and
 * from a 3D Cartesian space, and supplies subdivision, placement and rotation helpers for
 * rendering in that space. Subclasses implement the in-place converters that write into mutable
 * objects. The convenience methods here allocate scratch objects, call those converters and wrap
 * the result in an immutable value. getTransform chains this projection with a second, 2D
 * projection through ProjectionTransform.
 */
package com.renvinor.projection3;

import com.renvinor.geometry.MapPos;
import com.renvinor.geometry.MutableMapPos;
import com.renvinor.geometry.MutablePoint3D;
import com.renvinor.geometry.MutableVector3D;
import com.renvinor.geometry.Point3D;
import com.renvinor.geometry.Vector3D;

import java.util.List;

public abstract class Projection {
	public abstract double distance(Point3D pos1, Point3D pos2);

	/**
	 * Allocates a fresh scratch point on each call, so the returned Point3D shares no state
	 * between calls.
	 */
	public Point3D toPoint(MapPos mapPos) {
		MutablePoint3D point = new MutablePoint3D();
		toCartesian(mapPos.x, mapPos.y, mapPos.z, point);
		return new Point3D(point);
	}

	public Vector3D toDirection(Point3D pos) {
		MutableVector3D vec = new MutableVector3D();
		toUnitVector(pos.x, pos.y, pos.z, vec);
		return new Vector3D(vec);
	}

	/**
	 * The default transform goes through longitude and latitude. Subclasses may return a more
	 * direct transform for a projection they already know.
	 */
	public CoordinateTransform getTransform(com.renvinor.projection.Projection proj) {
		return new ProjectionTransform(this, proj);
	}

	public abstract void toLatLon(double x, double y, double z, MutableMapPos latLon);

	public abstract void toCartesian(double lon, double lat, double alt, MutablePoint3D pos);

	public abstract void toUnitVector(double x, double y, double z, MutableVector3D vec);

	public abstract void subdivideTriangle(Point3D pos1, Point3D pos2, Point3D pos3, List<Point3D> out);

	public abstract void subdivideSegment(Point3D pos1, Point3D pos2, List<Point3D> out);

	public abstract double[] toMatrix(MapPos pos, boolean includeHeight);

	public abstract double[] rotationMatrix(Point3D pos1, Point3D pos2, double fraction);

	public abstract double[] lookAtMatrix(Point3D target);

	/**
	 * This is the inverse of toPoint, built on toLatLon in the same way.
	 */
	public MapPos toGeo(Point3D pos) {
		MutableMapPos geo = new MutableMapPos();
		toLatLon(pos.x, pos.y, pos.z, geo);
		return new MapPos(geo);
	}

}
