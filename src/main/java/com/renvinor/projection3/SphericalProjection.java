/*
 * Maps longitude, latitude and altitude onto a sphere centred at the origin, where the
 * zero-altitude surface has radius scale. The Z axis points to the north pole and longitude 0 lies
 * on +X. Distances are arc lengths on that sphere. Triangles and segments are split recursively
 * until each edge spans less than 5 degrees. Matrix methods build a local east-north-up frame, an
 * axis-angle interpolation between two points, and a frame facing a target.
 */
package com.renvinor.projection3;

import com.renvinor.geometry.MapPos;
import com.renvinor.geometry.MutableMapPos;
import com.renvinor.geometry.MutablePoint3D;
import com.renvinor.geometry.MutableVector3D;
import com.renvinor.geometry.Point3D;
import com.renvinor.geometry.Vector3D;
import com.renvinor.math.MathUtils;
import com.renvinor.math.MatrixUtil;

import java.util.List;

public class SphericalProjection extends Projection {
	private final double radius;
	private final double unitScale;

	public SphericalProjection(double radius, double scale) {
		this.radius = radius;
		// Multiplying world units by this factor maps the surface radius to scale. With radius
		// 6378137 and scale 1, a point on the surface lies at distance 1 from the origin.
		this.unitScale = scale / radius;
	}

	@Override
	public double distance(Point3D pos1, Point3D pos2) {
		Vector3D a, b;
		a = new Vector3D(pos1.x, pos1.y, pos1.z).normalize();
		b = new Vector3D(pos2.x, pos2.y, pos2.z).normalize();
		// The clamp keeps acos defined when rounding pushes the dot product slightly past 1 or -1.
		// Two orthogonal directions give PI / 2 * scale.
		return Math.acos(MathUtils.clamp(a.x * b.x + a.y * b.y + a.z * b.z, -1, 1)) * radius * unitScale;
	}



	@Override
	public void toLatLon(double x, double y, double z, MutableMapPos latLon) {
		// The vector length is never below any single component's magnitude, so this maximum is
		// the length itself.
		double scale = Math.max(Math.abs(x), 
				          Math.max(Math.abs(y), 
				        		  Math.max(Math.abs(z), Math.sqrt(x * x + y * y + z * z))));
		double sineLat = z / scale;
		double latRad = Math.asin(sineLat);
		double cosLat = Math.cos(latRad);
		
		// Dividing both atan2 arguments by the same positive factor leaves the angle unchanged.
		// For (0, 1, 0) this gives 90 degrees.
		double lonDeg = Math.atan2(y / scale / cosLat, x / scale / cosLat) * (180.0 / Math.PI);

		double latDeg = latRad * (180.0 / Math.PI);
		// This is the inverse of the scaledRadius step in toCartesian. A point at distance scale
		// gives altitude 0.
		double alt = scale / unitScale - radius;

		latLon.x = lonDeg;
		latLon.y = latDeg;
		latLon.z = alt;
	}

	@Override
	public void toCartesian(double lonDeg, double latDeg, double alt, MutablePoint3D pos) {

		
		double lon = Math.PI / 180.0 * lonDeg;
		double lat = Math.PI / 180.0 * latDeg;
		// For longitude 90, latitude 0 and altitude 0, this gives (0, scale, 0).
		double scaledRadius = (radius + alt) * unitScale;
		
		pos.x = scaledRadius * Math.cos(lat) * Math.cos(lon);
		pos.y = scaledRadius * Math.cos(lat) * Math.sin(lon);
		pos.z = scaledRadius * Math.sin(lat);
	}

	@Override
	public void toUnitVector(double x, double y, double z, MutableVector3D vec) {
	
		double length = Math.sqrt(x * x + y * y + z * z);
		vec.x = ((x  / length));
		vec.y = ((y  / length));
		vec.z = ((z  / length));
	}

	
	
