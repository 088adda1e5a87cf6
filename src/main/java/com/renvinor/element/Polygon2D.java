/*
 * Builds the renderable geometry of a filled map polygon with optional holes. onAttached converts
 * the border and hole positions, triangulates, projects and subdivides them, and stores the result
 * as floats relative to the centroid. When the style set asks for lines, it also stores outline
 * rings and point vertices. setZoom later fills texture coordinates into the attached PolygonData
 * when the style has a texture, and does nothing before onAttached has attached state.
 */
package com.renvinor.element;

import com.renvinor.geometry.Envelope;
import com.renvinor.geometry.MapPos;
import com.renvinor.geometry.MutableMapPos;
import com.renvinor.geometry.Point3D;
import com.renvinor.geometry.Vector3D;
import com.renvinor.math.Triangulator;
import com.renvinor.projection.Projection;
import com.renvinor.projection3.CoordinateTransform;
import com.renvinor.style.PolygonStyle;
import com.renvinor.style.StyleEntry;
import com.renvinor.style.StyleSet;

import java.util.ArrayList;
import java.util.List;

public class Polygon2D extends StatefulElement {

	protected List mapPoses;
	protected List mapPosesHoles; // nullable

	// Average of the given points
	static Point3D centroid(List poses) {
		double cx = 0;
		double cy = 0;
		double cz = 0;
		for (Point3D pos : (List<Point3D>) poses) {
			cx += pos.x;
			cy += pos.y;
			cz += pos.z;
		}
		return new Point3D(cx / poses.size(), cy / poses.size(), cz / poses.size());
	}

	static void triangulate(com.renvinor.projection3.Projection proj, List mapPosesBorder, List mapPosesHoles, List triangles) {
		// The loop reads the result in steps of three, each three consecutive MapPos entries
		// forming one triangle.
		List vertices = Triangulator.triangulate(mapPosesBorder, mapPosesHoles);
		for (int i = 0; i < vertices.size(); i += 3) {
			Point3D pos00 = proj.toPoint((MapPos) vertices.get(i + 0));
			Point3D pos01 = proj.toPoint((MapPos) vertices.get(i + 1));
			Point3D pos02 = proj.toPoint((MapPos) vertices.get(i + 2));
			// if it isn't counter clockwise, swap vertices 1 and 2
			Vector3D normal = proj.toDirection(pos01);
			Vector3D vec01 = new Vector3D(pos00, pos01);
			Vector3D vec12 = new Vector3D(pos01, pos02);
			Vector3D cross012 = Vector3D.cross(vec01, vec12);
			double dot = Vector3D.dot(normal, cross012);
			if (dot < 0) {
				Point3D temp = pos01;
				pos01 = pos02;
				pos02 = temp;
			}
			proj.subdivideTriangle(pos00, pos01, pos02, triangles);
		}
	}

	@Override
	public Point3D transform(Point3D origin) {
		PolygonData geometry = getPolygonData();
		// Without attached state there is nothing to place and null is returned; otherwise an
		// origin supplied by the caller wins over the stored centroid.
		return (geometry == null) ? null : ((origin == null) ? geometry.origin : origin);
	}

	@Override
	public SimpleElementState getTypedState() {
		return getPolygonData();
	}

	@Override
	public void setZoom(int zoom) {
		// Returning before super.setZoom means nothing at all is updated until onAttached has
		// attached state.
		if (state == null) {
			return;
		}
		super.setZoom(zoom);
		PolygonData geometry = getPolygonData();
		PolygonStyle style = (PolygonStyle) geometry.style;
		float[] colors = null;
		if (style.textureStyle != null) {
			Projection mapSource = getMapSource();
			CoordinateTransform ct = getProjection().getTransform(mapSource);
			// Each vertex takes three floats, so count is the vertex count, and colors holds two
			// texture coordinates per vertex.
			int count = geometry.normals.length / 3;
			colors = new float[count * 2];
			// Map coordinates -> tile coordinates
			double tileTextureSizeX = style.textureStyle.sizeX * mapSource.getBounds().getWidth() / 500000.0;
			double textureSizeY = style.textureStyle.sizeY;
			double tileTextureSizeY = mapSource.getBounds().getHeight() * textureSizeY / 500000.0;
			MutableMapPos pos = new MutableMapPos();
			double tx = 0.0;
			double ty = 0.0;
			for (int i = 0; i < count; i++) {
				ct.toLatLon(geometry.normals[i * 3 + 0], geometry.normals[i * 3 + 1], geometry.normals[i * 3 + 2], pos);
				double txRaw = pos.x / tileTextureSizeX;
				double tyRaw = pos.y / tileTextureSizeY;
				// Calc base tile offset
				if (i == 0) {
					tx = Math.floor(txRaw);
					ty = Math.floor(tyRaw);
				}
				colors[i * 2 + 0] = (float) (txRaw - tx);
				colors[i * 2 + 1] = (float) (tyRaw - ty);
			}
		}
		// Without a texture style colors stays null, which clears any coordinates set at a
		// previous zoom.
		geometry.colors = colors;
	}

