package sama.framework.util;

/**
 * The asset images of the advanced map: its background plane, its sky and the GPS marker.
 */
public class MapSettings {
	private static MapSettings instance;
	public String backgroundImage = "map_background.png";
	public String skyImage = "map_sky.png";
	public String gpsMarkerImage = "map_gps.png";

	public static MapSettings getInstance() {
		if (instance == null)
			instance = new MapSettings();
		return instance;
	}
}
