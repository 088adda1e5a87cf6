/*
 * Measures and renders a text label with an optional background bitmap and icon. The constructor
 * measures the text in pixels and grows the bounds to fit the background and icon. It records
 * where the text sits inside those bounds. It stores width and height scaled by 3000 into map
 * units. render() divides that scale back out and draws background, icon and text into a bitmap.
 * It returns a Texture with matching texture coordinates. getEdgeSpans rasterizes the bare text
 * once and caches, per pixel column, the lengths of the filled runs to its left and right.
 */
package com.renvinor.element;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import com.renvinor.geometry.Texture;
import com.renvinor.math.MathUtils;
import com.renvinor.style.LabelStyle;

public class TextLabel {
	public final String text;
	public final LabelStyle style;
	public final float textWidth;
	public final float textHeight;
	
    public final float width;
    public final float height;
    public final float offsetX;
    public final float offsetY;
    
    private int[] edgeSpans;

	public TextLabel(String text, LabelStyle style) {
		this.text = text;
		this.style = style;
		

	    // Without a style every size and offset is zero.
	    if (style == null) {
	        offsetX = 0;
	        offsetY = 0;
	        textWidth = 0;
	        textHeight = 0;
	        width = 0;
	        height = 0;
	        return;
	    }

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTypeface(style.typeface);
		paint.setTextSize(style.textSize);

		Paint.FontMetrics metrics = paint.getFontMetrics();

		// Two pixels of padding are added on each axis, so the width is the measured advance plus
		// 4.
		textWidth = paint.measureText(text) + 4;
		// Ascent is negative, so minus ascent plus descent is the full line height.
		textHeight = -metrics.ascent + metrics.descent + 4;

        float w = textWidth;
        float h = textHeight;
        float ox = 0;
        float oy = 0;

        // add background to computation
        if (style != null && style.backgroundBitmap != null) {
            w = Math.max(w, style.backgroundBitmap.getWidth());
            h = Math.max(h, style.backgroundBitmap.getHeight());
            // The text is centered in the background, for example a 50 pixel text in an 80 pixel
            // background gets ox 15.
            ox = (w-textWidth)/2;
            oy = (h-textHeight)/2;
        }

        // add icon to computation
        if (style != null && style.iconBitmap != null) {
            int iconWidth = style.iconBitmap.getWidth();
            int iconHeight = style.iconBitmap.getHeight();
            // An align of 0 centers the icon on the text; 1 puts it left of the text with left
            // equal to minus the icon width; -1 puts it right with left equal to textWidth.
            // Vertically, 1 puts the icon below and -1 above.
            int left = (int) (textWidth  * (1 +-style.iconAlignX) * 0.5f + iconWidth  * (-1 +-style.iconAlignX) * 0.5f);
            int top  = (int) (textHeight * (1 + style.iconAlignY) * 0.5f + iconHeight * (-1 + style.iconAlignY) * 0.5f);
            // A negative left or top grows the bounds and shifts the text the same amount, for
            // example text 50 wide and icon 20 wide with align 1 give left -20, w 70 and ox 20.
            if (left < 0) {
                w  -= left;
                ox -= left;
            }
            if (top < 0) {
                h  -= top;
                oy -= top;
            }
            // Makes the bounds reach the icon's right and bottom edges, which render() draws
            // shifted by the text offset.
            w = Math.max(w, ox + iconWidth + left);
            h = Math.max(h, oy + iconHeight + top);
        }

        offsetX = ox;
        offsetY = oy;

        // 0.006 times 500000 is a factor of 3000, so 100 pixels become 300000 units.
        width = w * 0.006F * 500000.0F;
        height = h * 0.006F * 500000.0F;

	}
	
    public Texture render() {
		// Reverses the factor of 3000 from the constructor to get back the pixel size.
		float w = width / 3000.0F;
        float h = height / 3000.0F;
        // The bitmap's sides come from MathUtils.nextPowerOfTwo of the pixel size, so it can
        // exceed the label's drawn area.
        Bitmap bmp = Bitmap.createBitmap(MathUtils.nextPowerOfTwo((int) w), MathUtils.nextPowerOfTwo((int) h), Bitmap.Config.ARGB_8888);
        if (style != null && style.backgroundBitmap != null) {
            int bgWidth = Math.max((int) textWidth, style.backgroundBitmap.getWidth());
            int bgHeight = Math.max((int) textHeight, style.backgroundBitmap.getHeight());
            // Undoes the centering offset so the background's top-left aligns with the label
            // bounds.
            int left = (int) (offsetX - (bgWidth-textWidth)/2);
            int top  = (int) (offsetY - (bgHeight-textHeight)/2);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Canvas canvas = new Canvas(bmp);
            Rect rect = new Rect(left, top, left+bgWidth, top+bgHeight);
            canvas.drawBitmap(style.backgroundBitmap, null, rect, paint);
        }
        if (style != null && style.iconBitmap != null) {
            int iconWidth = style.iconBitmap.getWidth();
            int iconHeight = style.iconBitmap.getHeight();
            // Uses the same alignment formula as the constructor, shifted by the text offset.
            int left = (int) (offsetX + textWidth  * (1 +-style.iconAlignX) * 0.5f + iconWidth  * (-1 +-style.iconAlignX) * 0.5f);
            int top  = (int) (offsetY + textHeight * (1 + style.iconAlignY) * 0.5f + iconHeight * (-1 + style.iconAlignY) * 0.5f);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Canvas canvas = new Canvas(bmp);
            Rect rect = new Rect(left, top, left+iconWidth, top+iconHeight);
            canvas.drawBitmap(style.iconBitmap, null, rect, paint);
        }
        return renderToBitmap(bmp, offsetX, offsetY, 0, 0, w, h);
    }

