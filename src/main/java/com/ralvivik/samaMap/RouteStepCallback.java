/*
 * Receives the result for one leg of a route and keeps that leg's endpoints and index. A ready leg
 * is drawn in blue and reported with those captured coordinates, and multi-route results are
 * ignored.
 */
package com.ralvivik.samaMap;

import android.graphics.Color;
import android.widget.Toast;

import java.util.ArrayList;

class RouteStepCallback implements RouteCalcListener {
    final TransparentMapAdvancePortlet portlet;
    final double startLat;
    final double startLon;
    final double endLat;
    final double endLon;
    final int stepIndex;

    RouteStepCallback(TransparentMapAdvancePortlet portlet, double latFrom, double lonFrom, double latTo, double lonTo, int stepIndex) {
        this.portlet = portlet;
        startLat = latFrom;
        startLon = lonFrom;
        endLat = latTo;
        endLon = lonTo;
        this.stepIndex = stepIndex;
    }

    @Override // com.ralvivik.samaMap.RouteCalcListener
    public void onRouteError() {
        Toast.makeText(portlet.context, "خطا", Toast.LENGTH_LONG).show();
        // In two-point mode any error resets the route. Otherwise only the last leg's error stops
        // the waiting animation, and resetRoute is not called. For example, with 4 route markers
        // only stepIndex 3 stops it.
        if (portlet.routeSelector.mode == MeasureMode.TWO_POINT) {
            portlet.stopWaitingAnimation();
            portlet.resetRoute();
        } else if (stepIndex + 1 == portlet.routeMarkers.size()) {
            portlet.stopWaitingAnimation();
        }
    }

    @Override // com.ralvivik.samaMap.RouteCalcListener
    public void onRouteReady(int routeIndex, ArrayList routePoints, int totalDistance, String fromText, String toText) {
        portlet.pickLayer.addElement(portlet.createRoutePolyline(routePoints, Color.BLUE, totalDistance));
        portlet.updateRouteResult(routeIndex, startLat, startLon, endLat, endLon, fromText, toText, totalDistance);
    }

    @Override // com.ralvivik.samaMap.RouteCalcListener
    public void onMultiRouteReady(ArrayList pointGroups, int totalDistance, ArrayList stepDistances) {
    }
}
