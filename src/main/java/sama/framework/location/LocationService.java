/*
 * A single shared instance registers GPS listeners with the system location manager and later
 * removes them all.
 */
package sama.framework.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import sama.framework.assets.AssetUtils;

/**
 * The device's GPS fixes, handed to the listeners added.
 */
public class LocationService {
	private static LocationService instance;
	private final List<LocationListener> listeners = new ArrayList<LocationListener>();

	public static LocationService getInstance() {
		if (instance == null)
			instance = new LocationService();
		return instance;
	}

	private LocationManager manager() {
		// AssetUtils.appContext must be set before any listener is added or removed.
		return (LocationManager) AssetUtils.appContext.getSystemService(Context.LOCATION_SERVICE);
	}

	public void addListener(LocationListener listener) {
		try {
			// Asks for GPS updates at least 1000 ms apart with no minimum distance, delivered on
			// the main looper; the listener is stored only once the request succeeds.
			manager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, listener, Looper.getMainLooper());
			listeners.add(listener);
		} catch (SecurityException e) {
			// no location permission: no fixes
		}
	}

	public void stopUpdates() {
		for (LocationListener listener : listeners)
			manager().removeUpdates(listener);
		listeners.clear();
	}
}
