package com.renvinor.vectortiles;

import java.util.List;

/**
 * A decoded vector tile: its layers.
 */
public class CacheValue {
	private final List layers;

	public CacheValue(List layers) {
		this.layers = layers;
	}

	public List getLayers() {
		return layers;
	}
}
