/*
 * Turns the builder's bitmap and size into one scaled texture at build time, and exposes that
 * single texture under four field names along with its width and height. Without a bitmap, every
 * texture field is null, loaded is false, and width and height are 0.
 */
package com.renvinor.style;

import android.graphics.Bitmap;

import com.renvinor.geometry.Texture;

/**
 * Marker look: a bitmap drawn at the given size.
 */
public class MarkerStyle extends LabelStyle {
	public final boolean loaded;
	public final Texture texture;
	public final Texture image;
	public final Texture pickingImage;
	public final Texture size;
	public final float width, height;

	protected MarkerStyle(Builder builder) {
		super(builder);
		// Texture.createScaled is called only when a bitmap was set; the size defaults to 1.
		texture = builder.bitmap != null ? Texture.createScaled(builder.bitmap, builder.size) : null;
		image = texture;
		pickingImage = texture;
		size = texture;
		loaded = texture != null;
		width = texture != null ? texture.width : 0;
		height = texture != null ? texture.height : 0;
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Extends Style.Builder rather than a label builder, so it carries only colour, bitmap and
	 * size; the inherited label fields are set on the built style.
	 */
	public static class Builder extends Style.Builder {
		private Bitmap bitmap;
		private float size = 1;

		public Builder setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
			return this;
		}

		public Builder setSize(float size) {
			this.size = size;
			return this;
		}

		@Override
		public MarkerStyle build() {
			return new MarkerStyle(this);
		}
	}
}