	@Override
	public void subdivideTriangle(Point3D pos1,
			Point3D pos2, Point3D pos3,
			List<Point3D> out) {
		double dist1 = distance(pos1, pos2);
		double dist2 = distance(pos2, pos3);
		double dist3 = distance(pos3, pos1);
		double maxDist = Math.max(dist1, Math.max(dist2, dist3));
		double scaledRadius = radius * unitScale;
		// The right-hand side is the arc length of 5 degrees on the scaled sphere. Any edge at
		// least that long triggers a split.
		if (maxDist < 5 * scaledRadius * Math.PI / 180) {
			out.add(pos1);
			out.add(pos2);
			out.add(pos3);
		} else {
			Point3D tmp;
			// Both rotations are cyclic, which preserves winding order, and they place the longest
			// edge between pos1 and pos2. For example, if dist2 (pos2 to pos3) is the longest, the
			// order becomes pos2, pos3, pos1.
			if (dist2 > dist1 && dist2 > dist3) {
				tmp = pos1;
				pos1 = pos2;
				pos2 = pos3;
				pos3 = tmp;
			} else if (dist3 > dist1 && dist3 > dist2) {
				tmp = pos2;
				pos2 = pos1;
				pos1 = pos3;
				pos3 = tmp;
			}
			// The normalised sum of the endpoints points at the great-circle midpoint. Scaling it
			// to scaledRadius puts the new vertex on the zero-altitude surface. Opposite endpoints
			// sum to zero and yield no output.
			Vector3D endpointSum = new Vector3D(pos1.x + pos2.x, pos1.y + pos2.y, pos1.z + pos2.z);
			if (endpointSum.length() != 0) {
				double scale = scaledRadius / endpointSum.length();
				Point3D posHalf = new Point3D(endpointSum.x * scale, endpointSum.y * scale, endpointSum.z * scale);
				// The two halves share pos3 and posHalf. Recursion continues until every piece
				// passes the 5-degree test.
				subdivideTriangle(pos1, posHalf, pos3, out);
				subdivideTriangle(posHalf, pos2, pos3, out);
			}
		}
	}

	@Override
	public void subdivideSegment(Point3D pos1, Point3D pos2, List<Point3D> out) {
		double dist = distance(pos1, pos2);
		double scaledRadius = radius * unitScale;
		if (dist < 5 * scaledRadius * Math.PI / 180) {
			out.add(pos1);
			out.add(pos2);
		} else {
			Vector3D endpointSum = new Vector3D(pos1.x + pos2.x, pos1.y + pos2.y, pos1.z + pos2.z);

			if (endpointSum.length() != 0) {
				double scale = scaledRadius / endpointSum.length();
				Point3D posHalf = new Point3D(endpointSum.x * scale, endpointSum.y * scale, endpointSum.z * scale);

				subdivideSegment(pos1, posHalf, out);
				// This drops the copy of posHalf that ends the first half, because the second half
				// starts with it. A 12-degree segment splits into four 3-degree pieces and emits 5
				// points.
				out.remove(out.size() - 1);
				subdivideSegment(posHalf, pos2, out);
			}
		}
	}

	@Override
	public double[] toMatrix(MapPos pos, boolean includeHeight) {
		double lon = pos.x * (Math.PI / 180.0);
		double lat = pos.y * (Math.PI / 180.0);

		double coslat = Math.cos(lat);
		double sinlat = Math.sin(lat);
		double coslon = Math.cos(lon);
		double sinlon = Math.sin(lon);

		MutablePoint3D position = new MutablePoint3D();
		toCartesian(pos.x, pos.y, pos.z, position);

		// so we have up the z-axis and x we want on the east direction
		double[] e1, e2, e3; // "local" axes
		// Here e1 points east, e2 points north and e3 points up, the outward radial direction. The
		// east vector has length coslat, which the normalisation below removes.
		e1 = new double[] { -sinlon * coslat, coslon * coslat, 0 };
		e2 = new double[] { -coslon * sinlat, -sinlon * sinlat, coslat };
		e3 = new double[] { coslon * coslat, sinlon * coslat, sinlat };

		// normalize the axes and scale them by 1 / (4 * PI)
		double scale = 1.0 / (4 * Math.PI);
		// Each axis is normalised to unit length, then every column is scaled by 1 / (4 * PI).
		double e1Scale = scale / Math.sqrt(e1[0] * e1[0] + e1[1] * e1[1] + e1[2] * e1[2]);
		double e2Scale = scale / Math.sqrt(e2[0] * e2[0] + e2[1] * e2[1] + e2[2] * e2[2]);
		double e3Scale = scale / Math.sqrt(e3[0] * e3[0] + e3[1] * e3[1] + e3[2] * e3[2]);

		double[] out = new double[16];
		out[0] = e1[0] * e1Scale;
		out[1] = e1[1] * e1Scale;
		out[2] = e1[2] * e1Scale;
		out[4] = e2[0] * e2Scale;
		out[5] = e2[1] * e2Scale;
		out[6] = e2[2] * e2Scale;
		out[8] = e3[0] * e3Scale;
		out[9] = e3[1] * e3Scale;
		out[10] = e3[2] * e3Scale;

		// Columns 0 to 2 hold the axes and column 3 holds the translation, in column-major layout.
		// Elements 3, 7 and 11 stay zero, and element 15 is set to 1.
		out[12] = position.x;
		out[13] = position.y;
		out[14] = position.z;

		out[15] = 1;
		return out;
	}

