/*
 * Draws the routes found between one fixed start and end. Each point group becomes a polyline in
 * pickLayer, and the first route's result goes to updateRouteResult with the coordinates captured
 * at construction. On error it shows a long toast, stops the waiting animation and resets the
 * route.
 */
package com.ralvivik.samaMap;

import android.graphics.Color;
import android.widget.Toast;

import java.util.ArrayList;

class MultiRouteCallback implements RouteListener {
    final TransparentMapAdvancePortlet portlet;
    final double startLat;
    final double startLon;
    final double endLat;
    final double endLon;

    MultiRouteCallback(TransparentMapAdvancePortlet portlet, double latFrom, double lonFrom, double latTo, double lonTo) {
        this.portlet = portlet;
        startLat = latFrom;
        startLon = lonFrom;
        endLat = latTo;
        endLon = lonTo;
    }

    @Override // com.ralvivik.samaMap.RouteListener
    public void onRouteError() {
        Toast.makeText(portlet.context, "خطا", Toast.LENGTH_LONG).show();
        portlet.stopWaitingAnimation();
        portlet.resetRoute();
    }

    @Override // com.ralvivik.samaMap.RouteListener
    public void onRoutesReady(int routeIndex, ArrayList pointGroups, ArrayList distances, String fromText, String toText) {
        for (int i = 0; i < pointGroups.size(); i++) {
            // first route in blue, alternatives in red
            int color = i == 0 ? Color.BLUE : Color.RED;
            // pointGroups and distances are read by the same index, so distances must hold an
            // Integer for every group.
            portlet.pickLayer.addElement(portlet.createRoutePolyline((ArrayList) pointGroups.get(i), color, ((Integer) distances.get(i)).intValue()));
        }
        // The first route's distance is reported once, after all lines are drawn.
        if (pointGroups.size() > 0)
            portlet.updateRouteResult(routeIndex, startLat, startLon, endLat, endLon, fromText, toText, ((Integer) distances.get(0)).intValue());
    }
}
