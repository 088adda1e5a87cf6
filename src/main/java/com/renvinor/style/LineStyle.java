package com.renvinor.style;

import android.graphics.Bitmap;

import com.renvinor.geometry.Texture;

/**
 * Line look. joinType: 0 none, 1 bevel, other round; capType: 0 none, 1 flat,
 * other round. groupStyle (also read as pointStyle) styles the line's points.
 */
public class LineStyle extends Style {
	public final Texture texture;
	public final float width;
	public final int joinType;
	public final int capType;
	public final IconStyle groupStyle;
	public final IconStyle pointStyle;

	protected LineStyle(Builder builder) {
		super(builder);
		// without a texture of its own the line is a plain one, tinted by the colour
		this.texture = builder.texture != null ? builder.texture : Texture.createScaled(plainLine(), builder.width);
		// in the units of the texture's width, as the marker style's width
		this.width = texture.width;
		this.joinType = builder.joinType;
		this.capType = builder.capType;
		this.groupStyle = builder.pointStyle;
		this.pointStyle = builder.pointStyle;
	}

	private static Bitmap plainLine() {
		Bitmap bitmap = Bitmap.createBitmap(8, 1, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFFFFFFFF);
		return bitmap;
	}

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder extends Style.Builder {
		private Texture texture;
		private float width = 0.1f;
		private int joinType = 1;
		private int capType = 1;
		private IconStyle pointStyle;

		public Builder setWidth(float width) {
			this.width = width;
			return this;
		}

		@Override
		public LineStyle build() {
			return new LineStyle(this);
		}
	}
}
