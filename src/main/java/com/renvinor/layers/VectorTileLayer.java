/*
 * Manages a tiled layer whose tiles are built from vector data. updateTiles maps each tile to a
 * cached tile, a cached ancestor or cached children, and starts a load when none is pending,
 * choosing between memoryCache bytes, persistentCache bytes and the data source. The tasks it
 * queues put built tiles into tileCache and the shared caches under this layer's id offset.
 * setTiles then prunes tileCache to the visible set and rebuilds the text and marker overlays from
 * the visible tiles. Each access to tileCache takes its lock, because the tasks write it as well.
 */
package com.renvinor.layers;

import com.renvinor.cache.ByteArrayCache;
import com.renvinor.cache.VectorTileCache;
import com.renvinor.elements.Listenable;
import com.renvinor.element.AbstractLabel;
import com.renvinor.element.Marker;
import com.renvinor.element.Text;
import com.renvinor.geometry.Bounds;
import com.renvinor.geometry.MapContext;
import com.renvinor.geometry.RawData;
import com.renvinor.math.LongKeyHashMap;
import com.renvinor.math.LongKeyMap;
import com.renvinor.projection.Projection;
import com.renvinor.renderer.scene.NodeKey;
import com.renvinor.renderer.scene.QuadNode;
import com.renvinor.renderer.scene.VertexData;
import com.renvinor.vectortiles.CacheValue;
import com.renvinor.vectortiles.TileFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class VectorTileLayer extends TiledLayer {

	protected Listenable dataSource;
	protected TileFactory tileFactory;

	protected LayerBinding binding;

	/**
	 * Tiles keyed by QuadNode; after each setTiles it holds only tiles of the visible set.
	 */
	Map tileCache = new HashMap();

	/**
	 * Last list given to setTiles; rebuildOverlays reads it, and null means no overlays.
	 */
	private volatile List visibleTiles;

	/**
	 * Empty until rebuildOverlays runs with visible tiles, then holds a ToggleLayer at index 0 and
	 * an InteractiveLayer at index 1.
	 */
	private volatile List overlayLayers = new ArrayList();

	// overlay revision
	private volatile AtomicLong revision = new AtomicLong();

	/**
	 * The id this layer's tile ids are offset by in the shared caches.
	 */
	final long idOffset = cacheTime;
	/**
	 * Queue priority that postTask uses for loads going to the data source.
	 */
	protected int priority = 0;
	/**
	 * Gates both writing built bytes to persistentCache and reading them back through
	 * DataSourceFetchTask; false by default.
	 */
	boolean cacheLabels = false;
	/**
	 * Gates writing and reading bytes in memoryCache; false by default, so with both flags unset
	 * each miss goes to the data source.
	 */
	boolean cacheTiles = false;

	protected VectorTileLayer(Projection projection, int minZoom, int maxZoom, int idOffset) {
		super(projection, minZoom, maxZoom, idOffset);
	}

	public CacheValue getTile(QuadNode tile) {
		synchronized (tileCache) {
			return (CacheValue) tileCache.get(tile);

		}
	}

	@Override
	public synchronized void attach(MapContext mapContext) {
		super.attach(mapContext);

		if (dataSource != null) {
			if (mapContext != null && binding == null) {
				attachBinding();
			} else if (mapContext == null && binding != null) {
				detachBinding();
			}
		}
	}

	public void requestTile(QuadNode parentTile, QuadNode tile) {
		if (dataSource == null) {
			throw new IllegalArgumentException(
					"VectorTileLayer: data source not set!");
		}
		// Levels outside minZoom to maxZoom are dropped silently; with minZoom 4, a level 3 tile
		// is never requested.
		int level = tile.level;

		if (level < minZoom || level > maxZoom) {
			return;
		}

		MapContext mapContext = getMap();
		if (mapContext != null) {
			postTask(new LoadTileTask(this, parentTile, tile, null, mapContext));
		}
	}

	protected void postTask(Runnable runnable) {
		MapContext mapContext = getMap();
		// Tasks posted while detached are dropped.
		if (mapContext != null) {
			mapContext.requestQueue.add(runnable, priority);
		}
	}

	@Override
	public void setTiles(List elements) {
		// Must be assigned before rebuildOverlays, which reads the field rather than the argument.
		this.visibleTiles = elements; // cached here as it is used in
										// rebuildOverlays

		Set keys = new HashSet();
		// A null list leaves keys empty, so the loop below clears all of tileCache.
		if (elements != null) {
			Iterator it = elements.iterator();
			while (it.hasNext()) {
				VertexData data = (VertexData) it.next();
				keys.add(data.key.node);
			}
		}

		// remove unreferenced tiles from cache
		synchronized (tileCache) {
			Iterator it = tileCache.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				QuadNode tile = (QuadNode) entry.getKey();
				if (!keys.contains(tile)) {
					it.remove();
				}
			}
		}

		rebuildOverlays();

		revision.incrementAndGet();

		MapContext mapContext = getMap();
		if (mapContext != null) {
			mapContext.renderer.getRenderer().layerChanged(this);
		}
	}

	@Override
	public boolean updateTiles(QuadNode tile, List nodeKeys) {
		MapContext mapContext = getMap();
		// false only when detached; every attached call returns true whether or not a tile was
		// found.
		if (mapContext == null) {
			return false;
		}

		// Data is fetched for the deepest level the source provides (getMaxDataLevel), so deeper tiles
		// use an ancestor's data.
		QuadNode dataTile = tile;
		// With getMaxDataLevel 14, a level 16 tile walks up two parents and uses its level 14
		// ancestor's data.
		while (dataTile.level > dataSource.getMaxDataLevel()) {
			dataTile = dataTile.parent;
		}

		VectorTileCache vectorTileCache = mapContext.vectorTileCache;
		ByteArrayCache memoryCache = mapContext.memoryCache;

		long id = idOffset + tile.id;
		CacheValue cachedTile = vectorTileCache.get(id);
		if (cachedTile == null) {
			NodeKey closest = null;
			QuadNode p = tile.parent;

			// The nearest cached ancestor stands in. Its NodeKey pairs the ancestor's id with the
			// displayed tile, so the ancestor's data is drawn in the tile's place.
			while (p != null) {
				id = idOffset + p.id;
				cachedTile = vectorTileCache.find(id);
				if (cachedTile != null) {
					synchronized (tileCache) {
						tileCache.put(tile, cachedTile);
					}
					closest = new NodeKey(id, tile);
					break;
				}

				p = p.parent;
			}

			if (closest != null) {
				nodeKeys.add(closest);
			} else {
				// With no cached ancestor, whichever of the four children are cached fill in,
				// adding between zero and four keys.
				for (int i = 0; i < 4; i++) {
					QuadNode child = tile.getChild(i);

					id = idOffset + child.id;
					CacheValue v = vectorTileCache.find(id);
					if (v != null) {
						synchronized (tileCache) {
							tileCache.put(child, v);
						}
						nodeKeys.add(new NodeKey(id, child));
					}
				}
			}

			// tileSet holds the displayed tile's id, set by each task's constructor, so a tile
			// whose load is already queued is not queued again.
			if (!mapContext.tileSet.contains(idOffset + tile.id)) {
				byte[] data = null;

				// Lookup order is local memoryCache, then persistentCache if fetching is allowed, then
				// the data source. Cached data is queued at Integer.MAX_VALUE priority instead of
				// the layer's priority.
				if (isLocalCacheEnabled()) {
					// Byte caches are keyed by the data tile, so all tiles below one data tile
					// share an entry.
					data = memoryCache.get(idOffset + dataTile.id);
				}

				if (data == null) {
					if (isFetchAllowed()
							&& mapContext.persistentCache.contains(idOffset + dataTile.id)) {
						mapContext.requestQueue.add(new DataSourceFetchTask(
								this, tile, dataTile, mapContext), Integer.MAX_VALUE);
					} else {
						// requestTile checks the zoom range and attachment again, so this may
						// queue nothing.
						requestTile(tile, dataTile);
					}
				} else {
					mapContext.requestQueue.add(new LoadTileTask(this, tile,
							dataTile, new RawData(data), mapContext), Integer.MAX_VALUE);
				}
			}

			return true;
		}

		synchronized (tileCache) {
			tileCache.put(tile, cachedTile);
		}
		// id is still idOffset plus the tile's own id here.
		nodeKeys.add(new NodeKey(id, tile));
		return true;
	}

	/**
	 * Walks up from tile to ancestor. Each step halves the size and shifts the origin by the
	 * quadrant's child offset, giving the tile's square inside the ancestor's unit square.
	 * ancestor must be tile itself or one of its parents; when they are equal, the result is left
	 * 0, top 0, size 1. For one step with childX(0,q) 1 and childY(0,q) 0, left becomes 0.5, top 0
	 * and size 0.5.
	 */
	protected Bounds computeBounds(QuadNode ancestor, QuadNode tile) {
		float left = 0;
		float top = 0;
		float size = 1;

		QuadNode p = tile;
		while (p != ancestor) {
			left = (QuadNode.childX(0, p.quadrant) + left) * 0.5F;
			top = (QuadNode.childY(0, p.quadrant) + top) * 0.5F;

			size *= 0.5F;

			p = p.parent;
		}

		return new Bounds(left, top + size, size + left, top);
	}

	// do not immediately prefetch tiles
	@Override
	public boolean isPreloading() {
		return false;
	}

	boolean isLocalCacheEnabled() {
		return cacheTiles;
	}

	boolean isFetchAllowed() {
		return cacheLabels;
	}

	public List getOverlayLayers() {
		return overlayLayers;
	}

	public List getVisibleTiles() {
		return visibleTiles;
	}

	/**
	 * Index 0 always holds texts and index 1 always holds markers.
	 */
	protected synchronized void rebuildOverlays() {
		// A null visible list resets overlayLayers to an empty list, so the next call with tiles
		// builds both layers anew.
		List visTiles = this.visibleTiles;
		if (visTiles == null) {
			this.overlayLayers = new ArrayList();
			return;
		}

		// Labels are matched across rebuilds by id. Labels with id -1 are skipped in every pass
		// and so never reach the overlays.
		LongKeyMap newTexts = new LongKeyHashMap();
		LongKeyMap newMarkers = new LongKeyHashMap();
		LongKeyMap oldTexts = new LongKeyHashMap();
		LongKeyMap oldMarkers = new LongKeyHashMap();

		Iterator l1it = overlayLayers.iterator();
		while (l1it.hasNext()) {
			VisibilityLayer layer = (VisibilityLayer) l1it.next();
			Iterator it = layer.getElements().iterator();
			while (it.hasNext()) {
				AbstractLabel lb = (AbstractLabel) it.next();
				long id = lb.getId();
				if (id != -1L) {
					if (lb instanceof Marker) {
						oldMarkers.put(id, (Marker) lb);
					} else if (lb instanceof Text) {
						oldTexts.put(id, (Text) lb);
					}
				}
			}
		}

		// Second pass reuses the on-screen object for each id still present, giving it the tile's
		// style set and zoom 0. For example, an old text with id 7 seen again in a tile keeps its
		// object but takes the new style.
		Iterator vit = visTiles.iterator();
		while (vit.hasNext()) {
			VertexData data = (VertexData) vit.next();
			CacheValue tile = getTile(data.key.node);
			if (tile != null) {
				Iterator l2it = tile.getOverlays().iterator();
				while (l2it.hasNext()) {
					VisibilityLayer layer = (VisibilityLayer) l2it.next();
					Iterator it = layer.getElements().iterator();
					while (it.hasNext()) {
						AbstractLabel lb = (AbstractLabel) it.next();
						long id = lb.getId();
						if (id == -1L) {
							continue;
						}

						if (lb instanceof Marker) {
							Marker newm = (Marker) lb;
							Marker oldm = (Marker) oldMarkers.get(id);
							if (oldm != null && !newMarkers.containsKey(id)) {
								oldm.setStyle(newm.getStyleSet());
								oldm.setZoom(0);
								newMarkers.put(id, oldm);
							}
						} else if (lb instanceof Text) {
							Text newt = (Text) lb;
							Text oldt = (Text) oldTexts.get(id);
							if (oldt != null && !newTexts.containsKey(id)) {
								oldt.setStyle(newt.getStyleSet());
								oldt.setZoom(0);
								newTexts.put(id, oldt);
							}
						}
					}
				}
			}
		}

		// Third pass adds labels whose id the second pass did not take. When several tiles share
		// an id, the first tile in visibleTiles order wins.
		vit = visTiles.iterator();
		while (vit.hasNext()) {
			VertexData data = (VertexData) vit.next();
			CacheValue tile = getTile(data.key.node);
			if (tile != null) {
				Iterator l2it = tile.getOverlays().iterator();
				while (l2it.hasNext()) {
					VisibilityLayer layer = (VisibilityLayer) l2it.next();
					Iterator it = layer.getElements().iterator();
					while (it.hasNext()) {
						AbstractLabel lb = (AbstractLabel) it.next();
						long id = lb.getId();
						if (id == -1L) {
							continue;
						}

						if (lb instanceof Marker) {
							if (!newMarkers.containsKey(id)) {
								newMarkers.put(id, (Marker) lb);
							}
						} else if (lb instanceof Text) {
							if (!newTexts.containsKey(id)) {
								newTexts.put(id, (Text) lb);
							}
						}
					}
				}
			}
		}

		// Built once; later calls only replace the elements of the existing two layers.
		if (overlayLayers.isEmpty()) {
			List allLayers = new ArrayList();

			ToggleLayer toggleLayer = new ToggleLayer(getDataProjection());
			toggleLayer.setOverlay(false);
			toggleLayer.setEnabled(true);
			allLayers.add(toggleLayer);

			InteractiveLayer interactiveLayer = new InteractiveLayer(
					getDataProjection());
			interactiveLayer.setOverlay(false);
			allLayers.add(interactiveLayer);

			overlayLayers = allLayers;
		}

		ToggleLayer toggleLayer = (ToggleLayer) overlayLayers.get(0);
		toggleLayer.setElements(new ArrayList(newTexts.values()));

		InteractiveLayer interactiveLayer = (InteractiveLayer) overlayLayers
				.get(1);
		interactiveLayer.setElements(new ArrayList(newMarkers.values()));
	}

	protected void attachBinding() {
		// The binding is kept so that detachBinding removes the same listener.
		binding = new LayerBinding(this);
		dataSource.addListener(binding);
	}

	protected void detachBinding() {
		dataSource.removeListener(binding);
		binding = null;
	}
}
