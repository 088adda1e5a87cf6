package com.renvinor.updater;

import com.renvinor.element.AbstractLabel;
import com.renvinor.geometry.MapContext;
import com.renvinor.geometry.ViewState;
import com.renvinor.layers.LayerList;
import com.renvinor.layers.MapLayer;
import com.renvinor.layers.VectorTileLayer;
import com.renvinor.layers.VisibilityLayer;
import com.renvinor.renderer.MapRenderer;
import com.renvinor.projection2.Projection;
import com.renvinor.renderer.LabelPlacer;
import com.renvinor.style.LabelStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;

/**
 * Places the labels of the visible layers in a background thread.
 */
public class ElementUpdateThread extends Thread {
	
	private LayerList layerList;
	private MapRenderer owner;
	private volatile boolean active;
	private volatile boolean finished;
	/**
	 * Long.MAX_VALUE means nothing is scheduled. isIdle() tests for exactly this value, and run()
	 * then waits with no timeout.
	 */
	private volatile long wakeTime = Long.MAX_VALUE;
	
	private LabelPlacer placer;
	private ViewState snapshot;
	private Projection controller;
	
	public ElementUpdateThread(MapRenderer mapRenderer, MapContext context) {
		this.layerList = context.layers;
		this.owner = mapRenderer;
		
		setPriority(Thread.MIN_PRIORITY);
		// start() runs last so the new thread sees layerList and owner, which are assigned just
		// before it.
		start();
	}
	
	/**
	 * A common place to update a list of elements.
	 * @param elements list of elements to handle
	 * @return true if any updates were made
	 */
	private boolean updateList(List<AbstractLabel> elements) {
		boolean needsUpdate = false;
		
		// The labelled block lets the scan stop at the first label that needs placing, so an
		// all-settled list costs only one pass.
		findDirty: {
			for (AbstractLabel text : elements) {
				/** 
				 * A label that is not visible yet needs placing.
				 */
				if (!text.getPlacement().ready) {
					needsUpdate = true;
					break findDirty;
				}

				/* A styled label whose style is not ready needs placing too. */
				LabelStyle activeStyle = (LabelStyle) text.getPlacement().style;
				if (activeStyle != null && !activeStyle.ready) {
					needsUpdate = true;
					break findDirty;
				}
			}
		}
		
		if (needsUpdate) {
			/**
			 * Sort the elements by three criteria:
			 * - whether the style is ready,
			 * - the style priority,
			 * - whether the element was previously visible.
			 * Thus sorted, the elements will be placed in order.
			 */
			Queue<AbstractLabel> reordered = new PriorityQueue<AbstractLabel>(
				elements.size() + 1, new UpdateOrderComparator(this));
			// The queue capacity is size + 1 because PriorityQueue rejects a capacity below 1.
			for (AbstractLabel text : elements) {
				/** 
				 * Only labels with a style are placed.
				 */
				if (text.getPlacement().style != null) {
					reordered.add(text);
				}
			}
			
			/**
			 * Place all elements onto the screen. Labels that were visible keep
			 * their previous place if it still fits.
			 */
			boolean updated = false;
			
			// placer and snapshot are set by refreshState(), which run() calls before this. Without
			// that call, placer is null on the first pass.
			placer.setView(snapshot);
			// Every call clears the placer, so the vector tile group and the plain layer group in
			// collectAndUpdate() never block each other.
			placer.clear();
			
			placing: {
				for (;;) {
					AbstractLabel text = reordered.poll();
					if (text == null) {
						break placing;
					}
					
					/**
					 * First attempt: try to place the label where it was before.
					 */
					boolean visible = text.getPlacement().ready;
					// A visible label that still fits at its old place is kept and does not count
					// as an update.
					if (!visible || !placer.placeLabelIfFits(text, true)) {
						/**
						 * Either a new one, or one that no longer fits its
						 * previous location.
						 */
						boolean placed = placer.placeLabel(text);
						// The screen changes when a label appears or when a previously visible one
						// moves or hides. A new label that cannot be placed changes nothing:
						// placed false, visible false, so nothing is added to updated.
						updated |= placed | visible;
						text.getPlacement().ready = placed;
					}
				}
			}
			
			return updated;
		}
		
		/**
		 * Nothing needs placing.
		 */
		return false;
	}
	
