package com.ralvivik.samaMap.listener;

import com.renvinor.geometry.MapPos;

/**
 * Takes the route points picked on the map: marker positions in the map projection, route points
 * as (latitude, longitude).
 */
public interface PickClickListener {
	void setStartPoint(MapPos mercatorPos);

	void addWaypoint(MapPos mercatorPos);

	void setEndPoint(MapPos mercatorPos);

	void addRoutePoint(MapPos latLonPos);

	void recalculateRoute();
}
