/*
 * placeLabel asks findCandidate for up to five positions in turn. For each one, computeFootprint
 * draws the label outline through PathRenderer, projects the vertices to the screen and takes
 * their convex hull. The hull's envelope is checked against spatialIndex, and the first candidate
 * that meets no blocking label is written to the label and inserted. placeLabelIfFits runs the
 * same check for the label's current anchor only, and vertexBuffer and screenCoords are scratch
 * space reused by every call.
 */
package com.renvinor.renderer;

import com.renvinor.geometry.Envelope;
import com.renvinor.geometry.MapPos;
import com.renvinor.geometry.Point3D;
import com.renvinor.geometry.ViewState;
import com.renvinor.element.AbstractLabel;
import com.renvinor.element.CentroidOperation;
import com.renvinor.element.GeometryOperation;
import com.renvinor.element.ListOperation;
import com.renvinor.element.PointOperation;
import com.renvinor.element.Segment;
import com.renvinor.projection3.Projection;
import com.renvinor.math.GeometryUtils;
import com.renvinor.math.MatrixUtil;
import com.renvinor.math.QuadTree;
import com.renvinor.math.FloatList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Places labels greedily. Each accepted label's screen envelope goes into spatialIndex, and later
 * labels must avoid it. setView must be called before placing, and clear() resets what is
 * occupied.
 */
public class LabelPlacer {
	/**
	 * Corners of the square from -1 to 1 on both axes, in the same divided screen coordinates that
	 * computeFootprint returns. placeLabelIfFits passes it to isInside together with the footprint
	 * when requireInside is set.
	 */
	private static MapPos[] corners = new MapPos[] { new MapPos(-1.0D, -1.0D), new MapPos(-1.0D, 1.0D), new MapPos(1.0D, 1.0D), new MapPos(1.0D, -1.0D) };
	private final QuadTree spatialIndex = new QuadTree();
	/**
	 * Receives x, y, z triples from drawPath and is cleared before each footprint.
	 */
	private final FloatList vertexBuffer = new FloatList();
	private final Projection camera;
	private final PathRenderer pathRenderer;
	private ViewState view;
	private float[] screenCoords = new float[4];

	public LabelPlacer(Projection camera) {
		this.camera = camera;
		this.pathRenderer = new PathRenderer(camera);
	}

	/**
	 * Returns the index-th candidate, or null once the candidates run out. Labels with no
	 * geometry, a point or a centroid have only index 0. Line geometry has one candidate per
	 * anchor, and the anchors are recomputed on every call.
	 */
	private Placement findCandidate(LabelContext context, int index) {
		GeometryOperation geometry = context.label.getLabelGeometry();
		Placement placement;
		if (geometry == null) {
			placement = index > 0 ? null : new Placement(context.label.getPlacement().anchor, context.label.getPlacement().angle);
		} else if (geometry instanceof PointOperation) {
			PointOperation point = (PointOperation) geometry;
			placement = index > 0 ? null : new Placement(new Point3D(point.projected.posX, point.projected.posY, point.projected.posZ), context.label.getPlacement().angle);
		} else if (geometry instanceof ListOperation) {
			ListOperation line = (ListOperation) geometry;
			List polylines;
			// Without splitting, the transformed segments form a single polyline and are not
			// clipped to the view.
			if (context.style.splitPolylines) {
				polylines = this.splitIntoPolylines(line.transformedPoints);
			} else {
				polylines = new ArrayList();
				polylines.add(line.transformedPoints);
			}

			List anchors = this.selectAnchors(polylines, context);
			placement = index >= anchors.size() ? null : (Placement) anchors.get(index);
		} else if (geometry instanceof CentroidOperation) {
			CentroidOperation centroid = (CentroidOperation) geometry;
			placement = index > 0 ? null : new Placement(new Point3D(centroid.projected.posX, centroid.projected.posY, centroid.projected.posZ), context.label.getPlacement().angle);
		} else {
			// Any other geometry kind yields no candidate, so placeLabel stops at once.
			placement = null;
		}

		return placement;
	}

