/*
 * Handles routing results for the page's current route. A single route is drawn in blue and
 * reported with the portlet's start and end coordinates. A multi-stop result is drawn as one
 * polyline, and its step distances go to updateRouteSteps together with routeList. Errors show a
 * toast, stop the waiting animation and reset the route.
 */
package com.ralvivik.samaMap;

import android.graphics.Color;
import android.widget.Toast;

import java.util.ArrayList;

class RouteCallback implements RouteCalcListener {
    final TransparentMapAdvancePortlet portlet;
    final ArrayList routeList;

    RouteCallback(TransparentMapAdvancePortlet portlet, ArrayList routeList) {
        this.portlet = portlet;
        this.routeList = routeList;
    }

    @Override // com.ralvivik.samaMap.RouteCalcListener
    public void onRouteError() {
        Toast.makeText(portlet.context, "خطا", Toast.LENGTH_LONG).show();
        portlet.stopWaitingAnimation();
        portlet.resetRoute();
    }

    @Override // com.ralvivik.samaMap.RouteCalcListener
    public void onRouteReady(int stepIndex, ArrayList routePoints, int totalDistance, String fromText, String toText) {
        portlet.pickLayer.addElement(portlet.createRoutePolyline(routePoints, Color.BLUE, totalDistance));
        // The coordinates are read from the portlet when the result arrives, not captured when the
        // request began.
        portlet.updateRouteResult(stepIndex, portlet.startX, portlet.startY, portlet.endX, portlet.endY, fromText, toText, totalDistance);
    }

    @Override // com.ralvivik.samaMap.RouteCalcListener
    public void onMultiRouteReady(ArrayList pointGroups, int totalDistance, ArrayList stepDistances) {
        portlet.pickLayer.addElement(portlet.createRoutePolyline(pointGroups, Color.BLUE, totalDistance));
        portlet.updateRouteSteps(routeList, stepDistances, totalDistance);
    }
}
