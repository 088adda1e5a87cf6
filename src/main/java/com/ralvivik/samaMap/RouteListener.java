/*
 * Receives a main route plus alternates as parallel point and distance lists, or an error.
 */
package com.ralvivik.samaMap;

import java.util.ArrayList;

public interface RouteListener {
	void onRoutesReady(int originHash, ArrayList<ArrayList> points, ArrayList<Integer> totalDistances, String startAddress, String endAddress);
	void onRouteError();
}
