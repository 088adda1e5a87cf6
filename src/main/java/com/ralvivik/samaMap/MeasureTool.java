package com.ralvivik.samaMap;

import com.ralvivik.samaMap.listener.PickClickListener;
import com.renvinor.geometry.MapPos;

/**
 * Picks route points from map clicks. The first click sets the start; in TWO_POINT mode the
 * second sets the end and asks for the route, in MULTI_POINT mode each further click adds a
 * waypoint (the route button finishes). Route points are (latitude, longitude).
 */
public class MeasureTool implements DefaultMapListener {
	public MeasureMode mode = MeasureMode.TWO_POINT;
	public MapProvider provider = MapProvider.DEFAULT;
	private final TransparentMapAdvancePortlet portlet;
	private MeasureState state = MeasureState.OFF;

	public MeasureTool(TransparentMapAdvancePortlet portlet) {
		this.portlet = portlet;
	}

	public MeasureState getState() {
		return state;
	}

	public void setState(MeasureState state) {
		this.state = state;
	}

	public void reset() {
		state = MeasureState.OFF;
	}

	@Override
	public void onMapClick(PickClickListener target, double x, double y) {
		MapPos pos = new MapPos(x, y);
		MapPos wgs = portlet.mapView.getLayers().getProjection().unproject(x, y);
		MapPos routePoint = new MapPos(wgs.y, wgs.x);
		if (state == MeasureState.READY) {
			target.setStartPoint(pos);
			target.addRoutePoint(routePoint);
			state = MeasureState.POINTS;
		} else if (state == MeasureState.POINTS && mode == MeasureMode.TWO_POINT) {
			target.setEndPoint(pos);
			target.addRoutePoint(routePoint);
			state = MeasureState.DONE;
			target.recalculateRoute();
		} else if (state == MeasureState.POINTS) {
			target.addWaypoint(pos);
			target.addRoutePoint(routePoint);
		}
	}
}