	@Override
	public double[] rotationMatrix(Point3D pos1, Point3D pos2, double fraction) {
		double[] synthRot;

		Vector3D p1N = new Vector3D(pos1.x, pos1.y, pos1.z).normalize();

		Vector3D p2N = new Vector3D(pos2.x, pos2.y, pos2.z).normalize();

		Vector3D rotAxis = Vector3D.cross(p1N, p2N);
		// Nearly parallel directions have no usable rotation axis, so the method falls back to a
		// linear translation by the given fraction.
		if (rotAxis.length() < 1e-6) {
			synthRot = new double[16];
			MatrixUtil.setTranslation(
					synthRot,
					(pos2.x - pos1.x) * fraction,
					(pos2.y - pos1.y) * fraction,
					(pos2.z - pos1.z) * fraction);
		} else {
			rotAxis = rotAxis.normalize();
			double rotAngle = Math.acos(MathUtils.clamp(p1N.x * p2N.x + p1N.y * p2N.y + p1N.z * p2N.z, -1f, 1f));

			synthRot = new double[16];
			double cosa = Math.cos(rotAngle * fraction);
			double sina = Math.sin(rotAngle * fraction);

			// This is the axis-angle rotation matrix for rotAngle * fraction about the unit axis,
			// stored column-major. A fraction of 0 gives the identity and a fraction of 1 turns
			// the direction of pos1 onto that of pos2.
			synthRot[0] = rotAxis.x * rotAxis.x + (1 - rotAxis.x * rotAxis.x) * cosa;
			synthRot[1] = rotAxis.x * rotAxis.y * (1 - cosa) + (rotAxis.z * sina);
			synthRot[2] = rotAxis.x * rotAxis.z * (1 - cosa) - (rotAxis.y * sina);
			synthRot[4] = rotAxis.x * rotAxis.y * (1 - cosa) - (rotAxis.z * sina);
			synthRot[5] = rotAxis.y * rotAxis.y + (1 - rotAxis.y * rotAxis.y) * cosa;
			synthRot[6] = rotAxis.y * rotAxis.z * (1 - cosa) + (rotAxis.x * sina);
			synthRot[8] = rotAxis.z * rotAxis.x * (1 - cosa) + (rotAxis.y * sina);
			synthRot[9] = rotAxis.y * rotAxis.z * (1 - cosa) - (rotAxis.x * sina);
			synthRot[10] = rotAxis.z * rotAxis.z + (1 - rotAxis.z * rotAxis.z) * cosa;
			synthRot[15] = 1;

			// The length ratio lets the matrix also grow or shrink the radius as the fraction
			// advances. The loop scales indices 0 to 11, which changes the 3x3 rotation part,
			// because elements 3, 7 and 11 are zero.
			double initialScale = new Vector3D(pos1.x, pos1.y, pos1.z).length();
			double finalScale = new Vector3D(pos2.x, pos2.y, pos2.z).length();
			double scaleFactor = MathUtils.scaleFactor(1.0, finalScale / initialScale, fraction);
			for(int i = 0; i < 12; i++) {
				synthRot[i] *= scaleFactor;
			}
		}

		return synthRot;
	}

	@Override
	public double[] lookAtMatrix(Point3D target) {
		// Despite its name, planLen holds the reciprocal of the target's length in the XY plane.
		final double planLen = 1.0 / Math.sqrt(target.x * target.x + target.y * target.y);
		final double invTargetLen = 1.0 / Math.sqrt(target.x * target.x + target.y * target.y + target.z * target.z);
		final double invTargetLen2 = invTargetLen * planLen;

		double[] rot = new double[16];
		// The first column is the horizontal tangent (-y, x, 0) normalised. The second column is
		// the component of +Z perpendicular to the target. The third column is the unit vector
		// toward the target.
		rot[0] = -target.y * planLen;
		rot[1] = target.x * planLen;
		rot[2] = 0 * planLen;
		rot[4] = -target.x * target.z * invTargetLen2;
		rot[5] = -target.y * target.z * invTargetLen2;
		rot[6] = (target.x * target.x + target.y * target.y) * invTargetLen2;
		rot[8] = target.x * invTargetLen;
		rot[9] = target.y * invTargetLen;
		rot[10] = target.z * invTargetLen;
		rot[15] = 1;
		return rot;
	}

}
