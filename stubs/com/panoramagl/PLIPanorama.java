/*
 * Stand-in for PanoramaGL's panorama base type (PLIPanorama): its camera and the image it shows.
 */
package com.panoramagl;

import android.graphics.Bitmap;

public abstract class PLIPanorama {

	private final PLCamera camera = new PLCamera();

	public PLCamera getCamera() {
		return camera;
	}

	/** The image the plain panorama view shows. */
	public abstract Bitmap getPreview();
}
