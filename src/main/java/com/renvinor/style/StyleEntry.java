package com.renvinor.style;

/**
 * A style used from the given zoom level on.
 */
public class StyleEntry {
	public final int zoom;
	public final Style style;

	public StyleEntry(int zoom, Style style) {
		this.zoom = zoom;
		this.style = style;
	}
}
