/*
 * Builds a tile on a queued task from given bytes, or from bytes loaded from the layer's data
 * source when none are given. It then stores the bytes and the tile in the caches that the layer's
 * flags allow. The constructor marks the displayed tile pending in tileSet. Both cancel and the
 * end of run clear that mark, and run ends with a redraw request whether or not a tile was built.
 */
package com.renvinor.layers;

import com.renvinor.geometry.MapContext;
import com.renvinor.geometry.RawData;
import com.renvinor.log.DebugLog;
import com.renvinor.tasks.Task;
import com.renvinor.renderer.scene.QuadNode;
import com.renvinor.vectortiles.CacheValue;

class LoadTileTask implements Task {
	final VectorTileLayer layer;

	private final QuadNode parentTile;
	private final QuadNode tileKey;
	private final RawData tileData;
	private final MapContext context;

	public LoadTileTask(VectorTileLayer layer, QuadNode parentTile,
			QuadNode tileKey, RawData tileData, MapContext mapContext) {
		this.layer = layer;
		this.parentTile = parentTile;
		this.tileKey = tileKey;
		this.tileData = tileData;
		this.context = mapContext;

		mapContext.tileSet.add(layer.idOffset + parentTile.id);
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public void cancel() {
		context.tileSet.remove(layer.idOffset + parentTile.id);
	}

	@Override
	public void run() {
		try {
			QuadNode key = tileKey;
			RawData rawTile = tileData;
			// requestTile passes null here, so the bytes come from the data source.
			if (rawTile == null) {
				rawTile = layer.dataSource.loadTileData(key);
			}

			if (rawTile == null) {
				DebugLog.error("LoadTileTask: no tile data");
			} else {
				CacheValue tile = layer.tileFactory.createTile(key, rawTile,
						parentTile, layer.computeBounds(key, parentTile));
				if (tile == null) {
					DebugLog.error("LoadTileTask: could not create tile");
				} else {
					byte[] tileBytes = rawTile.getData();

					// Bytes are cached under the data tile's id, which is the key collectTiles
					// reads persistentCache and memoryCache with.
					if (layer.cacheLabels) {
						context.persistentCache.put(layer.idOffset + key.id, tileBytes);
					}

					if (layer.cacheTiles) {
						context.memoryCache.put(layer.idOffset + key.id, tileBytes);
					}

					synchronized (layer.tileCache) {
						layer.tileCache.put(key, tile);
					}

					context.vectorTileCache.put(layer.idOffset + parentTile.id,
							tile);
				}
			}
		} catch (Exception e) {
			// Any exception while loading or building is only logged, so control still reaches the
			// mark removal below and a later updateTiles can queue the tile again.
			DebugLog.error("LoadTileTask: failed to fetch tile: "
					+ e.getMessage());
		}

		context.tileSet.remove(layer.idOffset + parentTile.id);
		context.renderer.getRenderer().requestRedraw();
	}
}
