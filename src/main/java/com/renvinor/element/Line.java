package com.renvinor.element;

import com.renvinor.callout.BalloonRenderer;
import com.renvinor.geometry.Envelope;
import com.renvinor.geometry.MapPos;
import com.renvinor.geometry.Point3D;
import com.renvinor.geometry.Vector3D;
import com.renvinor.style.LineStyle;
import com.renvinor.style.StyleEntry;
import com.renvinor.style.StyleSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A polyline. Its state is a Polygon with one open ring of segments, plus the
 * vertices when a style of it draws points.
 */
public class Line extends StatefulElement {
	private final List mapPoses;

	public Line(List mapPoses, BalloonRenderer balloonRenderer, StyleSet styleSet, Object userData) {
		super(balloonRenderer, styleSet, userData);
		this.mapPoses = mapPoses;
	}

	/**
	 * Unprojects the positions of the map source into WGS84, appending them to out.
	 */
	public static void convertMapPoses(com.renvinor.projection.Projection mapSource, List mapPoses, List out) {
		for (MapPos pos : (List<MapPos>) mapPoses) {
			out.add(mapSource.unprojectPoint(pos));
		}
	}

	private static List<Point3D> toPoints(com.renvinor.projection3.Projection proj, List geoPoses, boolean closed) {
		List<Point3D> points = new ArrayList<Point3D>(geoPoses.size() + 1);
		for (MapPos pos : (List<MapPos>) geoPoses) {
			points.add(proj.toPoint(pos));
		}
		if (closed && points.size() > 2) {
			points.add(points.get(0));
		}
		return points;
	}

	/**
	 * Projects the WGS84 positions, appending the points to out; a closed ring
	 * repeats its first point at the end.
	 */
	public static void projectPoses(com.renvinor.projection3.Projection proj, List geoPoses, List out, boolean closed) {
		out.addAll(toPoints(proj, geoPoses, closed));
	}

	/**
	 * Appends the segments between the projected WGS84 positions to out, each
	 * subdivided as the projection needs; closed adds the segment back to the start.
	 */
	public static void buildSegments(com.renvinor.projection3.Projection proj, List geoPoses, List out, boolean closed) {
		List<Point3D> points = toPoints(proj, geoPoses, closed);
		for (int i = 0; i + 1 < points.size(); i++) {
			List<Point3D> parts = new ArrayList<Point3D>();
			proj.subdivideSegment(points.get(i), points.get(i + 1), parts);
			for (int j = 0; j + 1 < parts.size(); j++) {
				Point3D start = parts.get(j);
				out.add(new Segment(start, parts.get(j + 1), proj.toDirection(start)));
			}
		}
	}

	/**
	 * Appends a vertex for each WGS84 position to out.
	 */
	public static void buildVertices(com.renvinor.projection3.Projection proj, List geoPoses, List out) {
		for (Point3D point : toPoints(proj, geoPoses, false)) {
			out.add(new Vertex(point, proj.lookAtMatrix(point)));
		}
	}

	/**
	 * WGS84 envelope of the positions.
	 */
	public static Envelope buildEnvelope(com.renvinor.projection3.Projection proj, List geoPoses, boolean closed) {
		return new Envelope((MapPos[]) geoPoses.toArray(new MapPos[geoPoses.size()]));
	}

	public Polygon getPolygon() {
		return (Polygon) state;
	}

	@Override
	public SimpleElementState getTypedState() {
		return getPolygon();
	}

	/**
	 * The segment end closest to hint, or the first one without a hint.
	 */
	@Override
	public Point3D transform(Point3D hint) {
		Polygon polygon = getPolygon();
		if (polygon == null || polygon.rings.length == 0 || polygon.rings[0].segments.length == 0) {
			return null;
		}
		Point3D closest = null;
		double minDist = Double.MAX_VALUE;
		for (Segment segment : polygon.rings[0].segments) {
			for (Point3D point : new Point3D[] { new Point3D(segment.startX, segment.startY, segment.startZ),
					new Point3D(segment.endX, segment.endY, segment.endZ) }) {
				if (hint == null) {
					return point;
				}
				double dist = new Vector3D(point, hint).length();
				if (dist < minDist) {
					closest = point;
					minDist = dist;
				}
			}
		}
		return closest;
	}

	@Override
	public void onAttached() {
		boolean points = false;
		if (styleSet != null) {
			for (StyleEntry entry : (List<StyleEntry>) styleSet.getEntries()) {
				if (entry.style instanceof LineStyle && ((LineStyle) entry.style).pointStyle != null) {
					points = true;
				}
			}
		}
		com.renvinor.projection3.Projection proj = getProjection();
		List geoPoses = new ArrayList(mapPoses.size());
		convertMapPoses(getMapSource(), mapPoses, geoPoses);
		List segments = new ArrayList();
		buildSegments(proj, geoPoses, segments, false);
		List vertices = new ArrayList();
		if (points) {
			buildVertices(proj, geoPoses, vertices);
		}
		Ring ring = new Ring((Segment[]) segments.toArray(new Segment[segments.size()]));
		attachState(new Polygon(new Ring[] { ring }, (Vertex[]) vertices.toArray(new Vertex[vertices.size()])));
	}

	@Override
	public Envelope buildGeometry() {
		List geoPoses = new ArrayList(mapPoses.size());
		convertMapPoses(getMapSource(), mapPoses, geoPoses);
		return buildEnvelope(getProjection(), geoPoses, false);
	}

	@Override
	public String toString() {
		return "Line [mapPoses=" + mapPoses + "]";
	}
}
