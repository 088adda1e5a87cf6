package com.renvinor.raster;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap helpers for map images.
 */
public class RasterUtils {
	/**
	 * Loads a drawable resource at its own pixel size, without density scaling.
	 */
	public static Bitmap decodeResource(Resources resources, int id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		return BitmapFactory.decodeResource(resources, id, options);
	}
}
