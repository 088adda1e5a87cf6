/*
 * Axis-aligned box that can be built from a single point, from explicit limits or from a polygon's
 * points. It supports containment and overlap tests, and its equality compares all four limits
 * exactly.
 */
package com.renvinor.geometry;

/**
 * Axis-aligned bounding box. The constructor takes the x pair first.
 */
public class Envelope {
	public final double minX, maxX, minY, maxY;

	/**
	 * A single point gives a zero-size box, with min equal to max on both axes.
	 */
	public Envelope(final double x, final double y) {
		this(x, x, y, y);
	}

	public Envelope(final double minX, final double maxX, final double minY, final double maxY) {
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
	}

	/**
	 * Bounding box of the given polygon.
	 */
	public Envelope(final MapPos[] polygon) {
		// The limits start at the opposite extremes so the first point sets all four. An empty
		// array leaves minX at Double.MAX_VALUE and maxX at -Double.MAX_VALUE.
		double x0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE, y0 = Double.MAX_VALUE, y1 = -Double.MAX_VALUE;
		for (MapPos p : polygon) {
			x0 = Math.min(x0, p.x);
			x1 = Math.max(x1, p.x);
			y0 = Math.min(y0, p.y);
			y1 = Math.max(y1, p.y);
		}
		minX = x0;
		maxX = x1;
		minY = y0;
		maxY = y1;
	}

	public double getMinX() {
		return minX;
	}

	public double getMaxX() {
		return maxX;
	}

	public double getMinY() {
		return minY;
	}

	public double getMaxY() {
		return maxY;
	}

	/**
	 * The comparisons are inclusive, so a box contains itself and any box that shares its edges.
	 */
	public boolean contains(final Envelope e) {
		return e.minX >= minX && e.maxX <= maxX && e.minY >= minY && e.maxY <= maxY;
	}

	/**
	 * Boxes that only touch along an edge or at a corner count as intersecting.
	 */
	public boolean intersects(final Envelope e) {
		return e.minX <= maxX && e.maxX >= minX && e.minY <= maxY && e.maxY >= minY;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Envelope)) {
			return false;
		}
		Envelope o = (Envelope) obj;
		return minX == o.minX && maxX == o.maxX && minY == o.minY && maxY == o.maxY;
	}

	@Override
	public int hashCode() {
		// Each limit's raw bits are weighted differently, so swapping minX and maxX changes the
		// hash; the long is then folded to an int.
		long bits = Double.doubleToLongBits(minX) + 31 * Double.doubleToLongBits(maxX)
				+ 17 * Double.doubleToLongBits(minY) + 7 * Double.doubleToLongBits(maxY);
		return (int) (bits ^ (bits >>> 32));
	}
}