	public PolygonData getPolygonData() {
		return (PolygonData) state;
	}

	@Override
	public StyleSet getStyleSet() {
		return styleSet;
	}

	@Override
	public ElementState getState() {
		return getPolygonData();
	}

	@Override
	public void onAttached() {
		// A line style makes outline segments, and a line style with a point style also makes
		// point vertices, so colors implies segments.
		boolean colors = false;
		boolean segments = false;
		if (styleSet != null) {
			for (StyleEntry entry : (List<StyleEntry>) this.styleSet.getEntries()) {
				PolygonStyle showStyle = (PolygonStyle) entry.style;
				if (showStyle != null && showStyle.lineStyle != null) {
					if (showStyle.lineStyle.pointStyle != null) {
						colors = segments = true;
					} else {
						segments = true;
					}
				}
			}
		}
		Projection mapSource = getMapSource();
		com.renvinor.projection3.Projection proj = getProjection();
		ArrayList mapPosesEx = new ArrayList(this.mapPoses.size() + 1);
		Line.convertMapPoses(mapSource, mapPoses, mapPosesEx);
		// The border ring is added first, and the hole rings follow in list order.
		ArrayList<Ring> rings = new ArrayList<Ring>();
		if (segments) {
			ArrayList lineElements = new ArrayList();
			Line.buildSegments(proj, mapPosesEx, lineElements, true);
			rings.add(new Ring((Segment[]) lineElements.toArray(new Segment[lineElements.size()])));
		}
		// Point vertices for the border and for every hole accumulate in this one list.
		ArrayList lineElementsColors = new ArrayList();
		if (colors) {
			Line.buildVertices(proj, mapPosesEx, lineElementsColors);
		}
		List mapPosesHolesEx = new ArrayList();
		if (this.mapPosesHoles != null) {
			for (List mapPosesHole : (List<List>) this.mapPosesHoles) {
				ArrayList mapPosesHoleEx = new ArrayList(mapPosesHole.size() + 1);
				Line.convertMapPoses(mapSource, mapPosesHole, mapPosesHoleEx);
				if (segments) {
					ArrayList lineElements = new ArrayList();
					Line.buildSegments(proj, mapPosesHoleEx, lineElements, true);
					rings.add(new Ring((Segment[]) lineElements.toArray(new Segment[lineElements.size()])));
				}
				if (colors) {
					Line.buildVertices(proj, mapPosesHoleEx, lineElementsColors);
				}
				mapPosesHolesEx.add(mapPosesHoleEx);
			}
		}
		List triangles = new ArrayList();
		triangulate(proj, mapPosesEx, mapPosesHolesEx, triangles);
		Point3D origin = Polygon2D.centroid(triangles);
		// Positions are stored relative to the centroid origin, three floats per triangle vertex,
		// so the float values stay small.
		float[] geometry = new float[triangles.size() * 3];
		for (int i = 0; i < triangles.size(); i++) {
			Point3D pos = (Point3D) triangles.get(i);
			geometry[i * 3 + 0] = (float) (pos.x - origin.x);
			geometry[i * 3 + 1] = (float) (pos.y - origin.y);
			geometry[i * 3 + 2] = (float) (pos.z - origin.z);
		}
		attachState(new PolygonData(origin, geometry, null, (Ring[]) rings.toArray(new Ring[rings.size()]), (Vertex[]) lineElementsColors.toArray(new Vertex[lineElementsColors.size()])));
	}

	@Override
	public Envelope buildGeometry() {
		// Only the outer ring is converted, so the envelope ignores holes.
		ArrayList mapPosesEx = new ArrayList(this.mapPoses.size() + 1);
		Line.convertMapPoses(getMapSource(), mapPoses, mapPosesEx);
		return Line.buildEnvelope(getProjection(), mapPosesEx, true);
	}

	@Override
	public String toString() {
		return "Polygon [mapPoses=" + mapPoses + ", mapPosesHoles=" + mapPosesHoles + "]";
	}

	protected Polygon2D() {
		super(null, null, null);
	}
}
