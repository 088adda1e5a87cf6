/*
 * Stand-in for PanoramaGL's spherical panorama: one image, shown as it is.
 */
package com.panoramagl;

import android.graphics.Bitmap;

public class PLSphericalPanorama extends PLIPanorama {

	private PLImage image;

	public void setImage(PLImage image) {
		this.image = image;
	}

	public Bitmap getPreview() {
		return image == null ? null : image.getBitmap();
	}
}
