/*
 * A single map point element whose state is a VertexGroup holding one Vertex. onAttached projects
 * the map position to 3D and stores it together with axes from the look-at matrix. transform reads
 * the group back and returns the vertex nearest to a hint.
 */
package com.renvinor.element;

import com.renvinor.geometry.Envelope;
import com.renvinor.geometry.MapPos;
import com.renvinor.geometry.Point3D;
import com.renvinor.geometry.Vector3D;
import com.renvinor.projection3.Projection;
import com.renvinor.style.StyleSet;

public class Point extends StatefulElement {
	private MapPos mapPos;

	@Override
	public Point3D transform(Point3D hint) {
		VertexGroup vertexGroup = getVertexGroup();
		if (null == vertexGroup) {
			return null;
		}
		// Select point that is closest to hint
		if (null == hint) {
			return (vertexGroup.vertices.length == 0 ? null : new Point3D(
					vertexGroup.vertices[0].posX, vertexGroup.vertices[0].posY,
					vertexGroup.vertices[0].posZ));
		}
		Point3D closestPoint = null;
		double minDist = Double.MAX_VALUE;
		for (Vertex vertex : vertexGroup.vertices) {
			final Point3D point = new Point3D(vertex.posX, vertex.posY,
					vertex.posZ);
			final double dist = new Vector3D(point, hint).length();
			// Strict less-than keeps the earliest vertex on a tie. With an empty array the loop
			// never runs, so null is returned.
			if (dist < minDist) {
				closestPoint = point;
				minDist = dist;
			}
		}
		return closestPoint;
	}

	@Override
	public SimpleElementState getTypedState() {
		return getVertexGroup();
	}

	public VertexGroup getVertexGroup() {
		return (VertexGroup) state;
	}
	
	@Override
	public StyleSet getStyleSet() {
		return this.styleSet;
	}

	@Override
	public ElementState getState() {
		return getVertexGroup();
	}

	@Override
	public void onAttached() {
		com.renvinor.projection.Projection mapSource = getMapSource();
        Projection projection = getProjection();
        // Unprojects the same raw x and y as buildGeometry, so the state and the envelope agree on
        // the map position.
        Point3D point = projection.toPoint(
                mapSource.unprojectCoords(mapPos.x, mapPos.y));
        double[] matrix = projection.lookAtMatrix(point);
		Vertex[] vertices = new Vertex[] { new Vertex(point, matrix) };
		attachState(new VertexGroup(vertices));
	}

	@Override
	public Envelope buildGeometry() {
		MapPos mapPos2 = getMapSource().unprojectCoords(mapPos.x, mapPos.y);
		return new Envelope(mapPos2.x, mapPos2.y);
	}

	@Override
	public String toString() {
		return "Point [mapPos=" + mapPos + "]";
	}

    protected Point() {
        super(null, null, null);
    }
}
