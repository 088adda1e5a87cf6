package com.renvinor.callout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.renvinor.geometry.Texture;
import com.renvinor.style.TextStyle;

import java.util.LinkedList;
import java.util.List;

/**
 * Creates a callout with text, which is suitable e.g., for showing short descriptions.
 * Styles are provided by {@link com.renvinor.style.TextStyle TextStyle}.
 */
public class BalloonLabel extends BalloonRenderer {	
    /**
     * Default style for balloon label text.
     */
    private static final TextStyle DEFAULT_STYLE = TextStyle.builder().build();

    /**
     * The title text.
     */
    private final String title;
    
    /**
     * The subtitle text or null if no subtitle needed.
     */
    private final String subtitle;

    /**
     * The text style as used by balloon label.
     */
    private final TextStyle style;

    /**
     * Layout cache filled by measure(). A non-null paint means measuring has already run.
     */
    private Paint paint = null;
    private int titleHeight, subtitleHeight;
    private int subtitleWidth;
    private int bubbleWidth;
    private int bubbleHeight;

    /**
     * Constructs new callout with a title only, using the default style.
     * 
     * @param title text of the callout
     */
    public BalloonLabel(String title) {
    	this(title, null);
    }
    
    /**
     * Constructs new callout with title and subtitle, using the default style.
     * 
     * @param title text of the callout
     * @param subtitle text of the description (may be null)
     */
    public BalloonLabel(String title, String subtitle) {
    	this(title, subtitle, DEFAULT_STYLE);
    }

    /**
     * Constructs new callout with text drawn in the given style.
     * 
     * @param title text of the callout
     * @param subtitle text of the description (may be null)
     * @param style user-supplied {@link TextStyle TextStyle}
     */
    public BalloonLabel(String title, String subtitle, TextStyle style) {
        this.title = title;
        this.subtitle = subtitle;
        this.style = style;
    }

    private void drawWrappedLines(Canvas c, Paint paint, String text, int x, int y) {
        Rect r = new Rect();
        String[] lines = wrapText(text, paint, style.maxWidth, 0);
        int height = 0;
        for (String line : lines) {
            // An empty line is drawn as a space so getTextBounds yields a real height and blank
            // lines still advance.
            if (line.length() == 0) line = " ";
            paint.getTextBounds(line, 0, line.length(), r);
            // Each baseline lies one line height plus lineSpacing below the previous one, so the
            // first line sits below y, not on it.
            height += r.height() + style.lineSpacing;
            c.drawText(line, x, y + height, paint);
        }
    }
    
    /**
     * Splits at '\n', and before maxWidth is exceeded breaks at the last space. Empty text gives
     * no lines. Any other text gives at least one line, and a trailing '\n' adds an empty last
     * line.
     */
    private static String[] wrapText(String text, Paint paint, int maxWidth, int indent) {
        List<String> lines = new LinkedList<String>();
        int len = text.length();
        if (len == 0) return new String[0];
        int i, lineStart, wordStartI;
        boolean wrapped;
        for (i = wordStartI = lineStart = 0, wrapped = false; i < len; i++) {
            if (text.charAt(i) == '\n') {
                lines.add(text.substring(lineStart, i));
                lineStart = i+1;
                wordStartI = i;
                wrapped = false;
                continue;
            }
            if (text.charAt(i) == ' ') {
                wordStartI = i;
                continue;
            }
            // A negative maxWidth turns off width wrapping, so only newlines split.
            if (maxWidth < 0) continue;
            float lineWidth = paint.measureText(text, lineStart, i+1);
            // The indent counts only against the first line.
            if (lineStart == 0 && lineWidth+indent > maxWidth 
            || lineStart != 0 && lineWidth  > maxWidth) {
                if (lineStart < wordStartI
                ||  lineStart == wordStartI
                && ! wrapped) {
                    lines.add(text.substring(lineStart, wordStartI));
                }
                // The break skips the space itself. For "ab cd" overflowing at 'd', "ab" is
                // emitted and the next line starts at "cd".
                if (lineStart < wordStartI) {
                    lineStart = wordStartI+1;
                    wrapped = false;
                } else wrapped = true;
            }
        }
        lines.add(text.substring(lineStart));
        return lines.toArray(new String[lines.size()]);
    }

    private void measure() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The paint keeps subtitleAlign as its default. render() restores it after the title and
        // uses it to place subtitle lines.
        paint.setTextAlign(style.subtitleAlign);
        paint.setStyle(Paint.Style.FILL);
        
        paint.setTypeface(style.titleFont);
        paint.setTextSize(style.titleSize);
        Rect bounds = new Rect();
        paint.getTextBounds(title, 0, title.length(), bounds);
        titleHeight = bounds.height();

