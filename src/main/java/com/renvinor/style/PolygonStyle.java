package com.renvinor.style;

import com.renvinor.geometry.Texture;

/**
 * Polygon look. groupStyle (also read as lineStyle) styles the outline.
 */
public class PolygonStyle extends Style {
	public final Texture texture;
	public final TextureStyle textureStyle;
	public final LineStyle groupStyle;
	public final LineStyle lineStyle;

	public PolygonStyle(Style.Builder builder, Texture texture, TextureStyle textureStyle, LineStyle lineStyle) {
		super(builder);
		this.texture = texture;
		this.textureStyle = textureStyle;
		this.groupStyle = lineStyle;
		this.lineStyle = lineStyle;
	}

	/**
	 * Size of one texture repeat.
	 */
	public static class TextureStyle {
		public final float sizeX, sizeY;

		public TextureStyle(float sizeX, float sizeY) {
			this.sizeX = sizeX;
			this.sizeY = sizeY;
		}
	}
}
