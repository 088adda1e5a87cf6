/*
 * Holds a rectangle by its four edges and reports its size and lower corner, using abs and min so
 * the results hold even when an edge pair arrives swapped.
 */
package com.renvinor.geometry;

/**
 * Rectangle with y pointing up: top is greater than bottom.
 */
public class Bounds {
	public final double left, top, right, bottom;

	public Bounds(final double left, final double top, final double right, final double bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public double getWidth() {
		return Math.abs(right - left);
	}

	public double getHeight() {
		return Math.abs(top - bottom);
	}

	public double getMinX() {
		return Math.min(left, right);
	}

	/**
	 * With y up, bottom is normally the smaller value, but min also covers the case where top and
	 * bottom are swapped.
	 */
	public double getMinY() {
		return Math.min(top, bottom);
	}
}
