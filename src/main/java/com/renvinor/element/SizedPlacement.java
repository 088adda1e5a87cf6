package com.renvinor.element;

import com.renvinor.geometry.Point3D;

/**
 * An element state with a fixed anchor, coordinates and facing angle. Subclasses supply the size.
 */
public abstract class SizedPlacement extends ElementState {
	/**
	 * Volatile, so other threads see changes without locking.
	 */
	public volatile boolean ready;
	public final Point3D anchor;
	public final double[] coords;
	public final float angle;

	public SizedPlacement(Point3D anchor, double[] coords, float angle) {
		this.anchor = anchor;
		this.coords = coords;
		this.angle = angle;
	}

	public abstract float getWidth();

    public abstract float getHeight();
}
