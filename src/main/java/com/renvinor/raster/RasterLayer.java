package com.renvinor.raster;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renvinor.cache.ByteArrayCache;
import com.renvinor.cache.TileTextureCache;
import com.renvinor.datasource.DataSource;
import com.renvinor.geometry.Color;
import com.renvinor.geometry.MapContext;
import com.renvinor.geometry.MapTile;
import com.renvinor.layers.TiledLayer;
import com.renvinor.log.DebugLog;
import com.renvinor.projection.Projection;
import com.renvinor.renderer.scene.NodeKey;
import com.renvinor.renderer.scene.QuadNode;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A layer for displaying raster tiles.
 * <p>
 * The layer can be associated with a data source that generates the data for
 * the layer.
 * 
 */
public class RasterLayer extends TiledLayer {
	/**
	 * Volatile because setTiles and the rendering thread access it from different threads.
	 */
	private volatile List tiles;
	protected RasterLayerListener dataListener = null;
	protected Color color = new Color(-1);
	protected boolean cacheEnabled = true;
	/**
	 * The id this layer's tile ids are offset by in the shared caches.
	 */
	protected final long layerId = cacheTime;
	protected int fetchPriority = 0;
	protected boolean memoryCacheEnabled = false;
	protected boolean persistentCacheEnabled = false;
	/**
	 * The counter is bumped after tiles is assigned, so a reader that sees the new revision then
	 * reads at least that list.
	 */
	private volatile AtomicLong revision = new AtomicLong();

	protected final DataSource dataSource;

	@Deprecated
	protected final String sourceName;

	/** @deprecated Use other constructor */
	@Deprecated
	protected RasterLayer(final Projection projection, final int minZoom,
			final int maxZoom, final int id, final String sourceName) {
		super(projection, minZoom, maxZoom, id);

		this.dataSource = null;
		this.sourceName = sourceName;
	}

	/**
	 * Constructs a new RasterLayer.
	 * 
	 * @param dataSource
	 *            the data source that will provide the tile data
	 * @param id
	 *            the layer id, by which the layer's tile ids are offset in the shared caches
	 */
	public RasterLayer(final DataSource dataSource, final int id) {
		super(dataSource.getProjection(), dataSource.getMinZoom(), dataSource.getMaxZoom(),
				id);

		this.dataSource = dataSource;
		this.sourceName = null;
	}

	/**
	 * Walks up from the tile and returns the nearest ancestor whose texture is present. Each level
	 * halves scale; two levels up gives 0.25. Returns null for a root tile or when no ancestor is
	 * cached.
	 */
	private NodeKey findCoveringTile(final TileTextureCache tileTextureCache, final QuadNode tile) {
		float u0 = 0;
		float v0 = 0;
		float scale = 1;
		QuadNode parent = tile;

		while (parent.parent != null) {
			u0 = (u0 + QuadNode.childX(0, parent.quadrant)) * 0.5f;
			v0 = (v0 + QuadNode.childY(0, parent.quadrant)) * 0.5f;
			scale *= 0.5f;
			parent = parent.parent;

			long key = layerId + parent.id;
			if (tileTextureCache.peekTexture(key) != 0) {
				return new NodeKey(key, tile, u0, v0, scale);
			}
		}

		return null;
	}

	/**
	 * Needs all four children set. Children are added one by one, so coverage may be partial.
	 * Returns true only if at least one was added.
	 */
	private boolean addChildTiles(final TileTextureCache tileTextureCache, final QuadNode tile,
			final List result) {
		final int oldSize = result.size();
		long key0 = layerId + tile.child0.id;
		if (tileTextureCache.peekTexture(key0) != 0) {
			result.add(new NodeKey(key0, tile.child0));
		}
		long key1 = layerId + tile.child1.id;
		if (tileTextureCache.peekTexture(key1) != 0) {
			result.add(new NodeKey(key1, tile.child1));
		}
		long key2 = layerId + tile.child2.id;
		if (tileTextureCache.peekTexture(key2) != 0) {
			result.add(new NodeKey(key2, tile.child2));
		}
		long key3 = layerId + tile.child3.id;
		if (tileTextureCache.peekTexture(key3) != 0) {
			result.add(new NodeKey(key3, tile.child3));
		}

		return result.size() > oldSize;
	}

	@Override
	public synchronized void attach(final MapContext mapContext) {
		super.attach(mapContext);

		if (dataSource != null) {
			if (mapContext != null && dataListener == null) {
				attachListener();
			} else if (mapContext == null && dataListener != null) {
				detachListener();
			}
		}
	}

	/**
	 * Asynchronously loads a tile image.
	 * 
	 * @param tile
	 *            tile to be loaded
	 */
	public void loadTile(final MapTile tile) {
		// Only the deprecated constructor leaves dataSource null.
		if (dataSource == null) {
			throw new IllegalArgumentException("RasterLayer: data source not set!");
		}

		final int tileZoom = tile.zoom;
		// Out-of-range zooms are ignored silently, using the inclusive range from the data source.
		if (tileZoom < minZoom || tileZoom > maxZoom) {
			return;
		}

		final MapContext mapContext = getMap();
		if (mapContext != null) {
			postTask(new TileFetchTask(this, tile, mapContext));
		}
	}

	protected void postTask(final Runnable task) {
		// The map is read again because the layer may have been detached since the caller checked.
		final MapContext mapContext = getMap();
		if (mapContext != null) {
			mapContext.requestQueue.add(task, fetchPriority);
		}
	}

