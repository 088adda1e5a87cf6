/*
 * Stand-in for PanoramaGL's camera: where the view looks (pitch, yaw) and its zoom.
 */
package com.panoramagl;

import android.view.View;

public class PLCamera {

	static final float MIN_ZOOM = 1, MAX_ZOOM = 4, ZOOM_STEP = 1.25f;

	public float pitch;
	public float yaw;
	public float zoom = 1;
	boolean locked;
	View view;

	public void lookAt(float pitch, float yaw) {
		this.pitch = pitch;
		this.yaw = yaw;
	}

	public void zoomIn() {
		setZoom(zoom * ZOOM_STEP);
	}

	public void zoomOut() {
		setZoom(zoom / ZOOM_STEP);
	}

	private void setZoom(float value) {
		if (locked)
			return;
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, value));
		if (view != null)
			view.invalidate();
	}
}
