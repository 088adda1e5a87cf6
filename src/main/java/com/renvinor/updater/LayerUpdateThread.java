package com.renvinor.updater;

import com.renvinor.geometry.MapContext;
import com.renvinor.geometry.MapSettings;
import com.renvinor.geometry.ViewState;
import com.renvinor.layers.LayerList;
import com.renvinor.layers.TiledLayer;
import com.renvinor.loading.LoadQueue;
import com.renvinor.renderer.MapRenderer;
import com.renvinor.projection2.Projection;
import com.renvinor.renderer.TileMeshBuilder;
import com.renvinor.renderer.scene.NodeKey;
import com.renvinor.renderer.scene.QuadNode;
import com.renvinor.renderer.scene.VertexData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;

/**
 * Builds the vertex data of the visible tiled layers in a background thread.
 */
@SuppressWarnings({"rawtypes","unchecked"})
public class LayerUpdateThread extends Thread {
	private MapRenderer owner;
	private LayerList layerList;
	private LoadQueue requestQueue;
	
	private MapSettings options;
	private ViewState snapshot;
	private Projection controller;

	// Vertex data by NodeKey. Each pass replaces it with only the keys used in that pass.
	private Map meshes = new HashMap();
	// Builders by TaskKey from the previous pass, reused when the same key appears again.
	private Map meshBuilders = new HashMap();
	// Builder to the layers that share it.
	private Map builderLayers = new HashMap();
	// Layers hidden or outside the zoom in this pass.
	private List unassigned = new ArrayList();
	
	// Stateless, so one instance is shared by all queues.
	private static final Comparator comparator = new DepthComparator();
	
	private volatile boolean active;
	private volatile boolean finished;
	private volatile long wakeTime = Long.MAX_VALUE;
	
	public LayerUpdateThread(MapRenderer forOwner, MapContext forContext) {
		owner = forOwner;
		requestQueue = forContext.requestQueue;
		layerList = forContext.layers;
		options = forContext.settings;
		
		setPriority(Thread.MIN_PRIORITY);
		start();
	}
	
	private void distributeItems(List results) {
		requestQueue.flush();

		Map distributed = new HashMap();
		for (QuadNode node : (List<QuadNode>) results) {
			// Looked up by node.owner. Nodes whose owner has no layers mapped contribute nothing.
			List<TiledLayer> sharingLayers = (List) builderLayers.get(node.owner);
			if (sharingLayers != null) {
				for (TiledLayer layer : sharingLayers) {
					List<NodeKey> layerKeys = (List) distributed.get(layer);
					
					/**
					 * Accumulate all the node keys here.
					 */
					if (layerKeys == null) {
						layerKeys = new ArrayList<NodeKey>(results.size() + 1);
						distributed.put(layer, layerKeys);
					}

					layer.updateTiles(node, layerKeys);
				}
			}
		}
		
		/**
		 * ...and resolve the keys to vertex data, reusing the earlier ones.
		 */
		Map oldMeshes = meshes;
		Map newMeshes = new HashMap();
		
		for (Map.Entry mapping : (Set<Map.Entry>) distributed.entrySet()) {
			TiledLayer layer = (TiledLayer) mapping.getKey();
			List<NodeKey> tileKeys = (List) mapping.getValue();
			List<VertexData> layerMeshes = new ArrayList<VertexData>(tileKeys.size() + 1);
			
			for (NodeKey key : tileKeys) {
				// Data is built only on a cache miss, so unchanged tiles are reused across passes.
				VertexData mesh = (VertexData) oldMeshes.get(key);
				
				if (mesh == null) {
					mesh = key.node.owner.buildTileMesh(key);
				}
				
				// Only keys used in this pass enter the new map, so the cache never outgrows what
				// is requested.
				newMeshes.put(key, mesh);
				layerMeshes.add(mesh);
			}
			
			/**
			 * Hand the vertex data to the layer.
			 */
			layer.setTiles(layerMeshes);
		}
		
		// Swapped after all layers are done, because oldMeshes is read from the old map
		// throughout.
		meshes = newMeshes;
		// Hidden layers get an empty list so they stop drawing their earlier data.
		for (TiledLayer layer : (List<TiledLayer>) unassigned) {
			layer.setTiles(new ArrayList());
		}
	}
	
