package com.renvinor.math;

import com.renvinor.geometry.MapPos;

import java.util.Comparator;

// Orders positions by x, then by y
class MapPosComparator implements Comparator<MapPos> {
	public int compare(MapPos a, MapPos b) {
		return a.x != b.x ? Double.compare(a.x, b.x) : Double.compare(a.y, b.y);
	}
}