	// Clips the segments to the view and groups the visible ones into connected polylines
	private List splitIntoPolylines(List segments) {
		ArrayList polylines = new ArrayList();
		ArrayList current = null;

		for (int i = 0; i < segments.size(); ++i) {
			Segment segment = (Segment) segments.get(i);
			double[] start = new double[] { segment.startX, segment.startY, segment.startZ };
			double[] end = new double[] { segment.endX, segment.endY, segment.endZ };
			// The clipped endpoints are read back from start and end. When clipSegment returns
			// false, the segment is dropped without closing the current polyline.
			if (this.view.frustum.clipSegment(start, end, 0.0F)) {
				Segment clipped = new Segment(new Point3D(start[0], start[1], start[2]), new Point3D(end[0], end[1], end[2]), segment.frame);
				if (current != null) {
					Segment last = (Segment) current.get(current.size() - 1);
					// Endpoints are compared exactly, so a dropped or shortened segment between
					// two visible ones starts a new polyline.
					if (last.endX != clipped.startX || last.endY != clipped.startY || last.endZ != clipped.startZ) {
						polylines.add(current);
						current = null;
					}
				}

				if (current == null) {
					current = new ArrayList();
				}

				current.add(clipped);
			}
		}

		if (current != null) {
			polylines.add(current);
		}

		return polylines;
	}

	// Picks the midpoint of every run of segments that ends at a sharp corner or at the end of a polyline
	private List selectAnchors(List polylines, LabelContext context) {
		ArrayList anchors = new ArrayList();
		// For unit directions, 0.866 is the cosine of 30 degrees, so any turn sharper than that
		// ends the run.
		float cornerThreshold = 0.866F;
		Iterator polylineIterator = polylines.iterator();

		while (polylineIterator.hasNext()) {
			List segments = (List) polylineIterator.next();
			int runStart = 0;
			double runLength = 0.0D;

			for (int i = 0; i < segments.size(); ++i) {
				Segment segment = (Segment) segments.get(i);
				runLength += segment.length;
				float directionDot;
				if (i + 1 < segments.size()) {
					Segment next = (Segment) segments.get(i + 1);
					directionDot = segment.dirX * next.dirX + segment.dirY * next.dirY + segment.dirZ * next.dirZ;
				} else {
					// The last segment always closes its run, whatever its direction.
					directionDot = -Float.MAX_VALUE;
				}

				if (directionDot < cornerThreshold) {
					double covered = 0.0D;

					// Walks the run to the segment that contains its half-length point. Example:
					// lengths 2 and 4 give a half of 3; the first segment ends at 2, so the anchor
					// lies 1 into the second, at fraction 0.25. A run of total length zero yields
					// no anchor, because the strict comparison never passes.
					for (int j = runStart; j <= i; ++j) {
						Segment candidate = (Segment) segments.get(j);
						if (covered + candidate.length > 0.5D * runLength) {
							double remaining = 0.5D * runLength - covered;
							double fraction = remaining / candidate.length;
							double x = candidate.startX + (candidate.endX - candidate.startX) * fraction;
							double y = candidate.startY + (candidate.endY - candidate.startY) * fraction;
							double z = candidate.startZ + (candidate.endZ - candidate.startZ) * fraction;
							Point3D anchor = new Point3D(x, y, z);
							double[] lookAt = this.camera.lookAtMatrix(anchor);
							// Entries 0–2 and 4–6 of the look-at matrix turn the segment direction
							// into its x and y as seen from the camera at the anchor, which gives
							// the on-screen angle.
							double screenX = lookAt[0] * candidate.dirX + lookAt[1] * candidate.dirY + lookAt[2] * candidate.dirZ;
							double screenY = lookAt[4] * candidate.dirX + lookAt[5] * candidate.dirY + lookAt[6] * candidate.dirZ;
							// Radians to degrees
							float angle = (float) Math.atan2(screenY, screenX) * 57.29578F;
							// Only mode 2 follows the line. Other modes keep the label's own angle
							// but still take the anchor from the line.
							if (context.style.placementMode != 2) {
								angle = context.label.getPlacement().angle;
							}

							anchors.add(new Placement(anchor, angle));
							break;
						}

						covered += candidate.length;
					}

					runStart = i + 1;
					runLength = 0.0D;
				}
			}
		}

		return anchors;
	}

