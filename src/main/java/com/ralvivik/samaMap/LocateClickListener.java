/*
 * Handles the locate button: it registers the portlet's location listener, then either opens the
 * GPS prompt or moves the map to the current GPS position.
 */
package com.ralvivik.samaMap;

import android.view.View;
import android.widget.Toast;

import sama.framework.gps.GpsTracker;

class LocateClickListener implements View.OnClickListener {
	final TransparentMapAdvancePortlet portlet;

	LocateClickListener(TransparentMapAdvancePortlet portlet) {
		this.portlet = portlet;
	}

	@Override
	public void onClick(View v) {
		portlet.registerLocationListener();

		// On the first press with the GPS off, the location settings open instead of locating.
		if (portlet.gpsPromptPending && !(android.GpsChecker.isGpsOn(false))) {
			android.GpsChecker.isGpsOn(true);
			portlet.gpsPromptPending = false;
		} else {
			portlet.origin = new com.renvinor.geometry.MapPos(GpsTracker.getInstance().latitude, GpsTracker.getInstance().longitude);
			// origin is updated either way. Focusing needs a connected tracker and a position
			// inside the portlet's bounds; otherwise a short toast says the location was not
			// found.
			if (GpsTracker.getInstance().connected && portlet.origin != null && portlet.isPointInBounds(GpsTracker.getInstance().latitude, GpsTracker.getInstance().longitude)) {
				portlet.focusPoint(GpsTracker.getInstance().latitude, GpsTracker.getInstance().longitude, false);
			} else {
				Toast.makeText(portlet, "موقعیت شما پیدا نشد", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
