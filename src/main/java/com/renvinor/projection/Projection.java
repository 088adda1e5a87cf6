package com.renvinor.projection;

import com.renvinor.geometry.Bounds;
import com.renvinor.geometry.MapPos;
import com.renvinor.geometry.MutableMapPos;

/**
 * A base class representing an abstract projection.
 * 
 */
public abstract class Projection {
	/**
	 * Returns the bounds of this projection in projection coordinate system. All
	 * transform methods allow coordinates outside these bounds, but the results
	 * might be out of range or undefined.
	 * 
	 * @return the projection bounds in projection coordinate system
	 */
	public abstract Bounds getBounds();

	/**
	 * Projects the target point into 2D/3D projected coordinate system. The 2D
	 * coordinate system has x axis pointing east and y axis pointing north.
	 * 
	 * @param wgsX
	 *            the X coordinate in WGS84 coordinate system
	 * @param wgsY
	 *            the Y coordinate in WGS84 coordinate system
	 * @return the target's projected coordinates in the same order as source
	 *         coordinates
	 */
	public abstract MapPos project(double wgsX, double wgsY);

	/**
	 * Projects the target point into 2D/3D projected coordinate system without
	 * boxing the result. The 2D coordinate system has x axis pointing east and y
	 * axis pointing north.
	 * 
	 * @param wgsX
	 *            the X coordinate in WGS84 coordinate system
	 * @param wgsY
	 *            the Y coordinate in WGS84 coordinate system
	 * @param wgsZ
	 *            the Z coordinate in WGS84 coordinate system
	 * @param target
	 *            the output where the target's projected coordinates should be
	 *            written in the same order as source coordinates
	 */
	public abstract void projectInto(double wgsX, double wgsY, double wgsZ,
			MutableMapPos target);

	/**
	 * Returns the matrix for transforming a point at the specified position to
	 * projected coordinate system without boxing the result. The 2D coordinate
	 * system has x axis pointing east and y axis pointing north.
	 * 
	 * @param wgsX
	 *            the X coordinate in WGS84 coordinate system
	 * @param wgsY
	 *            the Y coordinate in WGS84 coordinate system
	 * @param wgsZ
	 *            the Z coordinate in WGS84 coordinate system
	 * @return the 4x4 column-major transform matrix
	 */
	public abstract double[] getMatrix(double wgsX, double wgsY, double wgsZ);

	/**
	 * Unprojects the target point from 2D/3D projected coordinate system. The 2D
	 * coordinate system has x axis pointing east and y axis pointing north.
	 * 
	 * @param projectedX
	 *            the X coordinate in projected coordinate system
	 * @param projectedY
	 *            the Y coordinate in projected coordinate system
	 * @return the target's WGS84 coordinates in the same order as source
	 *         coordinates
	 */
	public abstract MapPos unproject(double projectedX, double projectedY);

	/**
	 * Unprojects the target point from 2D/3D project coordinate system without
	 * boxing the result. The 2D coordinate system has x axis pointing east and y
	 * axis pointing north.
	 * 
	 * @param projectedX
	 *            the X coordinate in projected coordinate system
	 * @param projectedY
	 *            the Y coordinate in projected coordinate system
	 * @param projectedZ
	 *            the Z coordinate in projected coordinate system
	 * @param target
	 *            the output where the target's unprojected coordinates should be
	 *            written in the same order as source coordinates
	 */
	public abstract void unprojectInto(double projectedX, double projectedY,
			double projectedZ, MutableMapPos target);

	/**
	 * Projects the target point into 2D projected coordinate system.
	 * 
	 * @param wgsX
	 *            the X coordinate in WGS84 coordinate system
	 * @param wgsY
	 *            the Y coordinate in WGS84 coordinate system
	 * @return the target's projected coordinates in 2D
	 */
	public MapPos projectCoords(double wgsX, double wgsY) {
		// A fresh MutableMapPos is allocated on every call, so no scratch state is shared between
		// callers or threads.
		MutableMapPos mapPos = new MutableMapPos();
		// Z is passed as 0 and only x and y are kept, so the result is always 2D whatever the
		// subclass writes into z.
		projectInto(wgsX, wgsY, 0, mapPos);
		return new MapPos(mapPos.x, mapPos.y);
	}

	/**
	 * Projects the target point into 2D/3D projected coordinate system.
	 * 
	 * @param mapPos
	 *            the map position in WGS84 coordinate system
	 * @return the target's projected coordinates in same number of dimensions
	 *         with same order as original coordinate system
	 */
	public MapPos projectPoint(final MapPos mapPos) {
		// Unlike projectCoords, this keeps the source Z and passes it through to projectInto.
		final MutableMapPos proj = new MutableMapPos();
		projectInto(mapPos.x, mapPos.y, mapPos.z, proj);

		// The caller gets a new MapPos, so it never holds the mutable scratch object.
		return new MapPos(proj);
	}

	/**
	 * Projects the target point from 2D project coordinate system.
	 * 
	 * @param projectedX
	 *            the X coordinate in projected coordinate system
	 * @param projectedY
	 *            the Y coordinate in projected coordinate system
	 * @return the target's WGS84 coordinates in 2D
	 */
	public MapPos unprojectCoords(double projectedX, double projectedY) {
		// Z is passed as 0 and then dropped. This mirrors projectCoords, so a round trip through
		// both stays 2D.
		MutableMapPos mapPos = new MutableMapPos();
		unprojectInto(projectedX, projectedY, 0, mapPos);
		// Only x and y are returned; any Z written by unprojectInto is discarded.
		return new MapPos(mapPos.x, mapPos.y);
	}

	/**
	 * Unprojects the target point from 2D/3D projected coordinate system.
	 * 
	 * @param projPoint
	 *            the position in projected coordinate system
	 * @return the target's WGS84 coordinates in same number of dimensions with
	 *         same order as source coordinates
	 */
	public MapPos unprojectPoint(final MapPos projPoint) {
		// The source Z is passed through. The result has the same dimensions as the input point.
		final MutableMapPos map = new MutableMapPos();
		unprojectInto(projPoint.x, projPoint.y, projPoint.z, map);

		// A new MapPos is returned here as well, rather than the local MutableMapPos.
		return new MapPos(map);
	}
}