        if (subtitle != null && subtitle.length() > 0) {
            paint.setTypeface(style.subtitleFont);
            paint.setTextSize(style.subtitleSize);
            String lines[] = wrapText(subtitle, paint, style.maxWidth, 0);
            int height = 0, width = 0;
            Rect r = new Rect();
            for (String line : lines) {
                if (line.length() == 0) line = " ";
                paint.getTextBounds(line, 0, line.length(), r);
                height += r.height();
                width = Math.max(width, r.width());
            }
            subtitleHeight = height;
            subtitleWidth = width;
            
            // For a 100 px title, an 80 px subtitle and padding 10, the bubble is 120 px wide.
            bubbleWidth = Math.max(bounds.width(), subtitleWidth) + style.padding * 2;
            // One lineSpacing per subtitle line is counted, matching the advance used in
            // drawWrappedLines.
            bubbleHeight = bounds.height() + subtitleHeight + 
            style.padding * 2 + lines.length * style.lineSpacing;
        } else {
            subtitleHeight = 0;
            subtitleWidth = 0;
            
            bubbleWidth = bounds.width() + style.padding * 2;
            bubbleHeight = bounds.height() + style.padding * 2;  
        }
    }
    
    /**
     * This implementation renders callout text using styling provided by user-supplied {@link TextStyle TextStyle}.
     */
    @Override
    public Texture render() {
        // Measured once only. Title, subtitle and style are final, so the cache stays valid.
        if (paint == null) measure();
        Texture texture = createTexture(
            bubbleWidth, bubbleHeight + Math.max(0, style.arrowSize - style.borderWidth));
        Canvas canvas = new Canvas(texture.bitmap);

        // Draw background
        paint.setColor(style.borderColor);
        // Border colour fills the whole rounded rect, then the background is drawn inset by
        // borderWidth on top of it.
        canvas.drawRoundRect(
            new RectF(0, 0, bubbleWidth, bubbleHeight), 
            style.borderRadius, style.borderRadius, paint);
        
        paint.setColor(style.backgroundColor);
        canvas.drawRoundRect(
            new RectF(style.borderWidth, style.borderWidth, bubbleWidth - style.borderWidth, bubbleHeight - style.borderWidth), 
            style.backgroundRadius, style.backgroundRadius, paint);
        
        // Arrow
        Path arrow = new Path();
        arrow.moveTo(0, 0);
        arrow.lineTo(style.arrowSize, 0);
        arrow.lineTo(style.arrowSize / 2, style.arrowSize);
        arrow.lineTo(0, 0);
        
        // The inner arrow is inset 1.4×border at the sides and its tip raised 1.5× that, leaving a
        // border-coloured outline. Border 2 gives an inset of 2 and a tip raised 3.
        int innerBorder = (int)(style.borderWidth * 1.4);
        Path innerArrow = new Path();
        innerArrow.moveTo(innerBorder, 0);
        innerArrow.lineTo(style.arrowSize - innerBorder, 0);
        innerArrow.lineTo(style.arrowSize / 2, style.arrowSize - innerBorder*1.5f);
        innerArrow.lineTo(innerBorder, 0);
        
        // Centres the arrow horizontally and starts it at the inner bottom edge, so it covers the
        // border there.
        canvas.translate(bubbleWidth/2 - style.arrowSize / 2, bubbleHeight - style.borderWidth);
        paint.setColor(style.borderColor);
        canvas.drawPath(arrow, paint);
        
        paint.setColor(style.backgroundColor);
        canvas.drawPath(innerArrow, paint);

        // Draw the text
        canvas.setMatrix(null);
        
        paint.setColor(style.titleColor);
        paint.setTypeface(style.titleFont);
        paint.setTextSize(style.titleSize);
        Paint.Align oldAlignment = paint.getTextAlign();
        paint.setTextAlign(style.titleAlign);
        // The title is anchored as the subtitle lines are: at the padding, the centre or the
        // right padding, by its alignment.
        int titleX = style.padding;
        if (Paint.Align.CENTER.equals(style.titleAlign)) titleX = bubbleWidth/2;
        else if (Paint.Align.RIGHT.equals(style.titleAlign)) titleX = bubbleWidth - style.padding;
        canvas.drawText(title, titleX, 
            style.padding + titleHeight, paint);
        paint.setTextAlign(oldAlignment);
        
        if (subtitle != null) {
            paint.setColor(style.subtitleColor);
            paint.setTypeface(style.subtitleFont);
            paint.setTextSize(style.subtitleSize);
            int x = style.padding;
            if (Paint.Align.CENTER.equals(paint.getTextAlign())) x = bubbleWidth/2;
            else if (Paint.Align.RIGHT.equals(paint.getTextAlign())) x = bubbleWidth - style.padding;
            drawWrappedLines(canvas, paint, subtitle, x, style.padding + titleHeight);
        } 
        
        return texture;
    }

    @Override
    public float getScale() {
        return style.scale;
    }
}
