package com.renvinor.projection;

import com.renvinor.geometry.Bounds;
import com.renvinor.geometry.MapPos;
import com.renvinor.geometry.MutableMapPos;
import com.renvinor.math.PointTransform;

/**
 * Projection implementation based on a 2D rectangular coordinate projection,
 * WebMercator a.k.a. Pseudo-Mercator projection. The transformation behind
 * WebMercator is the same as the Mercator projection and thus it uses the WGS84
 * coordinate system in accordance with Mercator. The biggest difference is the
 * WebMercator's assumption that Earth is a sphere despite it is an ellipsoid body.
 * WebMercator is widely used in several web mapping services such as Google
 * Maps, Bing Maps, OpenStreetMap, etc. due to its simplicity. Projection units
 * are meters.
 * 
 */
public class WebMercatorProjection extends Projection {
	/**
	 * RESCALE_FACTOR is 1 / METERS_PER_DEGREE, and METERS_PER_DEGREE is EARTH_RADIUS * DEG_TO_RAD.
	 * HALF_EXTENT is 180 * METERS_PER_DEGREE, so longitude 180 projects exactly to the bounds
	 * edge.
	 */
	private static final double RESCALE_FACTOR = 8.983152841195214e-06;
	private static final double METERS_PER_DEGREE = 111319.49079327358;
	private static final double EARTH_RADIUS = 6.378137000000001E06;
	private static final double INVERSE_EARTH_RADIUS = 1.567855942887398e-07;
	private static final double DEG_TO_RAD = 0.017453292519943295;
	private static final double HALF_DEG_TO_RAD = 0.008726646259971648;
	private static final double TWO_RAD_TO_DEG = 114.59155902616465;
	private static final double QUARTER_PI = 0.7853981633974483;
	private static final double HALF_EXTENT = 20037508.342789244;
	/**
	 * The bounds form a square of +-HALF_EXTENT on both axes.
	 */
	private static final Bounds BOUNDS = new Bounds(-HALF_EXTENT, HALF_EXTENT, HALF_EXTENT, -HALF_EXTENT);
	private final PointTransform unprojectTransform = new UnprojectTransform(this);
	private final PointTransform projectTransform = new ProjectTransform(this); 

	@Override
	public Bounds getBounds() {
		return BOUNDS;
	}

	public String getCode() {
		return "EPSG:3857";
	}

	@Override
	public double[] getMatrix(final double wgsX, final double wgsY, final double wgsZ) {
		// This is 1 / cos(latitude). Example: at latitude 60 it is 2. It grows without limit
		// towards +-90.
		final double rescaleFactor = 1 / Math.cos(DEG_TO_RAD * wgsY);

		// Entries not set stay 0, so the matrix only scales, with no rotation or translation.
		final double[] mat = new double[16];
		mat[0] = RESCALE_FACTOR * rescaleFactor;
		mat[5] = RESCALE_FACTOR * rescaleFactor;
		mat[10] = rescaleFactor;
		mat[15] = 1;

		return mat;
	}

	@Override
	public MapPos project(final double wgsX, final double wgsY) {
		// Math.max stops log from getting a negative argument. At latitude -90, tan is 0 and the
		// result is -Infinity. Latitude 0 gives 0.
		final double projectedY = Math.log(Math.max(0, Math.tan(HALF_DEG_TO_RAD * wgsY + QUARTER_PI)))
				* EARTH_RADIUS;
		return new MapPos(METERS_PER_DEGREE * wgsX, projectedY);
	}

	@Override
	public void projectInto(final double wgsX, final double wgsY, final double wgsZ, final MutableMapPos target) {
		// This must stay the same formula as project(). Example: (180, 0) maps to (HALF_EXTENT,
		// 0).
		target.setXYZ(wgsX * METERS_PER_DEGREE, EARTH_RADIUS
				* Math.log(Math.max(0, Math.tan(HALF_DEG_TO_RAD * wgsY + QUARTER_PI))), wgsZ);
	}

	@Override
	public MapPos unproject(final double x, final double y) {
		double wgsX = RESCALE_FACTOR * x;
		// Longitude is clamped to [-180, 180] here; unprojectInto does not clamp.
		if (wgsX < -180) {
			wgsX = -180;
		} else if (wgsX > 180) {
			wgsX = 180;
		}

		// This is the inverse of the Y formula in project(). Y = 0 gives latitude 0.
		return new MapPos(wgsX, TWO_RAD_TO_DEG * (Math.atan(Math.exp(INVERSE_EARTH_RADIUS * y)) - QUARTER_PI));
	}

	@Override
	public void unprojectInto(final double x, final double y, final double z, final MutableMapPos target) {
		target.setXYZ(x * RESCALE_FACTOR,
				(Math.atan(Math.exp(INVERSE_EARTH_RADIUS * y)) - QUARTER_PI) * TWO_RAD_TO_DEG, z);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		return getCode().hashCode();
	}
}
