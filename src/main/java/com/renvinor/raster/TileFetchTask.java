/*
 * Runs from the map's request queue. It fetches one tile from the layer's data source, stores the
 * compressed bytes in whichever caches the layer enables, and queues the bitmap for the texture
 * cache.
 */
package com.renvinor.raster;

import com.renvinor.geometry.CompressedBitmap;
import com.renvinor.geometry.MapContext;
import com.renvinor.geometry.MapTile;
import com.renvinor.log.DebugLog;
import com.renvinor.tasks.TileTask;

class TileFetchTask extends TileTask {
	final RasterLayer layer;

	public TileFetchTask(final RasterLayer layer, final MapTile tile, final MapContext mapContext) {
		super(tile, mapContext, layer.layerId);

		this.layer = layer;
	}

	@Override
	public void run() {
		super.run();

		// Exceptions from the source or the caches are logged, not rethrown, so control always
		// reaches complete.
		try {
			final CompressedBitmap tileData = layer.dataSource.loadTile(tile);
			if (tileData == null) {
				DebugLog.error("DataSourceFetchTask: no tile data");
			} else {
				final byte[] compressedImage = tileData.getPngBytes();
				// Both caches store the same bytes under tileId, where updateTiles and
				// TileDecodeTask later look for them.
				if (layer.persistentCacheEnabled) {
					mapContext.persistentCache.put(tileId, compressedImage);
				}
				if (layer.memoryCacheEnabled) {
					mapContext.memoryCache.put(tileId, compressedImage);
				}
				mapContext.tileTextureCache.queueTile(tileId, tileData.getBitmap());
			}
		} catch (final Exception e) {
			DebugLog.error("DataSourceFetchTask: failed to fetch tile: " + e.getMessage());
		}

		complete();
	}
}
