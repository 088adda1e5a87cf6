package com.ralvivik.samaMap;

/**
 * A geo layer: its name and the asset image of its markers.
 */
public class GeoObjectInfo {
	final String name;
	private final String iconName;

	GeoObjectInfo(String name, String iconName) {
		this.name = name;
		this.iconName = iconName;
	}

	public String getIconName() {
		return iconName;
	}
}
