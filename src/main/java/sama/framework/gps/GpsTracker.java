package sama.framework.gps;

/**
 * The last GPS fix and whether there is one.
 */
public class GpsTracker {
	private static GpsTracker instance;
	public double latitude;
	public double longitude;
	public boolean connected;

	public static GpsTracker getInstance() {
		if (instance == null)
			instance = new GpsTracker();
		return instance;
	}

	/** Forgets the fix until the next one. */
	public void reset() {
		connected = false;
	}
}
