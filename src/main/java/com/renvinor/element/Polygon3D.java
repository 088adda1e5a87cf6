/*
 * Builds an extruded 3D polygon, an outer ring with optional holes, for a 3D projection.
 * onAttached converts the map positions through the map source, projects them, triangulates the
 * top face, and walks each ring to emit two wall triangles per edge, shading each vertex by how
 * its normal faces the local up direction. Positions are stored relative to the triangle centroid,
 * with top vertices first and walls after, and are attached as a PolygonState that transform and
 * getState read back.
 */
package com.renvinor.element;

import com.renvinor.geometry.Envelope;
import com.renvinor.geometry.MapPos;
import com.renvinor.geometry.Point3D;
import com.renvinor.geometry.Vector3D;
import com.renvinor.math.MatrixUtil;
import com.renvinor.math.VectorConstants;
import com.renvinor.projection.Projection;
import com.renvinor.style.StyleSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Polygon3D extends VectorElement {
	/**
	 * mapPoses is the outer ring in map-source coordinates, and mapPosesHoles is a list of such
	 * rings that may be null.
	 */
	protected List mapPoses, mapPosesHoles;
	/**
	 * Distance the top face and the upper wall edges are moved along each vertex's local normal.
	 */
	protected float extrusion;

	protected Polygon3D() {
		super(null, null, null);
	}

	/**
	 * For unit vectors this maps the dot product to a brightness in [0.45, 1.0]: diffuse in [-1,
	 * 1] becomes shade in [0, 1], then 0.45 + 0.55 * shade. A normal opposite to up (dot -1) gives
	 * 1.0, and a perpendicular one gives 0.725.
	 */
	private float computeShade(Vector3D normal, Vector3D up) {
		float diffuse = (float)-Vector3D.dot(normal, up);
		float shade = diffuse * 0.5f + 0.5f;
		return shade * 0.55f + 0.45f;
	}

	/**
	 * Appends the ring as a closed loop of subdivided segments, starting from the last position so
	 * that the first segment closes the ring; an empty ring adds nothing.
	 */
	static void addRingEdges(com.renvinor.projection3.Projection projection, List poses, List edges) {
		if (poses.isEmpty()) {
			return;
		}

		Point3D lastPos = projection.toPoint((MapPos)poses.get(poses.size() - 1));
		for (Iterator it = poses.iterator(); it.hasNext();) {
			MapPos mapPos = (MapPos)it.next();
			Point3D currentPos = projection.toPoint(mapPos);
			projection.subdivideSegment(lastPos, currentPos, edges);
			// the segment end point is added by the next segment
			edges.remove(edges.size() - 1);
			lastPos = currentPos;
		}
	}

	@Override
	public Point3D transform(Point3D v) {
		PolygonState polygonState = getPolygonState();
		if (polygonState == null) {
			return null;
		}
		// A null argument returns the centroid origin; any other point is returned as given.
		return v == null ? polygonState.origin : v;
	}

	public PolygonState getPolygonState() {
		return (PolygonState)state;
	}

	@Override
	public StyleSet getStyleSet() {
		return styleSet;
	}

	@Override
	public ElementState getState() {
		return getPolygonState();
	}

	@Override
	public void onAttached() {
		Projection mapProjection = getMapSource();
		com.renvinor.projection3.Projection mapProjection3 = getProjection();
		List polygon = new ArrayList();
		// Both the outer ring and each hole are first converted through the map source and then
		// projected with the 3D projection.
		Line.convertMapPoses(mapProjection, mapPoses, polygon);
		List points = new ArrayList();
		Line.projectPoses(mapProjection3, polygon, points, true);
		List holes = new ArrayList();
		if (mapPosesHoles != null) {
			for (Iterator poseRingsIt = mapPosesHoles.iterator(); poseRingsIt.hasNext();) {
				List poseHole = (List)poseRingsIt.next();
				List hole = new ArrayList();
				Line.convertMapPoses(mapProjection, poseHole, hole);
				Line.projectPoses(mapProjection3, hole, points, true);
				holes.add(hole);
			}
		}
		List triangleList = new ArrayList();
		// The centroid of the triangulated points becomes the origin that all stored positions are
		// made relative to.
		Polygon2D.triangulate(mapProjection3, polygon, holes, triangleList);
		Point3D origin = Polygon2D.centroid(triangleList);

		List rings = new ArrayList();
		List ring0 = new ArrayList();
		addRingEdges(mapProjection3, polygon, ring0);
		rings.add(ring0);
		// Each ring point starts exactly one wall edge, because the wall loop below closes every
		// ring back to its first point.
		int edgeCount = ring0.size();

		for (Iterator holesIt = holes.iterator(); holesIt.hasNext();) {
			List hole = (List)holesIt.next();
			List ring = new ArrayList();
			addRingEdges(mapProjection3, hole, ring);
			rings.add(ring);
			edgeCount += ring.size();
		}

		// Up direction at the origin, which computeShade uses as the light reference.
		Vector3D up = MatrixUtil.transform(VectorConstants.UP, mapProjection3.lookAtMatrix(origin));

		// Each top point takes 3 floats, and each wall edge takes 6 vertices (two triangles) of 3
		// floats. Example: 12 triangle points and a 5-point ring give 36 + 5 * 18 = 126 floats.
		float[] extrudedPositions = new float[triangleList.size() * 3 + edgeCount * 6 * 3];
		float[] extrudedColors = new float[triangleList.size() * 3 + edgeCount * 6 * 3];
		// side walls are stored after the top triangles
		int index = triangleList.size();
		for (int ringIndex = 0; ringIndex < rings.size(); ringIndex++) {
			List ring = (List)rings.get(ringIndex);
			// Sums, over every corner, the cross product of its two adjoining edges projected onto
			// the surface direction at that corner; the sign gives the ring's winding.
			double total = 0.0;
			for (int i = 0; i < ring.size(); i++) {
				Point3D prevPos = (Point3D)ring.get(i);
				Point3D pos = (Point3D)ring.get((i + 1) % ring.size());
				Point3D nextPos = (Point3D)ring.get((i + 2) % ring.size());

				Vector3D normal = mapProjection3.toDirection(pos);
				Vector3D edge1 = new Vector3D(prevPos, pos);
				Vector3D edge2 = new Vector3D(pos, nextPos);
				total += Vector3D.dot(normal, Vector3D.cross(edge1, edge2));
			}
			// holes have the opposite winding of the outer ring
			boolean invertWinding = (ringIndex > 0 ? -1 * total : total) < 0.0f;

			Point3D firstPos = null;
			Point3D prevPos = null;
			// Runs one step past the end so that the last edge joins the final point back to
			// firstPos.
			for (int k = 0; k <= ring.size(); k++) {
				Point3D pos;
				if (k < ring.size()) {
					pos = (Point3D)ring.get(k);
					if (firstPos == null) {
						firstPos = pos;
					}
				} else {
					pos = firstPos;
				}
				if (prevPos != null) {
					int extI = index * 3;
					Point3D pos0 = invertWinding ? prevPos : pos;
					Point3D pos1 = invertWinding ? pos : prevPos;

					double[] normalMatrix0 = mapProjection3.lookAtMatrix(pos0);
					// Entries 8 to 10 of the look-at matrix are taken as the local normal used for
					// extrusion.
					double normalX0 = normalMatrix0[8], normalY0 = normalMatrix0[9], normalZ0 = normalMatrix0[10];

					double[] normalMatrix1 = mapProjection3.lookAtMatrix(pos1);
					double normalX1 = normalMatrix1[8], normalY1 = normalMatrix1[9], normalZ1 = normalMatrix1[10];

					// Two triangles per edge, (top0, base1, base0) and (top1, base1, top0), where
					// top is the point moved along its normal by the extrusion.
					extrudedPositions[extI + 0] = (float)(pos0.x + extrusion * normalX0 - origin.x);
					extrudedPositions[extI + 1] = (float)(pos0.y + extrusion * normalY0 - origin.y);
					extrudedPositions[extI + 2] = (float)(pos0.z + extrusion * normalZ0 - origin.z);

					extrudedPositions[extI + 3] = (float)(pos1.x - origin.x);
					extrudedPositions[extI + 4] = (float)(pos1.y - origin.y);
					extrudedPositions[extI + 5] = (float)(pos1.z - origin.z);

					extrudedPositions[extI + 6] = (float)(pos0.x - origin.x);
					extrudedPositions[extI + 7] = (float)(pos0.y - origin.y);
					extrudedPositions[extI + 8] = (float)(pos0.z - origin.z);

					extrudedPositions[extI + 9] = (float)(pos1.x + extrusion * normalX1 - origin.x);
					extrudedPositions[extI + 10] = (float)(pos1.y + extrusion * normalY1 - origin.y);
					extrudedPositions[extI + 11] = (float)(pos1.z + extrusion * normalZ1 - origin.z);

					extrudedPositions[extI + 12] = (float)(pos1.x - origin.x);
					extrudedPositions[extI + 13] = (float)(pos1.y - origin.y);
					extrudedPositions[extI + 14] = (float)(pos1.z - origin.z);

					extrudedPositions[extI + 15] = (float)(pos0.x + extrusion * normalX0 - origin.x);
					extrudedPositions[extI + 16] = (float)(pos0.y + extrusion * normalY0 - origin.y);
					extrudedPositions[extI + 17] = (float)(pos0.z + extrusion * normalZ0 - origin.z);

					Vector3D skinEdge = new Vector3D(pos1.x - pos0.x, pos1.y - pos0.y,
													 pos1.z - pos0.z);
					Vector3D skinNormal = new Vector3D(normalX0, normalY0, normalZ0);
					// The wall normal is the edge crossed with the normal at pos0, so all six wall
					// vertices share one flat shade.
					Vector3D fragmentNormal = Vector3D.cross(skinEdge, skinNormal).normalize();
					float fragmentShade = computeShade(fragmentNormal, up);
					int c = index * 3;
					for (int i = 0; i < 6; i++) {
						int colorIndex = c + i * 3;
						extrudedColors[colorIndex + 0] = fragmentShade;
						extrudedColors[colorIndex + 1] = fragmentShade;
						extrudedColors[colorIndex + 2] = fragmentShade;
					}

					index += 6;
				}
				prevPos = pos;
			}
		}
		// The top face fills the first triangleList.size() * 3 floats: each point is raised along
		// its own normal and shaded by that normal.
		for (int i = 0; i < triangleList.size(); i += 1) {
			int positionIndex = i * 3;
			Point3D pos = (Point3D)triangleList.get(i);

			double[] normalMatrix = mapProjection3.lookAtMatrix(pos);
			double normalX = normalMatrix[8], normalY = normalMatrix[9], normalZ = normalMatrix[10];

			extrudedPositions[positionIndex + 0] = (float)(pos.x + extrusion * normalX - origin.x);
			extrudedPositions[positionIndex + 1] = (float)(pos.y + extrusion * normalY - origin.y);
			extrudedPositions[positionIndex + 2] = (float)(pos.z + extrusion * normalZ - origin.z);

			Vector3D fragmentNormal = new Vector3D(normalX, normalY, normalZ);
			float fragmentShade = computeShade(fragmentNormal, up);

			extrudedColors[positionIndex + 0] = fragmentShade;
			extrudedColors[positionIndex + 1] = fragmentShade;
			extrudedColors[positionIndex + 2] = fragmentShade;
		}

		attachState(new PolygonState(origin, extrudedPositions, extrudedColors));
	}

	@Override
	public Envelope buildGeometry() {
		// Only the outer ring contributes to the envelope; holes are not included.
		List poses = new ArrayList(mapPoses.size() + 1);
		Line.convertMapPoses(getMapSource(), mapPoses, poses);
		return Line.buildEnvelope(getProjection(), poses, true);
	}

	@Override
	public String toString() {
		return "Polygon3D [mapPoses=" + mapPoses + ", mapPosesHoles=" + mapPosesHoles + "]";
	}
}
