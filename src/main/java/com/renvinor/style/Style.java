package com.renvinor.style;

import com.renvinor.geometry.Color;

/**
 * Base of all element styles. Styles are immutable; builders make them.
 */
public class Style {
	public final Color color;

	protected Style(Builder builder) {
		this.color = new Color(builder.color);
	}

	/**
	 * Base builder; the colour is ARGB.
	 */
	public static class Builder {
		protected int color = 0xFFFFFFFF;

		public Builder setColor(int color) {
			this.color = color;
			return this;
		}

		public Style build() {
			return new Style(this);
		}
	}
}
