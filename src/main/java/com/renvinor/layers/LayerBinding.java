/*
 * Links a layer to its data source as a listener, holding that layer.
 */
package com.renvinor.layers;

import com.renvinor.elements.Listener;

public class LayerBinding implements Listener {
	final VectorTileLayer layer;

	protected LayerBinding(VectorTileLayer layer) {
		this.layer = layer;
	}
}
