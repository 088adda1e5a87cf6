package com.renvinor.element;

import com.renvinor.geometry.Point3D;

/**
 * Triangles of an extruded polygon relative to origin (also read as mapPos),
 * with a shade per vertex.
 */
public class PolygonState extends SimpleElementState {
	public final Point3D origin;
	public final Point3D mapPos;
	public final float[] vertices;
	public final float[] colors;

	public PolygonState(Point3D origin, float[] vertices, float[] colors) {
		this.origin = origin;
		this.mapPos = origin;
		this.vertices = vertices;
		this.colors = colors;
	}
}
