/*
 * Mirrors the device's fix into the shared GPS tracker: each location is copied into its latitude
 * and longitude, and null marks it disconnected.
 */
package sama.framework.location;

import android.location.Location;

import sama.framework.gps.GpsTracker;

/**
 * The device's live fix: the tracker follows it (null: no fix).
 */
public class LocationStore {
	private static LocationStore instance;

	public static LocationStore getInstance() {
		if (instance == null)
			instance = new LocationStore();
		return instance;
	}

	public void setLocation(Location location) {
		GpsTracker tracker = GpsTracker.getInstance();
		// A null fix changes only connected; the last coordinates stay as they were.
		tracker.connected = location != null;
		if (location != null) {
			tracker.latitude = location.getLatitude();
			tracker.longitude = location.getLongitude();
		}
	}
}
