package com.renvinor.geometry;

import com.renvinor.projection3.Projection;

/**
 * The visible area of a frame: its WGS84 envelope and the whole zoom level.
 */
public class MapFrame {
	public final Envelope envelope;
	public final int zoomLevel;

	public MapFrame(Envelope envelope, ViewState viewState, Projection projection) {
		this.envelope = envelope;
		this.zoomLevel = viewState != null ? (int) viewState.zoom : 0;
	}
}