	private void refreshGroups() {
		final Projection previousController = controller;
		/* Copy the viewport. */
		owner.setLocked(true);
		try {
			snapshot = owner.getViewport();
			controller = owner.getController();
		} finally {
			owner.setLocked(false);
		}
		
		/**
		 * If the projection has changed, drop the cached vertex data and the builders made for the
		 * old one.
		 */
		if (controller != previousController) {
			meshes.clear();
			meshBuilders.clear();
		}
		
		/**
		 * Map each visible layer to a builder for its parameters.
		 */
		List<TiledLayer> layers = (List<TiledLayer>) layerList.getTiledLayers();
		Map builders = new HashMap();

		// Rebuilt from scratch each pass.
		builderLayers.clear();
		unassigned.clear();
		
		for (TiledLayer layer : layers) {

			if (!layer.isVisible() || !layer.isInZoomRange(snapshot.zoom)) {
				unassigned.add(layer);
				
				/* These layers get empty vertex data in distributeItems(...). */
				continue;
			}

			TaskKey mapKey = new TaskKey(layer);

			TileMeshBuilder builder = (TileMeshBuilder) builders.get(mapKey);
			/**
			 * Layers with the same parameters end up at the same builder.
			 */
			if (builder == null) {
				/**
				 * Reuse the builder of the previous pass.
				 */
				builder = (TileMeshBuilder) meshBuilders.get(mapKey);
				if (builder == null) {
					/**
					 * Otherwise create a new one.
					 */
					builder = new TileMeshBuilder(
						layerList.getProjection(), 
						mapKey.projection, 
						mapKey.minZoom, 
						mapKey.maxZoom, 
						controller, 
						mapKey.enabled, 
						options);
				}
				
				builders.put(mapKey, builder);
			}
			

			List<TiledLayer> attached = (List) builderLayers.get(builder);
			if (attached == null) {
				attached = new ArrayList<TiledLayer>();
				builderLayers.put(builder, attached);
			}
			
			attached.add(layer);
		}
		
		// Builders of layers no longer visible are not carried over.
		meshBuilders = builders;
	}
	
	private List collectItems() {
		// Both queues poll the node with the lowest height first. The 128 is only the initial
		// capacity.
		Queue visibleQueue = new PriorityQueue(128, comparator);
		Queue fallbackQueue = new PriorityQueue(128, comparator);
		
		for (TileMeshBuilder builder : (Collection<TileMeshBuilder>) meshBuilders.values()) {
			ArrayList visibleTiles = new ArrayList(64);
			ArrayList fallbackTiles = new ArrayList(64);
			builder.update(snapshot, visibleTiles, fallbackTiles);
			
			visibleQueue.addAll(visibleTiles);
			fallbackQueue.addAll(fallbackTiles);
		}
		
		/**
		 * All nodes of the first queue are taken.
		 */
		List results = new ArrayList(visibleQueue.size() + fallbackQueue.size() + 1);
		
		// The first list is taken whole, with no limit.
		for (;;) {
			QuadNode node = (QuadNode) visibleQueue.poll();
			if (node == null) {
				break;
			}
			
			results.add(node);
		}
		
		/**
		 * The second queue only fills the result up to 64 nodes.
		 */
		while (results.size() < 64) {
			QuadNode node = (QuadNode) fallbackQueue.poll();
			if (node == null) {
				break;
			}

			results.add(node);
		}

		return results;
	}
	
	public void wake() {
		synchronized (this) {
			active = true;
			notify();
		}
	}
	
	public void scheduleUpdate(TiledLayer layer, int minDelay) {
		synchronized (this) {
			if (active) {
				long moreTime = System.currentTimeMillis() + minDelay;
				wakeTime = Math.min(wakeTime, moreTime);
				notify();
			}
		}
	}
	
	/**
	 * @return true if no elements or layer updates are scheduled to be done,
	 * and the thread continues wait()ing its notify() calls.
	 */
	public boolean isIdle() {
		synchronized (this) {
			return wakeTime == Long.MAX_VALUE;
		}
	}
	
	public void requestStop() {
		synchronized (this) {
			finished = true;
			notify();
		}
	}
	
	public void dispose() {
		try {
			join();
		} catch (InterruptedException e) {
			return;
		}

		owner = null;
		requestQueue = null;
		layerList = null;
		options = null;
		
		// Cleared only after join(), so run() is no longer using the maps.
		meshes.clear();
		meshBuilders.clear();
		builderLayers.clear();
		unassigned.clear();
	}
	
	@Override
	public void run() {
		while (!finished) {
			long current = System.currentTimeMillis();
			long nextWake;
			
			synchronized (this) {
				// The 1 ms slack keeps the wait timeout at 2 ms or more, never 0.
				if (wakeTime <= current + 1) {
					/* The scheduled update is due now. */
					wakeTime = Long.MAX_VALUE;
					nextWake = 0L;
				}
				else {
					/* Not due yet. */
					nextWake = wakeTime;
				}
			}
			
			if (nextWake == 0L) {
				refreshGroups();

				List layerResults = collectItems();
				
				distributeItems(layerResults);
				// A redraw is requested after every pass, whether or not anything changed.
				owner.requestRedraw();
				
			} else {
				/* Wait until the scheduled time, or until notified. */
				synchronized (this) {					
					try {
						if (finished) {
							return;
						}
						// An update scheduled since wakeTime was read has moved it: it is taken up
						// now, not waited past.
						if (wakeTime != nextWake) {
							continue;
						}
						wait(
							nextWake == Long.MAX_VALUE
							? 0L 
							: nextWake - current);
					}
					catch (InterruptedException e) {
						// SKIP
					}
				}
			}
		}
	}
}
