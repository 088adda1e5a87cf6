package com.renvinor.style;

import com.renvinor.geometry.Texture;

/**
 * Point look: a texture of the given size.
 */
public class IconStyle extends Style {
	public final Texture texture;
	public final float size;

	public IconStyle(Style.Builder builder, Texture texture, float size) {
		super(builder);
		this.texture = texture;
		this.size = size;
	}
}
