/*
 * Holds five mutable static int values, 0x7f0a0000 through 0x7f0a0004, in consecutive declaration
 * order.
 */
package com.ralvivik.mobile.portal;

public final class MapLayerIds {

	public static int geo_layers_english = 0x7f0a0000;
	public static int geo_layers_english2 = 0x7f0a0001;
	public static int geo_layers_persian = 0x7f0a0002;
	public static int geo_layers_persian2 = 0x7f0a0003;
	public static int panorama_types = 0x7f0a0004;
}
