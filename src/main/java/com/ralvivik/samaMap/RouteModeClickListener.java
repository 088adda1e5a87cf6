/*
 * Steps the route tool through its states on each press. OFF goes to READY and route mode, with an
 * icon and hint that depend on the mode; POINTS goes to DONE and recalculates the route; any other
 * state resets to OFF and normal mode.
 */
package com.ralvivik.samaMap;

import android.view.View;
import android.widget.Toast;

class RouteModeClickListener implements View.OnClickListener {
	final TransparentMapAdvancePortlet portlet;

	RouteModeClickListener(TransparentMapAdvancePortlet portlet) {
		this.portlet = portlet;
	}

	@Override
	public void onClick(View v) {
		if (portlet.routeSelector.getState() == MeasureState.OFF) {
			//Off to ready
			portlet.resetRoute();
			portlet.routeSelector.setState(MeasureState.READY);
			portlet.setPortletState(MapMode.ROUTE);
			if (portlet.routeSelector.mode == MeasureMode.TWO_POINT) {
				portlet.setRouteButtonIcon(R.drawable.map_route_point_1);
				Toast.makeText(portlet, R.string.message_first_point, Toast.LENGTH_SHORT).show();
			} else if (portlet.routeSelector.mode == MeasureMode.MULTI_POINT) {
				portlet.setRouteButtonIcon(R.drawable.map_route_points);
				Toast.makeText(portlet, R.string.message_points, Toast.LENGTH_LONG).show();
			}
		} else if (portlet.routeSelector.getState() == MeasureState.POINTS) {
			//Points to done
			if (portlet.routeMarkers.size() == 1) {
				//Special code for 2point mode
				portlet.routeSelector.setState(MeasureState.DONE);
				// With one marker, DONE is set and onClick runs again, landing in the last branch,
				// so the press turns the tool off without calculating a route.
				onClick(v);
			} else {
				// The provider returns to DEFAULT before the recalculation.
				portlet.routeSelector.provider = MapProvider.DEFAULT;
				portlet.setRouteButtonIcon(R.drawable.map_route_off);
				portlet.routeSelector.setState(MeasureState.DONE);
				portlet.recalculateRoute();
			}
		} else if (portlet.routeSelector.getState() != MeasureState.OFF) {
			//Ready or Done To off
			portlet.routeSelector.provider = MapProvider.DEFAULT;
			portlet.resetRoute();
			portlet.setRouteButtonIcon(R.drawable.map_route_ready);
			portlet.routeSelector.setState(MeasureState.OFF);
			portlet.setPortletState(MapMode.NORMAL);
		}
	}
}
