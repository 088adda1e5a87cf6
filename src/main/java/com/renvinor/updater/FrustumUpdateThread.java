package com.renvinor.updater;

import com.renvinor.geometry.Envelope;
import com.renvinor.geometry.MapContext;
import com.renvinor.geometry.MapFrame;
import com.renvinor.geometry.Point3D;
import com.renvinor.geometry.Vector3D;
import com.renvinor.geometry.ViewState;
import com.renvinor.layers.AbstractLayer;
import com.renvinor.loading.LoadQueue;
import com.renvinor.math.MatrixUtil;
import com.renvinor.renderer.MapRenderer;
import com.renvinor.projection2.Projection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Computes the visible map envelope for the scheduled layers in a background thread.
 */
public class FrustumUpdateThread extends Thread {

	private MapRenderer owner;
	private LoadQueue uploadQueue;
	
	private ViewState snapshot;
	private Projection controller;
	/**
	 * From getAspectRatio(). When it is 0, refreshState() returns false and the pass does no work.
	 */
	private float aspect;
	private List lastPoints = new ArrayList();
	/**
	 * While lastPoints is empty, an empty point set matches it and this initial envelope is
	 * returned without calling getCoverage().
	 */
	private Envelope lastHull = new Envelope(0.0, 0.0, 0.0, 0.0);
	/**
	 * At most one DelayedTask per layer, kept so by scheduleTask().
	 */
	private LinkedList pending = new LinkedList();
	/**
	 * Set by scheduleTask() and cleared by the pending scan, so a task scheduled after the scan is
	 * not waited past.
	 */
	private boolean scheduled;
	
	private volatile boolean active;
	private volatile boolean finished;
	
	public FrustumUpdateThread(MapRenderer forOwner, MapContext forContext) {
		owner = forOwner;
		uploadQueue = forContext.uploadQueue;
		
		setPriority(Thread.MIN_PRIORITY);
		start();
	}
	
	private void applyFrustum(List layers) {
		Envelope mapExtents = computeFrustum();
		MapFrame frame = new MapFrame(mapExtents, snapshot, controller.getProjection());

		/**
		 * Pass the frame to the visible layers.
		 */
		for (AbstractLayer layer : (List<AbstractLayer>) layers) {
			if (layer.isVisible() && layer.isInZoomRange(snapshot.zoom)) {
				layer.draw(frame);
			}
		}
	}
	
	private boolean refreshState() {
		/* Copying in the state. */
		final Projection previousController = controller;
		
		owner.setLocked(true);
		try {
			aspect = owner.getAspectRatio();
			snapshot = owner.getViewport();
			controller = owner.getController();
		} finally {
			owner.setLocked(false);
		}
		// A new controller invalidates the cached points and envelope.
		if (controller != previousController) {
			lastPoints = new ArrayList();
			lastHull = new Envelope(0.0, 0.0, 0.0, 0.0);
		}
		
		return aspect != 0;
	}
	