	// Projects the label's outline to screen space and returns its convex hull, or null if nothing was drawn
	private MapPos[] computeFootprint(Placement placement, LabelContext context) {
		MapPos[] footprint = null;
		double[] lookAt = this.camera.lookAtMatrix(placement.position);
		this.vertexBuffer.clear();
		if (this.pathRenderer.drawPath(context.label, context.style, placement.position, lookAt, placement.angle, this.vertexBuffer, null, null)) {
			MapPos[] points = new MapPos[this.vertexBuffer.size() / 3];

			for (int i = 0; i < this.vertexBuffer.size() / 3; ++i) {
				MatrixUtil.multiplyVector(this.screenCoords, 0, this.view.projectionData, 0, this.vertexBuffer.getData(), i * 3);
				// Clamping w to at least 0.25 keeps the division finite and positive for vertices
				// near or behind the camera.
				if (this.screenCoords[3] < 0.25F) {
					this.screenCoords[3] = 0.25F;
				}

				points[i] = new MapPos(this.screenCoords[0] / this.screenCoords[3], this.screenCoords[1] / this.screenCoords[3]);
			}

			footprint = GeometryUtils.convexHull(points);
		}

		return footprint;
	}

	public void clear() {
		this.spatialIndex.clear();
	}

	public void setView(ViewState view) {
		this.view = view;
		// PathRenderer gets the same view, because footprints are drawn through it.
		this.pathRenderer.setView(view);
	}

	public boolean placeLabel(AbstractLabel label) {
		LabelContext context = new LabelContext(label);
		// A label whose placement carries a null style is rejected.
		if (context.style == null) {
			return false;
		} else {
			for (int index = 0; index < 5; ++index) {
				Placement placement = this.findCandidate(context, index);
				if (placement == null) {
					break;
				}

				MapPos[] footprint = this.computeFootprint(placement, context);
				// A candidate that draws nothing is skipped, and the next index is tried.
				if (footprint != null) {
					context.footprint = footprint;
					Envelope envelope = new Envelope(context.footprint);
					boolean free = true;
					Iterator overlapping = this.spatialIndex.query(envelope).iterator();

					while (overlapping.hasNext()) {
						LabelContext other = (LabelContext) overlapping.next();
						// Any overlap blocks the candidate unless both labels allow overlap.
						if (!context.style.allowOverlap || !other.style.allowOverlap) {
							free = false;
							break;
						}
					}

					if (free) {
						// The winning position and angle are written to the label before its
						// envelope is reserved.
						label.update(placement.position, placement.angle);
						this.spatialIndex.insert(envelope, context);
						return true;
					}
				}
			}

			return false;
		}
	}

	public boolean placeLabelIfFits(AbstractLabel label, boolean requireInside) {
		LabelContext context = new LabelContext(label);
		if (context.style == null) {
			return false;
		} else {
			// Tests only the label's current anchor and angle; no other candidates are tried.
			MapPos[] footprint = this.computeFootprint(new Placement(label.getPlacement().anchor, label.getPlacement().angle), context);
			if (footprint == null) {
				return false;
			} else {
				context.footprint = footprint;
				if (requireInside && !GeometryUtils.isInside(corners, context.footprint)) {
					return false;
				} else {
					Envelope envelope = new Envelope(context.footprint);
					Iterator overlapping = this.spatialIndex.query(envelope).iterator();

					LabelContext other;
					// The loop returns true once no returned label blocks, and it falls through to
					// false at the first label where either side disallows overlap.
					do {
						if (!overlapping.hasNext()) {
							this.spatialIndex.insert(envelope, context);
							return true;
						}

						other = (LabelContext) overlapping.next();
					} while (context.style.allowOverlap && other.style.allowOverlap);

					return false;
				}
			}
		}
	}
}
