/*
 * Keeps the renderer's running animations in one list, synchronizing on that list for every
 * access, and drives them from update. animateValue and animatePoint build an animation, drop any
 * queued animation of a compatible type and append the new one, while cancelType only drops.
 * update and finishAll copy the list under the lock and call apply on the copies outside it, so
 * renderer setters run without the lock held.
 */
package com.renvinor.renderer;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.renvinor.geometry.Point3D;
import com.renvinor.projection3.Projection;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class AnimationQueue {
	private final List queue;
	private final Interpolator interpolator;
	final MapRenderer renderer;

	public AnimationQueue(MapRenderer renderer) {
		this.queue = new LinkedList();
		this.interpolator = new AccelerateDecelerateInterpolator();

		this.renderer = renderer;
	}

	// The two focus animation types (0 and 1) replace each other
	private boolean isCompatible(int type1, int type2) {
		return type1 == type2 || (type1 == 0 || type1 == 1) && (type2 == 0 || type2 == 1);
	}

	public void update() {
		long now = System.currentTimeMillis();
		List active = null;
		synchronized (this.queue) {
			if (this.queue.isEmpty()) {
				return;
			}

			// The copy is taken before expired entries are removed, so an animation that has just
			// ended still gets one last apply with progress clamped to 1.
			active = new LinkedList(this.queue);

			Iterator queueIterator = this.queue.listIterator();
			while (queueIterator.hasNext())
				if (now > ((Animation) queueIterator.next()).endTime) {
					queueIterator.remove();
				}
		}
		Iterator activeIterator = active.iterator();
		Animation animation;
		while (activeIterator.hasNext()) {
			animation = (Animation) activeIterator.next();
			float progress = (float) (now - animation.startTime) / (float) (animation.endTime - animation.startTime);
			// The clamped linear progress is passed through the accelerate-decelerate curve, which
			// starts and ends slowly.
			animation.apply(interpolator.getInterpolation(Math.min(1.0F, progress)));
		}
		this.renderer.requestRedraw();
	}

	public void cancelType(int type) {
		synchronized (this.queue) {
			ListIterator queueIterator = this.queue.listIterator();

			while (queueIterator.hasNext()) {
				Animation existing = (Animation) queueIterator.next();
				// Types 0 and 1 are compatible, so cancelling either one removes both.
				if (this.isCompatible(type, existing.type)) {
					queueIterator.remove();
				}
			}

		}
	}

	public void animateValue(int type, int duration, float target) {
		Animation animation = new Animation(this, type, duration, target);
		synchronized (this.queue) {
			ListIterator queueIterator = this.queue.listIterator();

			while (queueIterator.hasNext()) {
				Animation existing = (Animation) queueIterator.next();
				if (this.isCompatible(type, existing.type)) {
					// Rescale the duration by the value still to cover, at most twice the requested duration
					float valuePerMillis = (animation.endValue - animation.startValue) / (float) duration;
					int newDuration = (int) ((animation.endValue - animation.startValue) / valuePerMillis);
					// The result is held between 1 ms and twice the requested duration. It is only
					// set when a compatible animation was already queued.
					animation.setDuration(Math.max(1, Math.min(duration * 2, newDuration)));
					queueIterator.remove();
				}
			}

			this.queue.add(animation);
		}

		this.renderer.requestRedraw();
	}

	public void animatePoint(int type, int duration, Point3D target) {
		// The projection is looked up before the lock is taken and is used for both distances.
		Projection projection = this.renderer.getController().getProjection();
		Animation animation = new Animation(this, type, duration, target);
		synchronized (this.queue) {
			ListIterator queueIterator = this.queue.listIterator();

			while (queueIterator.hasNext()) {
				Animation existing = (Animation) queueIterator.next();
				if (this.isCompatible(type, existing.type)) {
					// Rescale the duration by the distance still to cover, at most twice the requested duration
					float distancePerMillis = (float) projection.distance(animation.startPoint, animation.endPoint) / (float) duration;
					int newDuration = (int) ((float) projection.distance(animation.startPoint, target) / distancePerMillis);
					animation.setDuration(Math.max(1, Math.min(duration * 2, newDuration)));
					queueIterator.remove();
				}
			}

			this.queue.add(animation);
		}

		this.renderer.requestRedraw();
	}

	/**
	 * Applies every queued animation at its end value and empties the queue; unlike update, it
	 * does not request a redraw.
	 */
	public void finishAll() {
		List pending = null;
		synchronized (this.queue) {
			pending = new LinkedList(this.queue);
			this.queue.clear();
		}
		Iterator pendingIterator = pending.iterator();

		while (pendingIterator.hasNext()) {
			Animation animation = (Animation) pendingIterator.next();
			animation.apply(1.0F);
		}

	}
}
