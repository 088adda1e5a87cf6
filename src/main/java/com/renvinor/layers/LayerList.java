/*
 * Keeps an ordered list of map layers plus a separate base layer, and serves cached read-only
 * views of them split by type. Changes made under the lock invalidate the caches, and the getters
 * rebuild all four on demand with the base layer first. Adding or replacing a layer attaches it to
 * the map context and then notifies the renderer outside the lock.
 */
package com.renvinor.layers;

import com.renvinor.geometry.MapContext;
import com.renvinor.projection.Projection;
import com.renvinor.projection.WebMercatorProjection;
import com.renvinor.raster.RasterLayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class LayerList {

	public static final Projection DEFAULT_PROJECTION = new WebMercatorProjection();

	private MapLayer baseLayer;

	/**
	 * Read-only snapshots; null means stale, which makes the next getter call rebuildCache under
	 * the lock.
	 */
	private volatile List allLayers;
	private volatile List tiledLayers;
	private volatile List rasterLayers;
	private volatile List vectorLayers;

	private final ReentrantLock lock = new ReentrantLock();
	private final List layers = new LinkedList();
	private final MapContext mapContext;

	public LayerList(MapContext mapContext) {
		this.mapContext = mapContext;
	}

	private void invalidateCache() {
		allLayers = null;
		tiledLayers = null;
		rasterLayers = null;
		vectorLayers = null;
	}

	private void rebuildCache() {
		// Build so we can modify (side-effects) then make immutable
		List allLayers = new ArrayList(layers.size() + 1);
		List tiledLayers = new ArrayList(layers.size() + 1);
		List rasterLayers = new ArrayList(layers.size() + 1);
		List vectorLayers = new ArrayList(layers.size() + 1);

		// Base layer
		if (baseLayer != null) {
			allLayers.add(baseLayer);
			if (baseLayer instanceof TiledLayer) {
				tiledLayers.add(baseLayer);
			}
			if (baseLayer instanceof RasterLayer) {
				rasterLayers.add(baseLayer);
			}
			if (baseLayer instanceof AbstractLayer) {
				vectorLayers.add(baseLayer);
			}
		}

		// Layers
		for (MapLayer layer : (List<MapLayer>) layers) {
			allLayers.add(layer);
			if (layer instanceof TiledLayer) {
				tiledLayers.add(layer);
			}
			if (layer instanceof RasterLayer) {
				rasterLayers.add(layer);
			}
			if (layer instanceof AbstractLayer) {
				vectorLayers.add(layer);
			}
		}

		// Make immutable
		this.allLayers = Collections.unmodifiableList(allLayers);
		this.tiledLayers = Collections.unmodifiableList(tiledLayers);
		this.rasterLayers = Collections.unmodifiableList(rasterLayers);
		this.vectorLayers = Collections.unmodifiableList(vectorLayers);
	}

	public MapLayer getBaseLayer() {
		return baseLayer;
	}

	public void addLayer(MapLayer layer) {
		// Attaching happens before the lock is taken, and the renderer is told only after the lock
		// is released.
		layer.attach(mapContext);

		lock.lock();
		try {
			layers.add(layer);
			invalidateCache();
		} finally {
			lock.unlock();
		}

		mapContext.renderer.getRenderer().onLayerChanged(layer);
	}

	public Projection getProjection() {
		// The base layer's data projection wins; with no base layer, the shared web Mercator
		// default is returned.
		Projection projection = DEFAULT_PROJECTION;

		lock.lock();
		try {
			if (baseLayer != null) {
				projection = baseLayer.getDataProjection();
			}
		} finally {
			lock.unlock();
		}

		return projection;
	}

	public void setBaseLayer(MapLayer baseLayer) {
		if (baseLayer != null) {
			baseLayer.attach(mapContext);
		}

		MapLayer oldBase = null;
		boolean oldBaseListed = false;
		lock.lock();
		try {
			oldBase = this.baseLayer;
			// Recorded before the replacement so that the old base is detached only if it is not
			// also a regular layer.
			oldBaseListed = layers.contains(oldBase);

			this.baseLayer = baseLayer;
			invalidateCache();
		} finally {
			lock.unlock();
		}

		// Setting the same base layer again does not detach it.
		if (oldBase != null && this.baseLayer != oldBase && !oldBaseListed) {
			oldBase.attach(null);
		}

		mapContext.renderer.getRenderer().onLayerChanged(baseLayer);
		// A base layer change re-applies the current rounded zoom to the renderer.
		int roundedZoom = mapContext.settings.getRoundedZoom();
		mapContext.renderer.getRenderer().setZoom(mapContext.renderer.getZoomLevel(roundedZoom));
	}

	public List getAllLayers() {
		lock.lock();
		try {
			if (allLayers == null) {
				rebuildCache();
			}
			return allLayers;
		} finally {
			lock.unlock();
		}
	}

	public List getTiledLayers() {
		lock.lock();
		try {
			if (tiledLayers == null) {
				rebuildCache();
			}
			return tiledLayers;
		} finally {
			lock.unlock();
		}
	}

	public void invalidateVectorLayers() {
		lock.lock();
		try {
			// The cache is rebuilt unconditionally so the loop sees the current vector layers, and
			// each invalidate call runs while the lock is held.
			rebuildCache();

			for (AbstractLayer vectorLayer : (List<AbstractLayer>) this.vectorLayers) {
				vectorLayer.invalidate();
			}
		} finally {
			lock.unlock();
		}
	}

	public void refreshVectorLayers() {
		lock.lock();
		try {
			// Same pattern as invalidateVectorLayers, but it calls onElementRemoved on each vector
			// layer.
			rebuildCache();

			for (AbstractLayer vectorLayer : (List<AbstractLayer>) this.vectorLayers) {
				vectorLayer.onElementRemoved();
			}
		} finally {
			lock.unlock();
		}
	}

}
