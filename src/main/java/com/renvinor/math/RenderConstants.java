package com.renvinor.math;

/**
 * Renderer constants.
 */
public class RenderConstants {
	/** Tile side in pixels. */
	public static final int TILE_SIZE = 256;
	/** Tangent of half the vertical field of view (45 degrees). */
	public static final float frustumScale = (float) Math.tan(Math.toRadians(22.5));
	/** The default field-of-view tangent, against which settings are scaled. */
	public static final float FOV_SCALE = frustumScale;
	/** Milliseconds per cache time unit (seconds). */
	public static final long MILLIS_PER_UNIT = 1000L;
}
