/*
 * Wraps an array of segments and is used as one ring of a Polygon.
 */
package com.renvinor.element;

public class Ring {
	public final Segment[] segments;
	
	public Ring(Segment[] segments) {
		this.segments = segments;
	}
}
