/*
 * Holds one TextureCache entry: its GL texture id, the frame generation it was last used in, and
 * its estimated byte size.
 */
package com.renvinor.cache;

import android.graphics.Bitmap;

class TextureEntry {
	final TextureCache owner;
	/**
	 * These are volatile because getTexture writes them under the texture's lock, not the cache's
	 * lock.
	 */
	public volatile int textureId;
	public volatile int generation;
	public final int size;
	public TextureEntry(TextureCache owner, final Bitmap bitmap) {
		this.owner = owner;
		if (bitmap != null) {
			size = bitmap.getRowBytes() * bitmap.getHeight() * 4 / 3; // estimate
		} else {
			size = 0;
		}

	}
}
