package com.renvinor.style;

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
		this.texture = builder.texture;
		this.width = builder.width;
		this.joinType = builder.joinType;
		this.capType = builder.capType;
		this.groupStyle = builder.pointStyle;
		this.pointStyle = builder.pointStyle;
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
