package com.renvinor.vectortiles;

import java.util.List;

/**
 * A decoded vector tile: its geometry layers (SimpleLayers, drawn clipped to the tile) and its
 * overlay layers (VisibilityLayers of texts and markers, shared by the visible tiles).
 */
public class CacheValue {
	private final List layers;
	private final List overlays;

	public CacheValue(List layers, List overlays) {
		this.layers = layers;
		this.overlays = overlays;
	}

	public List getLayers() {
		return layers;
	}

	public List getOverlays() {
		return overlays;
	}
}
