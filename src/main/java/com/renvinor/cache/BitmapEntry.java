/*
 * Holds one BitmapCache texture: its GL id, the frame generation it was last used in, and its
 * estimated byte size.
 */
package com.renvinor.cache;

import android.graphics.Bitmap;

class BitmapEntry {
	final BitmapCache owner;
	public int textureId;
	public int generation;
	public final int size;
	public BitmapEntry(BitmapCache owner, final Bitmap bitmap) {
		this.owner = owner;
		if (bitmap != null) {
			// Integer arithmetic: a 1024-byte row with 256 rows gives 1024*256*4/3 = 349525.
			size = bitmap.getRowBytes() * bitmap.getHeight() * 4 / 3; // estimate
		} else {
			size = 0;
		}

	}
}
