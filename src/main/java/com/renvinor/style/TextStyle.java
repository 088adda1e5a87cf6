/*
 * Adds text and callout-balloon settings as public, mutable fields with defaults on top of the
 * inherited label fields. The builder sets only the colour, so every other setting is changed on
 * the built object.
 */
package com.renvinor.style;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Style of texts, and of the callout balloons (title and subtitle).
 */
public class TextStyle extends LabelStyle {
	public Typeface font = Typeface.DEFAULT;
	/**
	 * Each instance gets its own Paint, so changing one style's paint leaves other styles
	 * untouched.
	 */
	public Paint paint = new Paint();
	public float size = 16;
	public boolean visible = true;
	public float width, height;

	public int maxWidth = 300;
	public int lineSpacing = 2;
	public int padding = 8;
	public int arrowSize = 10;
	public int borderWidth = 1;
	public int borderColor = 0xFF000000;
	public int borderRadius = 6;
	public int backgroundColor = 0xFFFFFFFF;
	public int backgroundRadius = 6;
	public int titleColor = 0xFF000000;
	public int subtitleColor = 0xFF404040;
	public Typeface titleFont = Typeface.DEFAULT_BOLD;
	public Typeface subtitleFont = Typeface.DEFAULT;
	public float titleSize = 16;
	public float subtitleSize = 14;
	public float scale = 1;
	public Paint.Align titleAlign = Paint.Align.LEFT;
	public Paint.Align subtitleAlign = Paint.Align.LEFT;

	protected TextStyle(Builder builder) {
		super(builder);
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Adds no setters of its own, so build() yields a style with the chosen colour and every other
	 * field at its default.
	 */
	public static class Builder extends Style.Builder {
		@Override
		public TextStyle build() {
			return new TextStyle(this);
		}
	}
}
