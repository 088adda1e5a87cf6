/*
 * Loads a tile's data from the persistent byte cache on a queued task, builds the tile from those
 * bytes and publishes it to the caches, then clears the pending mark and asks for a redraw. The
 * layer creates it with the displayed tile as parentTile and the data ancestor as tileKey. When
 * the cache has no entry for the data tile, the task falls back to an ordinary layer request.
 */
package com.renvinor.layers;

import com.renvinor.geometry.MapContext;
import com.renvinor.geometry.RawData;
import com.renvinor.log.DebugLog;
import com.renvinor.tasks.Task;
import com.renvinor.renderer.scene.QuadNode;
import com.renvinor.vectortiles.CacheValue;

/**
 * Builds a tile from bytes held in persistentCache. The constructor marks parentTile pending in
 * tileSet, and both cancel and run clear that mark.
 */
class DataSourceFetchTask implements Task {
	final VectorTileLayer layer;

	private final QuadNode parentTile;
	private final QuadNode tileKey;
	private final MapContext context;

	public DataSourceFetchTask(VectorTileLayer layer, QuadNode parentTile,
			QuadNode tileKey, MapContext mapContext) {
		this.layer = layer;
		this.parentTile = parentTile;
		this.tileKey = tileKey;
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
		// Read under the data tile's id, the same key updateTiles checked with
		// persistentCache.contains before queuing this task.
		byte[] tileData = context.persistentCache
				.get(layer.idOffset + tileKey.id);
		if (tileData != null) {
			RawData rawTile = new RawData(tileData);
			CacheValue tile = layer.tileFactory.createTile(tileKey, rawTile,
					parentTile, layer.computeBounds(tileKey, parentTile));
			if (tile == null) {
				DebugLog.error("DataSourceFetchTask: could not create tile");
			} else {
				// Bytes are taken back from rawTile after createTile, so what is cached is what
				// rawTile holds once the tile is built.
				tileData = rawTile.getData();

				if (layer.cacheTiles) {
					context.memoryCache.put(layer.idOffset + tileKey.id, tileData);
				}

				synchronized (layer.tileCache) {
					layer.tileCache.put(tileKey, tile);
				}

				context.vectorTileCache.put(layer.idOffset + parentTile.id, tile);
			}

			context.tileSet.remove(layer.idOffset + parentTile.id);
			context.renderer.getRenderer().requestRedraw();
		} else {
			// The mark is removed before requestTile so the new LoadTileTask's constructor can set
			// it again; in the other order this line would clear the new task's mark.
			context.tileSet.remove(layer.idOffset + parentTile.id);
			if (layer.getMap() != null) {
				layer.requestTile(parentTile, tileKey);
			}
		}
	}
}