	/**
	 * Sets raster layer geometry for rendering and requests a redraw. This method
	 * is used internally.
	 * 
	 * @param tiles
	 *            raster layer geometry
	 */
	@Override
	public void setTiles(final List tiles) {
		// Tiles must be assigned before the revision is bumped; see the revision field.
		this.tiles = tiles;

		revision.incrementAndGet();

		final MapContext mapContext = getMap();
		if (mapContext != null) {
			mapContext.renderer.getRenderer().requestRedraw();
		}
	}

	/**
	 * Culls a node using the best available tiles from caches: the node's own
	 * texture, a covering parent texture or the textures of its children. Missing
	 * tile data is requested from the caches or the data source.
	 * 
	 * @param tile
	 *            tile to cull
	 * @param result
	 *            list to contain culled NodeKey's
	 * @return false if the layer is not attached to a map, true otherwise
	 */
	@Override
	public boolean updateTiles(final QuadNode tile, final List result) {

		final MapContext mapContext = getMap();
		if (mapContext != null) {
			final TileTextureCache tileTextureCache = mapContext.tileTextureCache;
			final ByteArrayCache tileDataCache = mapContext.memoryCache;

			final long tileId = layerId + tile.id;

			// Fallback order: own texture, then nearest cached ancestor, then any cached children.
			// If none exist, the node's own key goes in as a placeholder.
			if (tileTextureCache.getTexture(tileId) != 0) { // we have the texture loaded
				result.add(new NodeKey(tileId, tile));
			} else {
				final NodeKey coveringTile = findCoveringTile(tileTextureCache, tile);
				if (coveringTile != null) {
					result.add(coveringTile);
				} else if (!addChildTiles(tileTextureCache, tile, result)) {
					result.add(new NodeKey(tileId, tile));
				}

				// Data is requested even when a fallback was used, so the fallback only lasts
				// until the real tile arrives.
				byte[] bitmapData = null;
				if (isMemoryCacheEnabled()) {
					bitmapData = tileDataCache.get(tileId);
				}
				if (bitmapData == null) {
					// The tileSet check stops a second fetch or decode for a tile already in
					// flight.
					if (!mapContext.tileSet.contains(tileId)) { // tile data is not being fetched
						if (isPersistentCacheEnabled()
								&& mapContext.persistentCache.contains(tileId)) {
							// The persistent-cache decode is queued at the highest priority, ahead
							// of network fetches.
							mapContext.requestQueue.add(new TileDecodeTask(this, tile, mapContext),
									Integer.MAX_VALUE);
						} else {
							loadTile(tile);
						}
					}
				} else {
					final BitmapFactory.Options options = new BitmapFactory.Options();
					// Disables density scaling so the bitmap keeps the tile's pixel size.
					options.inScaled = false;
					final Bitmap bm = BitmapFactory.decodeByteArray(bitmapData, 0,
							bitmapData.length, options);
					if (bm == null) {
						DebugLog.error("RasterCullTask: Failed to decode a compressed image.");
						// Corrupt bytes are evicted so the next cull fetches them again instead of
						// failing forever.
						tileDataCache.remove(tileId);
					} else {
						tileTextureCache.queueTile(tileId, bm);
					}
				}
			}

			return true;
		}

		return false;
	}

	/**
	 * Helper method for deciding is raster layer should be preloaded. This method
	 * is called by renderer thread during culling.
	 * 
	 * @return true if layer is attached to map view which has preloading enabled
	 */
	@Override
	public boolean isPreloading() {
		final MapContext mapContext = getMap();
		return mapContext == null ? false : mapContext.settings.isPreloading();
	}

	public boolean isMemoryCacheEnabled() {
		return memoryCacheEnabled;
	}

	public void setMemoryCaching(final boolean enabled) {
		this.memoryCacheEnabled = enabled;
	}

	public boolean isPersistentCacheEnabled() {
		return persistentCacheEnabled;
	}

	public void setPersistentCaching(final boolean enabled) {
		this.persistentCacheEnabled = enabled;
	}

	/**
	 * Returns the color of this raster layer. This method is used internally.
	 * 
	 * @return raster layer color
	 */
	public Color getColor() {
		return color;
	}

	/**
	 * Helper method used to determine if raster layer should use a cache or not.
	 * This method is used internally.
	 * 
	 * @return true if layer should use raster caching, false otherwise
	 */
	public boolean getCacheEnabled() {
		return cacheEnabled;
	}

	/**
	 * Helper method used to determine if raster layer should be updated. This
	 * method is used internally.
	 * 
	 * @return raster layer geometry revision
	 */
	public long getRevision() {
		return revision.get();
	}

	/**
	 * Returns raster layer geometry for rendering. This method is used internally by
	 * the rendering thread.
	 * 
	 * @return raster layer geometry
	 */
	public List getTiles() {
		return tiles;
	}

	/**
	 * Templated method to attach data listener. Derived classes can override this
	 * method to attach their own specialized listeners, the layer will automatically
	 * remove the listener on detach.
	 */
	protected void attachListener() {
		dataListener = new RasterLayerListener(this);
		dataSource.addListener(dataListener);
	}

	/**
	 * Templated method to detach data listener. Derived classes can override this
	 * method to detach their own specialized listeners.
	 */
	protected void detachListener() {
		dataSource.removeListener(dataListener);
		dataListener = null;
	}
}
