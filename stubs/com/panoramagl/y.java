/*
 * Stand-in for PanoramaGL's panorama base type (PLIPanorama): its camera and the image it shows.
 */
package com.panoramagl;

import android.graphics.Bitmap;

public abstract class y {

	private final PLCamera camera = new PLCamera();

	/** getCamera. */
	public PLCamera f() {
		return camera;
	}

	/** The image the plain panorama view shows. */
	public abstract Bitmap getPreview();
}
