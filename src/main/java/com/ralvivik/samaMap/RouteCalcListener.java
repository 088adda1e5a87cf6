/*
 * Receives the outcome of a single or multi-waypoint route request, with distances in whole
 * metres.
 */
package com.ralvivik.samaMap;

import java.util.ArrayList;

public interface RouteCalcListener {
	void onRouteReady(int originHash, ArrayList points, int totalDistance, String startAddress, String endAddress);
	void onMultiRouteReady(ArrayList points, int totalDistance, ArrayList<String> waypointNames);
	void onRouteError();
}
