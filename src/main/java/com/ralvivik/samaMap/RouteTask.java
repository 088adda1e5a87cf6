/*
 * Computes one route between two coordinates with the portlet's GraphHopper on a background thread
 * and times it. Back on the UI thread it logs the result and builds a line between the start and
 * end markers. If a line results, it is added to pickLayer and the distance is reported; otherwise
 * an error toast shows and the route is reset. offlineMode is cleared in both cases.
 */
package com.ralvivik.samaMap;

import android.os.AsyncTask;
import android.widget.Toast;

import com.graphhopper.GHRequest;
import com.graphhopper.GHResponse;
import com.graphhopper.util.StopWatch;

class RouteTask extends AsyncTask<Void, Void, GHResponse> {
    final TransparentMapAdvancePortlet portlet;
    final double startLat;
    final double startLon;
    final double endLat;
    final double endLon;
    /**
     * Written by the background step and read when the result is logged.
     */
    private float durationSeconds;
    final int index;

    RouteTask(TransparentMapAdvancePortlet portlet, double latFrom, double lonFrom, double latTo, double lonTo, int routeIndex) {
        this.portlet = portlet;
        startLat = latFrom;
        startLon = lonFrom;
        endLat = latTo;
        endLon = lonTo;
        index = routeIndex;
    }

    protected GHResponse routeInBackground(Void... params) {
        StopWatch sw = new StopWatch().start();
        // Needs portlet.graphHopper to be set, which GraphLoadTask does on a successful load.
        GHRequest req = new GHRequest(startLat, startLon, endLat, endLon).setAlgorithm("dijkstrabi");
        GHResponse fetch = portlet.graphHopper.route(req);
        this.durationSeconds = sw.stop().getSeconds();
        return fetch;
    }

    protected void onRouteResult(GHResponse route) {
        com.renvinor.log.DebugLog.debug("از:" + startLat + "," + startLon + " تا:" + endLat + "," + endLon + " مسیر با مسافت:" + (route.getDistance() / 1000.0d) + ", nodes:" + route.getPoints().getSize() + ", زمان:" + this.durationSeconds + " " + route.getDebugInfo());
        // Longitude comes first, with two decimals: latitude 35.6892 and longitude 51.389 give
        // "51.39,35.69".
        String fromText = String.format("%.02f,%.02f", startLon, startLat);
        String toText = String.format("%.02f,%.02f", endLon, endLat);
        com.renvinor.element.Line polyline = portlet.buildRouteLine(portlet.startMarker.getPosition(), portlet.endMarker.getPosition(), route);
        if (polyline != null) {
            portlet.pickLayer.addElement(polyline);
            // The distance is truncated to whole units, so 2350.8 becomes 2350.
            portlet.updateRouteResult(index, startLat, startLon, endLat, endLon, fromText, toText, (int) route.getDistance());
        } else {
            Toast.makeText(portlet.context, "خطا", Toast.LENGTH_LONG).show();
            portlet.stopWaitingAnimation();
            portlet.resetRoute();
        }
        portlet.offlineMode = false;
    }

    @Override // android.os.AsyncTask
    protected GHResponse doInBackground(Void[] voids) {
        return routeInBackground(voids);
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(GHResponse gHResponse) {
        onRouteResult(gHResponse);
    }
}
