package com.renvinor.math;

import com.renvinor.geometry.MapPos;
import com.renvinor.geometry.Point3D;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 2D polygon helpers and point transforms.
 */
public class GeometryUtils {
	private static double cross(MapPos o, MapPos a, MapPos b) {
		return (a.x - o.x) * (b.y - o.y) - (a.y - o.y) * (b.x - o.x);
	}

	/**
	 * Convex hull of the points, counter-clockwise.
	 */
	public static MapPos[] convexHull(MapPos[] points) {
		MapPos[] sorted = points.clone();
		Arrays.sort(sorted, new MapPosComparator());
		if (sorted.length < 3) {
			return sorted;
		}
		MapPos[] hull = new MapPos[sorted.length * 2];
		int k = 0;
		for (int i = 0; i < sorted.length; i++) {
			while (k >= 2 && cross(hull[k - 2], hull[k - 1], sorted[i]) <= 0) {
				k--;
			}
			hull[k++] = sorted[i];
		}
		for (int i = sorted.length - 2, lower = k + 1; i >= 0; i--) {
			while (k >= lower && cross(hull[k - 2], hull[k - 1], sorted[i]) <= 0) {
				k--;
			}
			hull[k++] = sorted[i];
		}
		return Arrays.copyOf(hull, k - 1);
	}

	/**
	 * Splits each edge of the closed polygon into pieces no longer than
	 * maxLength and returns the transformed points; a point closer than epsilon
	 * to the one before it is left out.
	 */
	public static MapPos[] subdivide(MapPos[] polygon, PointTransform transform, double maxLength, double epsilon) {
		List<MapPos> result = new ArrayList<MapPos>();
		MapPos last = null;
		for (int i = 0; i < polygon.length; i++) {
			MapPos a = polygon[i];
			MapPos b = polygon[(i + 1) % polygon.length];
			double length = Math.sqrt((b.x - a.x) * (b.x - a.x) + (b.y - a.y) * (b.y - a.y));
			int steps = Math.max(1, (int) Math.ceil(length / maxLength));
			for (int s = 0; s < steps; s++) {
				double t = (double) s / steps;
				MapPos p = new MapPos(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t);
				if (last == null || Math.abs(p.x - last.x) > epsilon || Math.abs(p.y - last.y) > epsilon) {
					result.add(transform.transform(p));
					last = p;
				}
			}
		}
		return result.toArray(new MapPos[result.size()]);
	}

	/**
	 * The point transformed by the 4x4 column-major matrix.
	 */
	public static Point3D transformPoint(Point3D p, double[] m) {
		return new Point3D(m[0] * p.x + m[4] * p.y + m[8] * p.z + m[12],
				m[1] * p.x + m[5] * p.y + m[9] * p.z + m[13],
				m[2] * p.x + m[6] * p.y + m[10] * p.z + m[14]);
	}

	public static Point3D step(Point3D p, double[] m) {
		return transformPoint(p, m);
	}

	/**
	 * Whether every point of polygon lies inside the polygon outer.
	 */
	public static boolean isInside(MapPos[] outer, MapPos[] polygon) {
		for (MapPos p : polygon) {
			boolean inside = false;
			for (int i = 0, j = outer.length - 1; i < outer.length; j = i++) {
				if ((outer[i].y > p.y) != (outer[j].y > p.y)
						&& p.x < (outer[j].x - outer[i].x) * (p.y - outer[i].y) / (outer[j].y - outer[i].y) + outer[i].x) {
					inside = !inside;
				}
			}
			if (!inside) {
				return false;
			}
		}
		return true;
	}
}