	/**
	 * Copies the viewport state from the renderer and creates a new
	 * LabelPlacer when the projection has changed.
	 */
	private void refreshState() {
		// Held so that a changed controller object can be detected by reference.
		Projection previousController = controller;
		
		owner.setLocked(true);
		// finally resets setLocked(false) even if a getter throws.
		try {
			snapshot = owner.getViewport();
			controller = owner.getController();
		} finally {
			owner.setLocked(false);
		}
		
		// Identity test. On the first call controller was null, so a placer is always created then.
		if (controller != previousController) {
			placer = new LabelPlacer(controller.getProjection());
		}
	}
	
	private boolean collectAndUpdate() {
		ViewState snapshot = owner.getViewport();
		List<AbstractLabel> labels = new ArrayList<AbstractLabel>();
		boolean updated = false;
		
		for (MapLayer layer : (List<MapLayer>) layerList.getAllLayers()) {
			
			// Labels of skipped layers are not collected, so their visible flags stay as they
			// were.
			if (!layer.isVisible() || !layer.isInZoomRange(snapshot.zoom)) {
				continue;
			}
			
			/**
			 * Collect the labels of each layer.
			 * Two separate processing branches fit both of the types of
			 * layers.
			 */
			if (layer instanceof VisibilityLayer) {
				VisibilityLayer visibleLayer = (VisibilityLayer) layer;
				
				List<AbstractLabel> singleLabel = visibleLayer.getElements();
				
				if (singleLabel != null) {
					labels.addAll(singleLabel);
				}
			}
			else if (layer instanceof VectorTileLayer) {
				List<AbstractLabel> vectorLabels = new ArrayList<AbstractLabel>();
				for (VisibilityLayer tile : (List<VisibilityLayer>) ((VectorTileLayer) layer).getOverlayLayers()) {
					List<AbstractLabel> tileLabels = tile.getElements();
					
					if (tileLabels != null) {
						vectorLabels.addAll(tileLabels);
					}
				}
				
				/**
				 * Handle updates separately, for vector tiles.
				 */
				if (updateList(vectorLabels)) {
					updated = true;
				}
			}
		}
		// All VisibilityLayer labels are placed together in one pass after every layer has been
		// visited.
		if (updateList(labels)) {
			updated = true;
		}
		
		return updated;
	}
	
	public void wake() {
		synchronized (this) {
			active = true;
			notify();
		}
	}
	
	public void scheduleUpdate(MapLayer layer, int delayInMs) {
		synchronized (this) {
			// Requests made before wake() are ignored.
			if (active) {
				long scheduledTime = System.currentTimeMillis() + delayInMs;
				// The earliest request wins. With a pending wake at now+500, a request with delay
				// 100 moves it to now+100.
				wakeTime = Math.min(wakeTime, scheduledTime);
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
			// Blocks until run() returns, so requestStop() must come first or this never returns.
			join();
		} catch (InterruptedException e) {
			// If interrupted, the references are kept.
			return;
		}
		
		owner = null;
		layerList = null;
	}
	
	@Override
	public void run() {
		while (!finished) {
			long current = System.currentTimeMillis();
			long nextWake;
			
			synchronized (this) {
				// The 1 ms slack keeps a not-yet-due timeout at 2 ms or more, so wait() never
				// receives 0, which would mean waiting until notified.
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
				refreshState();
				boolean redrawRecommended = collectAndUpdate();
				if (redrawRecommended) {
					owner.requestRedraw();
				}
				
			} else {
				/* Wait until the scheduled time, or until notified. */
				synchronized (this) {					
					try {
						// Rechecked under the lock. A requestStop() that ran before this point
						// would have notified nobody, and wait() would block.
						if (finished) {
							return;
						}
						// A timeout of 0 waits until notified.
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
