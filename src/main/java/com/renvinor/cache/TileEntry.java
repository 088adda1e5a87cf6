/*
 * One tile in TileTextureCache. It is queued with a bitmap, which uploadPending recycles and nulls
 * once textureId is set.
 */
package com.renvinor.cache;

import android.graphics.Bitmap;

class TileEntry {
	final TileTextureCache owner;
	public volatile Bitmap bitmap;
	public volatile int textureId;
	public volatile int generation;
	public final int size;
	public final long key;
	public TileEntry( TileTextureCache owner, long key, final Bitmap bitmap) {
		this.owner = owner;
		this.key = key;
		this.bitmap = bitmap;
		// The bitmap must be non-null. For example, 1024*256*1.33f truncates to 348651.
		size = (int) ((bitmap.getRowBytes() * bitmap.getHeight()) * 1.33f); // estimate
	}
}
