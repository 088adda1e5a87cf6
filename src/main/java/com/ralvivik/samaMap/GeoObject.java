/*
 * Holds one place as fixed values: an id, a display name, a latitude and longitude pair and the id
 * of its layer, all set by the constructor and only read back.
 */
package com.ralvivik.samaMap;

/**
 * A place of a geo layer.
 */
public class GeoObject {
	private final int id;
	private final String name;
	private final double latitude;
	private final double longitude;
	/**
	 * Links the place to its layer by id alone; nothing here checks that such a layer exists.
	 */
	private final int layerId;

	public GeoObject(int id, String name, double latitude, double longitude, int layerId) {
		this.id = id;
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
		this.layerId = layerId;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getLayerId() {
		return layerId;
	}
}