	private Envelope computeFrustum() {
		/** 
		 * The inverse of the snapshot's view-projection matrix: clip space to the map.
	 	 */
		double[] inverseViewProjection = new double[16];
		MatrixUtil.invert(inverseViewProjection, 0, snapshot.viewProjectionData, 0);
		
		/*
		 * Points where the frustum edges meet the surface.
		 */
		List groundPoints = new ArrayList(12);

		// Twelve edges of the clip cube. prefix picks the axis bit (1, 2 or 4), and the other two
		// bits come from the low two bits. Permutation 6 gives prefix 1, start 4 and q 6.
		for (int permutation = 0; permutation < 12; permutation++) {
			int prefix = (permutation & 12) >> 2;
			
			int pExt = (permutation & 2) << (5 - prefix >> 2);
			int nExt = (permutation & 1) << (4 - prefix >> 2);
			int startExt = pExt | nExt;
				
			int qExt = startExt | (1 << prefix);
			
			double[] results = new double[7];
			/**
			 * Transform both ends of the frustum edge; the transformed
			 * vector is written to the first four elements.
			 */
			double[] asVector = new double[8];
			// ±1.1 in x and y goes past the ±1 clip range, so the envelope reaches slightly beyond
			// the screen edges.
			asVector[4] = (startExt & 1) == 0 ? +1.1f : -1.1f;
			asVector[5] = (startExt & 2) == 0 ? +1.1f : -1.1f;
			asVector[6] = (startExt & 4) == 0 ? 1.0 : -1.0;
			asVector[7] = 1.0;
			MatrixUtil.transformVector(asVector, 0, inverseViewProjection, 0, asVector, 4);

			// Division by w turns the homogeneous result into a 3D point.
			results[0] = asVector[0] / asVector[3];
			results[1] = asVector[1] / asVector[3];
			results[2] = asVector[2] / asVector[3];
			Point3D rayStart = new Point3D(results[0], results[1], results[2]);			
			asVector = new double[8];
			asVector[4] = (qExt & 1) == 0 ? +1.1f : -1.1f;
			asVector[5] = (qExt & 2) == 0 ? +1.1f : -1.1f;
			asVector[6] = (qExt & 4) == 0 ? 1.0 : -1.0;
			asVector[7] = 1.0;
			MatrixUtil.transformVector(asVector, 0, inverseViewProjection, 0, asVector, 4);
			
			results[0] = asVector[0] / asVector[3];
			results[1] = asVector[1] / asVector[3];
			results[2] = asVector[2] / asVector[3];
			Point3D rayEnd = new Point3D(results[0], results[1], results[2]);
			
			/*
			 * Intersect the edge with the surface; only hits within the edge count.
			 */
			Vector3D worldRay = new Vector3D(rayStart, rayEnd);
			for (double collisionAt : controller.solveRayIntersections(rayStart, worldRay, true)) {
				if (collisionAt < 0 || collisionAt > 1) {
					continue;
				}
				
				results[0] = rayStart.x + worldRay.x * collisionAt;
				results[1] = rayStart.y + worldRay.y * collisionAt;
				results[2] = rayStart.z + worldRay.z * collisionAt;
				groundPoints.add(new Point3D(
					results[0],
					results[1],
					results[2]));
			}
		}
		
		/*
		 * Reuse the previous envelope when the points did not change.
		 */
		Envelope shape;
		// getCoverage() is skipped when the point list equals the previous one.
		if (groundPoints.equals(lastPoints)) {
			shape = lastHull;
		} else {
			lastHull = controller.getCoverage(
				(Point3D[]) groundPoints.toArray(new Point3D[groundPoints.size()]));
			lastPoints = groundPoints;
			shape = lastHull;
		}
		
		return shape;
	}
	
	public void wake() {
		synchronized (this) {
			active = true;
			notify();
		}
	}
	
	public void scheduleTask(AbstractLayer layer, int delayMs) {
		// The time is taken before the lock, so time spent waiting for it does not delay the task.
		long realTime = System.currentTimeMillis() + delayMs;
		synchronized (this) {
			if (active) {
				scheduled = true;
				boolean hasPair = false;
				for (Iterator iter = pending.iterator(); iter.hasNext(); ) {
					DelayedTask entry = (DelayedTask) iter.next();
					// Matched by identity. A repeat request for a layer keeps the earlier due
					// time.
					if (entry.layer == layer) {
						entry.dueTime = Math.min(entry.dueTime, realTime);
						hasPair = true;
						notify();
						break;
					}
				}
				
				if (!hasPair) {
					pending.add(new DelayedTask(layer, realTime));
					notify();
				}
			}
		}
	}
	
	/**
	 * Idle only when no layer is pending at all.
	 */
	public boolean isIdle() {
		synchronized (this) {
			return pending.isEmpty();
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
		uploadQueue = null;
	}
	
	@Override
	public void run() {
		final List sorted = new ArrayList();
		
		while (!finished) {
			long currentTime = System.currentTimeMillis();
			sorted.clear();
			long nextWake = Long.MAX_VALUE;

			synchronized (this) {
				scheduled = false;
				Iterator pendingIter = pending.iterator();
				
				while (pendingIter.hasNext()) {
					DelayedTask delayed = (DelayedTask) pendingIter.next();
					// The 1 ms slack keeps the remaining delay at 2 ms or more, never 0.
					if (delayed.dueTime <= currentTime + 1) {
						sorted.add(delayed.layer);
						pendingIter.remove();
						continue;
					}
					
					// A relative delay, unlike the absolute wakeTime of the other threads.
					nextWake = Math.min(nextWake, delayed.dueTime - currentTime);
				}
			}
			
			if (!sorted.isEmpty()) {
				/* The due tasks are processed only when refreshState() allows it. */
				if (refreshState()) {
					// The due layers are flushed before their new frames are applied.
					uploadQueue.flush(sorted);
					applyFrustum(sorted);
					owner.requestRedraw();
				}
			} else {
				/* In the idle mode, we wait() for successive tasks. */
				synchronized (this) {					
					try {
						// Rechecked under the lock so that a stop request cannot be missed before
						// wait().
						if (finished) {
							return;
						}
						if (scheduled) {
							continue;
						}
						/* A zero timeout waits until notified. */
						wait(nextWake == Long.MAX_VALUE ? 0L : nextWake);
					} catch (InterruptedException s) {
						// skip
					}
				}
			}
		}
	}
}
