package com.renvinor.math;

import com.renvinor.geometry.MapPos;

import java.util.Comparator;
import java.util.List;

// Orders hole rings by their rightmost x, greatest first
class HoleComparator implements Comparator<List<MapPos>> {
	public int compare(List<MapPos> a, List<MapPos> b) {
		return Double.compare(b.get(Triangulator.rightmost(b)).x, a.get(Triangulator.rightmost(a)).x);
	}
}
