/*
 * State holding an array of vertices; Point stores a one-element group here.
 */
package com.renvinor.element;

public class VertexGroup extends SimpleElementState {
	public final Vertex[] vertices;

	public VertexGroup(Vertex[] vertices) {
		this.vertices = vertices;
	}
}
