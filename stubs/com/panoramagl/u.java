/*
 * Stand-in for PanoramaGL's image (PLImage): a bitmap, copied when asked.
 */
package com.panoramagl;

import android.graphics.Bitmap;

public class u {

	private final Bitmap bitmap;

	public u(Bitmap bitmap, boolean copy) {
		this.bitmap = copy && bitmap != null ? bitmap.copy(bitmap.getConfig(), false) : bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
