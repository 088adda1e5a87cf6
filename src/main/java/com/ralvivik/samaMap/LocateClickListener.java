package com.ralvivik.samaMap;

import android.view.View;
import android.widget.Toast;

import sama.framework.location.LocationTracker;

class LocateClickListener implements View.OnClickListener {
	final TransparentMapAdvancePortlet portlet;

	LocateClickListener(TransparentMapAdvancePortlet portlet) {
		this.portlet = portlet;
	}

	@Override
	public void onClick(View v) {
		portlet.registerLocationListener();

		// When routing is on and android.d_2.a(false) returns false, this calls
		// android.d_2.a(true) and turns routing off instead of locating.
		if (portlet.routingEnabled && !(android.d_2.a(false))) {
			android.d_2.a(true);
			portlet.routingEnabled = false;
		} else {
			portlet.origin = new com.renvinor.b.i(LocationTracker.getInstance().latitude, LocationTracker.getInstance().longitude);
			// Focuses only with a fix and a point inside the map bounds; otherwise a short toast
			// is shown.
			if (LocationTracker.getInstance().hasFix && portlet.origin != null && portlet.isPointInBounds(LocationTracker.getInstance().latitude, LocationTracker.getInstance().longitude)) {
				// focusPoint takes longitude first, then latitude.
				portlet.focusPoint(LocationTracker.getInstance().longitude, LocationTracker.getInstance().latitude, false);
			} else {
				Toast.makeText(portlet, "موقعیت شما پیدا نشد", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
