/*
 * Pairs a material name with a texture and an RGBA color fallback.
 */
package com.renvinor.render;

class TextureBinding {
	public String name;
	public float[] color;
	public Texture texture;
}
