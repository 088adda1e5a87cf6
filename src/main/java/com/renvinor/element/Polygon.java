/*
 * A vertex group that also holds the polygon's rings of edge segments.
 */
package com.renvinor.element;

public class Polygon extends VertexGroup {
	public final Ring[] rings;
	
	public Polygon(Ring[] rings, Vertex[] vertices) {
		super(vertices);
		this.rings = rings;
	}
}
