/*
 * Produces a flat, top-down 3D space by projecting geographic positions with a 2D target
 * projection, then centring and scaling the result. The shorter side of the target bounds spans 2
 * * scale units, centred on the origin. Altitude is scaled so that a circumference of radius
 * length also spans 2 * scale units. Every surface direction is +Z, subdivision adds no points,
 * and the constant fields are shared with ScreenTransform, which does the same arithmetic without
 * the geographic step.
 */
package com.renvinor.projection3;

import com.renvinor.geometry.Bounds;
import com.renvinor.geometry.MapPos;
import com.renvinor.geometry.MutableMapPos;
import com.renvinor.geometry.MutablePoint3D;
import com.renvinor.geometry.MutableVector3D;
import com.renvinor.geometry.Point3D;
import com.renvinor.geometry.Vector3D;
import com.renvinor.math.MatrixUtil;

import java.util.List;

public class ScreenProjection extends Projection {
	private static final Vector3D UNIT_Z = new Vector3D(0, 0, 1);
	private static final double[] IDENTITY = new double[] { 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f };

	private final CoordinateTransform transform = new ScreenTransform(this);
	private final com.renvinor.projection.Projection target;
	private final double radius;
	private final double scale;
	final double xScale;
	final double yScale;
	final double zScale;
	final double originX;
	final double originY;

	public ScreenProjection(com.renvinor.projection.Projection target, double radius, double scale) {
		this.target = target;
		this.radius = radius;
		this.scale = scale;

		Bounds targetBounds = target.getBounds();
		// With bounds 400 wide and 200 high and scale 1, both factors are 2 / 200 = 0.01, so a
		// point 200 units right of centre lands at x = 2. Using one factor for both axes keeps the
		// aspect ratio.
		this.xScale = yScale = (2 * scale) / Math.min(targetBounds.getWidth(), targetBounds.getHeight());
		// This equals scale / (PI * radius), the same factor that toMatrix applies to the third
		// row.
		this.zScale = (2 * scale) / (2 * radius * Math.PI);
		this.originX = targetBounds.left + (targetBounds.getWidth() / 2);
		this.originY = targetBounds.bottom + (targetBounds.getHeight() / 2);
	}

	@Override
	public double distance(Point3D pos1, Point3D pos2) {
		return new Vector3D(pos1, pos2).length();
	}

	@Override
	public Vector3D toDirection(Point3D pos) {
		// Returns the shared constant itself, so callers must not change it.
		return UNIT_Z;
	}

	public com.renvinor.projection.Projection getTarget() {
		return target;
	}

	@Override
	public CoordinateTransform getTransform(com.renvinor.projection.Projection proj) {
		// For the target projection itself, this returns the cached ScreenTransform, which skips
		// the round trip through longitude and latitude.
		if (proj.equals(target)) {
			return transform;
		}
		return super.getTransform(proj);
	}

	@Override
	public void toLatLon(double x, double y, double z, MutableMapPos latLon) {
		// These steps undo toCartesian in reverse order: divide out the scale, then shift back by
		// the centre of the target bounds.
		x = x / (xScale);
		y = y / (yScale);
		x = originX + x;
		y = originY + y;
		
		// unproject from target coordinates
		target.unprojectInto(x, y, z / zScale, latLon);
	}

	
	@Override
	public void toCartesian(double lon, double lat, double alt, MutablePoint3D pos) {
		
		// first, project into target coordinates
		MutableMapPos latLon = new MutableMapPos();
		// A new holder is allocated for each call, so this method keeps no shared scratch state.
		target.projectInto(lon, lat, alt, latLon);
		
		// then create topdown 2D view
	
		pos.x = ((latLon.x) - originX) * xScale;
		pos.y = ((latLon.y) - originY) * yScale;
		
		pos.z = (latLon.z) * zScale; 
	
		
	}

	@Override
	public void toUnitVector(double x, double y, double z, MutableVector3D vec) {
		
		
		vec.x = UNIT_Z.x;
		vec.y = UNIT_Z.y;
		vec.z = UNIT_Z.z;
	}

	/**
	 * The view is flat, so straight edges need no extra vertices and the input is copied through
	 * unchanged.
	 */
	@Override
	public void subdivideTriangle(Point3D pos1, Point3D pos2, Point3D pos3, List<Point3D> out) {
		// Trivial subdivison
		out.add(pos1);
		out.add(pos2);
		out.add(pos3);
	}

	@Override
	public void subdivideSegment(Point3D pos1, Point3D pos2, List<Point3D> out) {
		out.add(pos1);
		out.add(pos2);
	}

	@Override
	public double[] toMatrix(MapPos pos, boolean includeHeight) {
		MutablePoint3D posC = new MutablePoint3D();
		toCartesian(pos.x, pos.y, pos.z, posC);

		double[] rawMat;
		if (includeHeight) {
			// The clone lets the scaling below write into a private copy rather than into the
			// array that getMatrix returned.
			rawMat = target.getMatrix(pos.x, pos.y, pos.z).clone();
		}
		else {
			rawMat = target.getMatrix(0, 0, 0).clone();
		}

		// Indices 0, 4, 8 and 12 form the first row of a column-major 4x4 matrix, and 1, 5, 9 and
		// 13 form the second. Both are scaled by scale / 180.
		rawMat[0] *= (scale / 180.0);
		rawMat[4] *= (scale / 180.0);
		rawMat[8] *= (scale / 180.0);
		rawMat[12] *= (scale / 180.0);
		rawMat[1] *= (scale / 180.0);
		rawMat[5] *= (scale / 180.0);
		rawMat[9] *= (scale / 180.0);
		rawMat[13] *= (scale / 180.0);
		// The third row takes the same altitude factor as zScale.
		rawMat[2] *= (scale / (Math.PI * radius));
		rawMat[6] *= (scale / (Math.PI * radius));
		rawMat[10] *= (scale / (Math.PI * radius));
		rawMat[14] *= (scale / (Math.PI * radius));

		// Adding the screen position of pos to the translation column places the local frame at
		// that point.
		rawMat[12] += posC.x;
		rawMat[13] += posC.y;
		rawMat[14] += posC.z;
		return rawMat;
	}

	@Override
	public double[] rotationMatrix(Point3D pos1, Point3D pos2, double fraction) {
		// The view is flat, so movement is a plain translation by the given fraction of pos1 to
		// pos2, with no rotation.
		Vector3D direction = new Vector3D(pos1, pos2);
		double[] synthRot = new double[16];
		MatrixUtil.setTranslation(
				synthRot,
				direction.x * fraction,
				direction.y * fraction,
				direction.z * fraction);
		return synthRot;
	}

	@Override
	public double[] lookAtMatrix(Point3D target) {
		// This returns the shared IDENTITY array itself, not a copy, so callers must not write
		// into the result.
		return IDENTITY;
	}

}
