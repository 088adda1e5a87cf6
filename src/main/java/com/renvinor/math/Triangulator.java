/*
 * Triangulates a polygon with holes by ear clipping. triangulate orients the outline
 * counter-clockwise and each hole of three or more points clockwise. It then splices every hole
 * into the outline through a bridge edge, so that one ring remains, and clipEars cuts off ears
 * until three points remain.
 */
package com.renvinor.math;

import com.renvinor.geometry.MapPos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Ear-clipping triangulation of a simple polygon with holes. The holes are
 * joined to the outline by bridge edges first.
 */
public class Triangulator {
	/**
	 * Triangles covering the polygon, as a flat list: every three positions are
	 * one counter-clockwise triangle.
	 */
	public static List<MapPos> triangulate(List<MapPos> outer, List<List<MapPos>> holes) {
		List<MapPos> polygon = oriented(outer, true);
		if (holes != null) {
			List<List<MapPos>> sorted = new ArrayList<List<MapPos>>();
			for (List<MapPos> hole : holes) {
				if (hole.size() >= 3) {
					sorted.add(oriented(hole, false));
				}
			}
			// Holes are joined from the rightmost in, so later bridges see earlier ones.
			Collections.sort(sorted, new HoleComparator());
			for (List<MapPos> hole : sorted) {
				polygon = bridge(polygon, hole);
			}
		}
		return clipEars(polygon);
	}

	private static double area(List<MapPos> ring) {
		double a = 0;
		// Shoelace sum over each edge from j to i, with j trailing i. The unit square
		// (0,0),(1,0),(1,1),(0,1) gives +1, so counter-clockwise rings are positive.
		for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
			a += (ring.get(j).x - ring.get(i).x) * (ring.get(j).y + ring.get(i).y);
		}
		return a / 2;
	}

	private static List<MapPos> oriented(List<MapPos> ring, boolean counterClockwise) {
		List<MapPos> result = new ArrayList<MapPos>(ring);
		// A closing point equal to the first is dropped, so no edge has zero length.
		if (result.size() > 1 && result.get(0).equals(result.get(result.size() - 1))) {
			result.remove(result.size() - 1);
		}
		if ((area(result) > 0) != counterClockwise) {
			Collections.reverse(result);
		}
		return result;
	}

	static int rightmost(List<MapPos> ring) {
		int best = 0;
		for (int i = 1; i < ring.size(); i++) {
			if (ring.get(i).x > ring.get(best).x) {
				best = i;
			}
		}
		return best;
	}

	private static double cross(MapPos o, MapPos a, MapPos b) {
		return (a.x - o.x) * (b.y - o.y) - (a.y - o.y) * (b.x - o.x);
	}

	private static boolean segmentsCross(MapPos a, MapPos b, MapPos c, MapPos d) {
		if (a.equals(c) || a.equals(d) || b.equals(c) || b.equals(d)) {
			return false;
		}
		// Counts only proper crossings, where each segment's ends lie strictly on opposite sides
		// of the other; shared endpoints and touching cases do not count.
		return cross(a, b, c) * cross(a, b, d) < 0 && cross(c, d, a) * cross(c, d, b) < 0;
	}

	/**
	 * Joins the hole to the polygon through its rightmost vertex and the nearest
	 * polygon vertex it can see.
	 */
	private static List<MapPos> bridge(List<MapPos> polygon, List<MapPos> hole) {
		int m = rightmost(hole);
		MapPos hp = hole.get(m);
		int best = -1;
		double bestDist = Double.MAX_VALUE;
		for (int i = 0; i < polygon.size(); i++) {
			MapPos p = polygon.get(i);
			double dist = (p.x - hp.x) * (p.x - hp.x) + (p.y - hp.y) * (p.y - hp.y);
			// Vertices no nearer than the best visible one so far are skipped, so best ends as the
			// nearest vertex whose segment to hp crosses no edge.
			if (dist >= bestDist) {
				continue;
			}
			boolean visible = true;
			for (int j = 0; j < polygon.size() && visible; j++) {
				visible = !segmentsCross(hp, p, polygon.get(j), polygon.get((j + 1) % polygon.size()));
			}
			for (int j = 0; j < hole.size() && visible; j++) {
				visible = !segmentsCross(hp, p, hole.get(j), hole.get((j + 1) % hole.size()));
			}
			if (visible) {
				best = i;
				bestDist = dist;
			}
		}
		List<MapPos> result = new ArrayList<MapPos>(polygon.size() + hole.size() + 2);
		// The ring runs through the polygon up to the bridge vertex, then around the hole from hp
		// back to hp, then from the bridge vertex again to the end. For example, a polygon of 4, a
		// hole of 3 and best 1 give 2+4+3 = 9 points.
		result.addAll(polygon.subList(0, best + 1));
		for (int k = 0; k <= hole.size(); k++) {
			result.add(hole.get((m + k) % hole.size()));
		}
		result.addAll(polygon.subList(best, polygon.size()));
		return result;
	}

	private static boolean inTriangle(MapPos p, MapPos a, MapPos b, MapPos c) {
		return cross(a, b, p) >= 0 && cross(b, c, p) >= 0 && cross(c, a, p) >= 0;
	}

	private static List<MapPos> clipEars(List<MapPos> polygon) {
		List<MapPos> result = new ArrayList<MapPos>();
		List<MapPos> rest = new ArrayList<MapPos>(polygon);
		// guard caps the loop at n squared steps, so a ring where no ear is found stops, keeping
		// the triangles found so far.
		int guard = rest.size() * rest.size();
		int i = 0;
		while (rest.size() > 3 && guard-- > 0) {
			int n = rest.size();
			MapPos a = rest.get((i + n - 1) % n), b = rest.get(i % n), c = rest.get((i + 1) % n);
			// b is an ear when a, b, c turn left and no other point lies in or on the triangle;
			// points equal to a corner are skipped, which lets duplicated bridge vertices pass.
			boolean ear = cross(a, b, c) > 0;
			for (int j = 0; j < n && ear; j++) {
				MapPos p = rest.get(j);
				if (!p.equals(a) && !p.equals(b) && !p.equals(c) && inTriangle(p, a, b, c)) {
					ear = false;
				}
			}
			if (ear) {
				result.add(a);
				result.add(b);
				result.add(c);
				rest.remove(i % n);
			} else {
				i++;
			}
		}
		if (rest.size() == 3 && cross(rest.get(0), rest.get(1), rest.get(2)) > 0) {
			result.addAll(rest);
		}
		return result;
	}
}