	public Texture renderToBitmap(Bitmap bmp, float x, float y, float left, float top, float w, float h) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTypeface(style.typeface);
		paint.setTextSize(style.textSize);
		Paint.FontMetrics metrics = paint.getFontMetrics();

		Canvas c = new Canvas(bmp);
		// The stroke is drawn first so the fill is painted over it and only the outline's outer
		// part stays visible.
		if (style.strokeWidth > 0) {
			paint.setColor(style.strokeColor.argb);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(style.strokeWidth);
			// Adding minus ascent moves from the top edge down to the baseline.
			c.drawText(text, x, y + -metrics.ascent, paint);
		}
		paint.setColor(style.textColor.argb);
		paint.setStyle(Paint.Style.FILL);
		c.drawText(text, x, y + -metrics.ascent, paint);

		int scaledWidth = MathUtils.nextPowerOfTwo(bmp.getWidth());
		int scaledHeight = MathUtils.nextPowerOfTwo(bmp.getHeight());

		// Texture coordinates are fractions of the bitmap size after MathUtils.nextPowerOfTwo.
		float left2 = left/scaledWidth;
		float top2 = top/scaledHeight;
		float right = (left + w)/scaledWidth;
		float bottom = (top + h)/scaledHeight;

		// Four u,v pairs in order left-bottom, right-bottom, left-top, right-top.
		float[] texCoords = new float[] { left2, bottom, right, bottom, left2, top2, right, top2 };

		// Scales the pixel size by 3000 again, so for render() the texture size equals the label's
		// width and height.
		return new Texture(bmp, texCoords, 0.006F * w * 500000.0F, 0.006F * h * 500000.0F);
	}

    public synchronized int[] getEdgeSpans() {
	    // Computed once under the lock and reused by later calls.
	    if (edgeSpans != null) {
	        return edgeSpans;
	    }
        // Calculate edge sizes from bitmap
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(style.typeface);
        paint.setTextSize(style.textSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Only the text is drawn, without padding offset, background or icon.
        Bitmap bmp = Bitmap.createBitmap((int) textWidth, (int) textHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        paint.setColor(0xff000000);
        paint.setStyle(Paint.Style.FILL);
        c.drawText(text, 0, -metrics.ascent, paint);
        boolean[] isEmpty = new boolean[bmp.getWidth()];
        int[] pixels = new int[bmp.getHeight()];
        for (int x = 0; x < bmp.getWidth(); x++) {
            bmp.getPixels(pixels, 0, 1, x, 0, 1, bmp.getHeight());
            isEmpty[x] = true;
            for (int y = 0; y < pixels.length; y++) {
                // A column counts as filled when any pixel's alpha exceeds 32.
                if (((pixels[y] >> 24) & 0xff) > 32) {
                    isEmpty[x] = false;
                    break;
                }
            }
        }
        bmp.recycle();

        edgeSpans = new int[bmp.getWidth()];
        int top = 0, bottom = 0;
        // Low 16 bits hold the filled run from this column rightward, and high 16 bits hold the
        // run leftward, for example columns empty, filled, filled, filled, empty give low 3, 2, 1
        // and high 1, 2, 3 for the middle three.
        for (int x = 0; x < edgeSpans.length; x++) {
            if (!isEmpty[edgeSpans.length - x - 1]) {
                top++;
                // The masks keep the other half when the two passes set the same entry.
                edgeSpans[edgeSpans.length - x - 1] = (edgeSpans[edgeSpans.length - x - 1] & ~0xffff) + top;
            } else {
                top = 0;
            }
            if (!isEmpty[x]) {
                bottom++;
                edgeSpans[x] = (edgeSpans[x] & 0xffff) + (bottom << 16);
            } else {
                bottom = 0;
            }
        }
        return edgeSpans;
    }

	@Override
	public boolean equals(Object obj) {
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		TextLabel label = (TextLabel) obj;
		// Style is compared by identity, so equal styles in different objects count as different.
		return text.equals(label.text) && style == label.style &&
                textWidth  == label.textWidth && textHeight == label.textHeight &&
                width  == label.width && height == label.height;
	}

	@Override
	public int hashCode() {
		// Equal labels always share text, so hashing only the text is consistent with equals.
		return text.hashCode();
	}
}
