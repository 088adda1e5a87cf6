/*
 * Holds one running change of a renderer property. At construction it reads the property's current
 * value and records the target plus a start and end time, and apply(t) writes the value for
 * progress t back through the owning queue's renderer. Types 2, 3 and 4 animate rotation, zoom and
 * tilt as floats, and types 0 and 1 animate the focus point.
 */
package com.renvinor.renderer;

import com.renvinor.geometry.Point3D;
import com.renvinor.log.DebugLog;
import com.renvinor.math.GeometryUtils;

class Animation {
	public final int type;
	public final long startTime;
	/**
	 * Not final, so the queue can stretch or shorten the animation through setDuration after it is
	 * built.
	 */
	public long endTime;
	public final float startValue;
	public final float endValue;
	public final Point3D startPoint;
	public final Point3D endPoint;
	final AnimationQueue queue;

	public Animation(AnimationQueue queue, int type, int duration, float target) {
		this.queue = queue;

		float start = 0.0F;
		switch (type) {
		case 2:
			// Normalize both angles to [0, 360) and take the shorter way round
			start = (queue.renderer.getRotation() % 360.0F + 360.0F) % 360.0F;
			target = (target % 360.0F + 360.0F) % 360.0F;
			if (Math.abs(target - start) > 180.0F) {
				// Example: a rotation of 350 and a target of 10 differ by 340, so start becomes
				// -10 and the value moves 20 degrees up instead of 340 down.
				if (target > start) {
					start += 360.0F;
				} else {
					start -= 360.0F;
				}
			}
			break;

		case 3:

			start = queue.renderer.getZoom();
			break;
		case 4:

			start = queue.renderer.getTilt();
			break;
		default:
			DebugLog.debug("AnimationQueue: unsupported animation type " + type);
			break;
		}

		this.type = type;
		this.startTime = System.currentTimeMillis();
		this.endTime = this.startTime + duration;
		this.startValue = start;
		this.endValue = target;
		this.startPoint = null;
		this.endPoint = null;
	}

	public Animation(AnimationQueue queue, int type, int duration, Point3D target) {
		this.queue = queue;

		Point3D start = target;
		switch (type) {
		case 0:
		case 1:
			start = queue.renderer.getFocusPoint();
			break;
		// For any type other than 0 or 1 the start point stays equal to the target.
		default:
			DebugLog.debug("AnimationQueue: unsupported animation type " + type);
			break;
		}

		this.type = type;
		this.startTime = System.currentTimeMillis();
		this.endTime = this.startTime + duration;
		this.startValue = 0.0F;
		this.endValue = 0.0F;
		this.startPoint = start;
		this.endPoint = target;
	}

	public float interpolateValue(float t) {
		return this.startValue + (this.endValue - this.startValue) * t;
	}

	public void setDuration(int duration) {
		this.endTime = this.startTime + duration;
	}

	/**
	 * Asks the projection for a rotation that carries startPoint toward endPoint at fraction t,
	 * then applies that rotation to startPoint.
	 */
	public Point3D interpolatePoint(float t) {
		double[] rotation = this.queue.renderer.getController().getProjection().rotationMatrix(this.startPoint, this.endPoint, t);
		return GeometryUtils.transformPoint(this.startPoint, rotation);
	}

	public void apply(float t) {
		switch (this.type) {
		case 0:
		case 1:
			Point3D point = this.interpolatePoint(t);
			// Type 0 passes true as the last argument of setFocus and type 1 passes false.
			this.queue.renderer.setFocus(point.x, point.y, point.z, this.type == 0);
			break;
		case 2:
			this.queue.renderer.setRotation(this.interpolateValue(t));
			break;
		case 3:
			this.queue.renderer.setZoom(this.interpolateValue(t));
			break;
		case 4:
			this.queue.renderer.setTilt(this.interpolateValue(t));
		}

	}
}
