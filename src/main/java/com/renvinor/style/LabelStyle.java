/*
 * Keeps a label's settings as public, mutable fields with defaults; the constructor only passes
 * the builder to Style for the colour, so callers must assign any other field on the built object.
 */
package com.renvinor.style;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.renvinor.geometry.Color;

/**
 * Placement and look of labels (texts and markers).
 */
public class LabelStyle extends Style {
	public Typeface typeface = Typeface.DEFAULT;
	public float textSize = 16;
	public Bitmap backgroundBitmap;
	public Bitmap iconBitmap;
	public float iconAlignX, iconAlignY;
	public float strokeWidth;
	public Color strokeColor = new Color(0xFF000000);
	public Color textColor = new Color(0xFF000000);
	public boolean alwaysReady;
	public boolean ready;
	public boolean splitPolylines;
	public boolean allowOverlap;
	public boolean flippable = true;
	public int priority;
	public int placementMode;
	public int orientation;
	public float anchorX, anchorY;
	public float offsetX, offsetY, offsetZ;

	/**
	 * Protected, so only subclasses such as MarkerStyle and TextStyle create it.
	 */
	protected LabelStyle(Builder builder) {
		super(builder);
	}
}
