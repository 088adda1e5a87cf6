package com.ralvivik.samaMap;

import android.location.Location;

import com.renvinor.projection.Projection;

/**
 * The current-location mark kept beside the my-place marker: the last fix and whether it shows.
 * Nothing draws it.
 */
public class LocationMarker {
	private Location location;
	private boolean visible;

	public void updateLocation(Projection projection, Location location) {
		this.location = location;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
