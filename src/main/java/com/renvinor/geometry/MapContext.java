package com.renvinor.geometry;

import com.renvinor.cache.ByteArrayCache;
import com.renvinor.cache.PersistentCache;
import com.renvinor.cache.VectorTileCache;
import com.renvinor.cache.TileTextureCache;
import com.renvinor.layers.LayerList;
import com.renvinor.loading.LoadQueue;
import com.renvinor.renderer.RendererManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Everything a MapView draws with: layers, options, caches, job queues and
 * the renderer. It can outlive the view (for example across rotation).
 */
public class MapContext {
	public final MapSettings settings;
	public final CameraSettings cameraSettings;
	public final LayerList layers;
	/** Compressed tiles on disk (persistent cache). */
	public final PersistentCache persistentCache;
	/** Compressed tiles in memory. */
	public final ByteArrayCache memoryCache;
	/** Tile textures on the GL side. */
	public final TileTextureCache tileTextureCache;
	/** Decoded vector tiles. */
	public final VectorTileCache vectorTileCache;
	/** Fetching and decoding of tiles. */
	public final LoadQueue requestQueue;
	/** Element jobs of vector layers. */
	public final LoadQueue uploadQueue;
	/** Ids of tiles whose jobs are pending. */
	public final Set<Long> tileSet = Collections.synchronizedSet(new HashSet<Long>());
	public final RendererManager renderer;

	public MapContext() {
		settings = new MapSettings(this);
		cameraSettings = new CameraSettings();
		layers = new LayerList(this);
		persistentCache = new PersistentCache();
		memoryCache = new ByteArrayCache();
		tileTextureCache = new TileTextureCache();
		vectorTileCache = new VectorTileCache(64);
		requestQueue = new LoadQueue(4);
		uploadQueue = new LoadQueue(1);
		renderer = new RendererManager(this);
	}
}
