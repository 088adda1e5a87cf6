package com.renvinor.callout;

import android.graphics.Bitmap;

/**
 * Single-method callback that receives a finished Bitmap.
 */
public interface BitmapCallback {

	/**
	 * Receives a bitmap when it is ready.
	 * 
	 * @param bitmap the {@link Bitmap}
	 */
	public void onBitmapReady(Bitmap bitmap);
	
}
