/*
 * Restores a queued tile from the persistent cache. On a hit it decodes the tile and completes. On
 * a miss it refetches from the data source.
 */
package com.renvinor.raster;

import com.renvinor.geometry.MapContext;
import com.renvinor.geometry.MapTile;
import com.renvinor.tasks.TileTask;

class TileDecodeTask extends TileTask {
	final RasterLayer layer;

	public TileDecodeTask(final RasterLayer layer, final MapTile tile, final MapContext mapContext) {
		super(tile, mapContext, layer.layerId);

		this.layer = layer;
	}

	@Override
	public void run() {
		super.run();

		final byte[] bitmapData = mapContext.persistentCache.get(tileId);
		if (bitmapData != null) {
			decodeBitmap(bitmapData);
			complete();
		} else {
			// Clears the tile's in-progress mark so a new fetch can be tracked; no refetch is
			// queued once the layer has no map.
			mapContext.tileSet.remove(tileId);
			if (layer.getMap() != null) {
				layer.loadTile(tile);
			}
		}
	}
}
