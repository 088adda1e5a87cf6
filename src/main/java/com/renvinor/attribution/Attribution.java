package com.renvinor.attribution;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Attribution for supplied images or text
 */
public class Attribution {
	private final String text;
	private Bitmap bitmap;

	/**
	 * @return Bitmap of Attribution text
	 */
	public Bitmap getBitmap() {
		// The bitmap is rendered once and cached. With the bitmap constructor it is never rendered
		// from text.
		if (bitmap != null) {
			return bitmap;
		}
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.RIGHT);
		textPaint.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
		textPaint.setTextSize(30.0f);
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		int width = (int) textPaint.measureText(text);
		// Ascent is negative, so it is negated. For example, an ascent of -28 and a descent of 7
		// give 35 pixels.
		int height = (int) (-fontMetrics.ascent + fontMetrics.descent);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		textPaint.setColor(Color.WHITE);
		textPaint.setAlpha(128);
		// A half-transparent white outline goes first, and the black fill is drawn over it.
		// Reversing the order would cover the fill.
		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setStrokeWidth(4.0f);
		// With right alignment, x equals width ends the text at the right edge. A baseline at
		// -ascent puts the ascent top at row 0.
		canvas.drawText(text, width, -fontMetrics.ascent, textPaint);
		textPaint.setColor(Color.BLACK);
		textPaint.setAlpha(128);
		textPaint.setStyle(Paint.Style.FILL);
		canvas.drawText(text, width, -fontMetrics.ascent, textPaint);
		this.bitmap = bitmap;
		return bitmap;
	}

	public final float scale;
	public final float offsetX;
	public final float offsetY;

	/**
	 * Create attribution supplying your own bitmap
	 * 
	 * @param bitmap the bitmap to show
	 * @param scale the scale of the bitmap
	 */
	public Attribution(Bitmap bitmap, float scale, float offsetX, float offsetY) {
		this.bitmap = bitmap;
		this.text = null;
		this.scale = scale;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	/**
	 * Create attribution automatically creating a bitmap from the text
	 * 
	 * @param text the attribution text to show
	 * @param scale the scale of the attribution text
	 */
	public Attribution(String text, float scale, float offsetX, float offsetY) {
		this.bitmap = null;
		this.text = text;
		this.scale = scale;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}
}
