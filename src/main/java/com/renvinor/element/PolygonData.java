/*
 * Adds an origin point, a normals array and a colors array to Polygon's rings and vertices; only
 * colors can be reassigned.
 */
package com.renvinor.element;

import com.renvinor.geometry.Point3D;

public class PolygonData extends Polygon {
	public final Point3D origin;
	public final float[] normals;
	public float[] colors;
	
	public PolygonData(Point3D origin, float[] normals, float[] colors, Ring[] rings, Vertex[] vertices) {
		super(rings, vertices);
		this.origin = origin;
		this.normals = normals;
		this.colors = colors;
	}
}
