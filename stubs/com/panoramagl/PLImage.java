/*
 * Stand-in for PanoramaGL's image (PLImage): a bitmap, copied when asked.
 */
package com.panoramagl;

import android.graphics.Bitmap;

public class PLImage {

	private final Bitmap bitmap;

	public PLImage(Bitmap bitmap, boolean copy) {
		this.bitmap = copy && bitmap != null ? bitmap.copy(bitmap.getConfig(), false) : bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
