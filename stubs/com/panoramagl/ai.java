/*
 * Stand-in for PanoramaGL's spherical panorama: one image, shown as it is.
 */
package com.panoramagl;

import android.graphics.Bitmap;

public class ai extends y {

	private u image;

	/** setImage. */
	public void a(u image) {
		this.image = image;
	}

	public Bitmap getPreview() {
		return image == null ? null : image.getBitmap();
	}
}
