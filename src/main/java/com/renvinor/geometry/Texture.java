package com.renvinor.geometry;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.renvinor.math.MathUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Encapsulates texture image, UV coordinates and physical size of the texture.
 */
public class Texture {
	/**
	 * The texture bitmap.
	 */
	public final Bitmap bitmap;
	/**
	 * The physical width of the texture.
	 */
	public final float width;
	/**
	 * The physical height of the texture.
	 */
	public final float height;
	/**
	 * Texture coordinates, bottom-left, bottom-right, top-left, top-right
	 */
	public final float[] uvCoords;
	/**
	 *  Texture coordinates, bottom-left, bottom-right, top-left, top-right
	 */
	public final FloatBuffer uvBuffer;
	/**
	 * The factories pass 0 or 1 for flipX and flipY.
	 */
	public final int flipX;
	public final int flipY;
	
	public Texture(Bitmap bitmap, float[] uvCoords, float width, float height) {
		// Neither axis is flipped.
		this(bitmap, uvCoords, width, height, 0, 0);
	}

	public Texture(Bitmap bitmap, float[] uvCoords, float width, float height, int flipX, int flipY) {
		this.bitmap = bitmap;
		this.width = width;
		this.height = height;
		this.flipX = flipX;
		this.flipY = flipY;

		// Copied, so later changes to the caller's array do not alter uvCoords or uvBuffer.
		this.uvCoords = uvCoords.clone();
		// Four bytes per float, so the eight coordinates take 32 bytes. The direct buffer uses
		// native byte order, so the floats are laid out as the platform reads them.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(32 * this.uvCoords.length / 8);
		byteBuffer.order(ByteOrder.nativeOrder());
		this.uvBuffer = byteBuffer.asFloatBuffer();
		this.uvBuffer.put(this.uvCoords);
		// Rewound so that reads start at the first coordinate and not after the last one written.
		this.uvBuffer.position(0);
	}

	/**
	 * Factory method for stretched texture
	 * @param bitmap texture bitmap
	 * @param widthMeters texture width
	 */
	public static Texture createScaled(Bitmap bitmap, float widthMeters) {
		// scale to texture size
		int bmpW = bitmap.getWidth();
		int bmpH = bitmap.getHeight();
		int texW = MathUtils.toTextureSize(bmpW);
		int texH = MathUtils.toTextureSize(bmpH);
		
		// Spans the whole texture with v inverted: bottom-left samples v=1 and top-left samples
		// v=0.
		float uvCoords[] = { 0, 1, 1, 1, 0, 0, 1, 0 };

		// Stretched to the texture size on both axes, so the coordinates 0..1 cover the whole
		// image.
		Bitmap tmp = Bitmap.createScaledBitmap(bitmap, texW, texH, true);

		// prepare texture bitmap
		Bitmap pot = Bitmap.createBitmap(texW, texH, Bitmap.Config.ARGB_8888);
		pot.setDensity(bitmap.getDensity());
		new Canvas(pot).drawBitmap(tmp, 0, 0, null);

		// Height keeps the bitmap's aspect ratio. For example, a 100x50 bitmap with widthMeters 2
		// gives width 1,000,000 and height 500,000.
		return new Texture(pot, uvCoords, widthMeters * 500000.0f, widthMeters * bmpH / bmpW * 500000.0f, 1, 1);
	}

	/**
	 * Factory method for tiled texture
	 * @param bitmap texture bitmap
	 * @param widthMeters width of texture
	 * @param textureRepeat number of repeating in one original texture
	 */
	public static Texture createTiled(Bitmap bitmap, float widthMeters, float textureRepeat) {
		// scale to texture size
		int bmpW = bitmap.getWidth();
		int bmpH = bitmap.getHeight();
		int texW = MathUtils.toTextureSize(bmpW);
		int texH = MathUtils.toTextureSize(bmpH);

		// The fraction of the texture width the bitmap covers. For example, bmpW 100 and texW 128
		// give 0.78125.
		float coordX = (float) (bmpW) / texW;
		// Depends on textureRepeat and the aspect ratio, not on texH. For example, textureRepeat 2
		// with a 100x50 bitmap gives 0.5*100/50 = 1.0.
		float coordY = 1.0f/textureRepeat * bmpW/bmpH;
		
		float uvCoords[] = { 0, coordY, coordX, coordY, 0, 0, coordX, 0 };

		// Only the height is stretched to texH. The width stays bmpW, which matches coordX.
		Bitmap tmp = Bitmap.createScaledBitmap(bitmap, bmpW, texH, true);

		// prepare texture bitmap
		Bitmap pot = Bitmap.createBitmap(texW, texH, Bitmap.Config.ARGB_8888);
		pot.setDensity(bitmap.getDensity());
		new Canvas(pot).drawBitmap(tmp, 0, 0, null);

		return new Texture(pot, uvCoords, widthMeters * 500000.0f, widthMeters * bmpH / bmpW * 500000.0f, 0, 1);
	}
	
	/**
	 * Factory method for texture.
	 * Uses only specified part of source image.
	 * @param bitmap texture bitmap
	 * @param imageRect part of source image used. If null uses whole image
	 * @param widthMeters width of texture if it was extracted from whole original image
	 */
	public static Texture createFromRect(Bitmap bitmap, Rect imageRect, float widthMeters) {
		// scale to texture size
		int bmpW = bitmap.getWidth();
		int bmpH = bitmap.getHeight();
		int texW = MathUtils.toTextureSize(bmpW);
		int texH = MathUtils.toTextureSize(bmpH);

		// The bitmap is drawn unscaled at the top-left of a larger texture, so pixel edges are
		// divided by the texture size, not the bitmap size. A null imageRect selects exactly the
		// bitmap's own area.
		float coordX1 = imageRect == null ? 0 : (float) (imageRect.left) / texW;
		float coordY1 = imageRect == null ? 0 : (float) (imageRect.top) / texH;
		float coordX2 = imageRect == null ? (float) (bmpW) / texW : (float) (imageRect.right) / texW;
		float coordY2 = imageRect == null ? (float) (bmpH) / texH : (float) (imageRect.bottom) / texH;
		float uvCoords[] = { coordX1, coordY2, coordX2, coordY2, coordX1, coordY1, coordX2, coordY1, };

		// prepare texture bitmap
		Bitmap pot = Bitmap.createBitmap(texW, texH, Bitmap.Config.ARGB_8888);
		pot.setDensity(bitmap.getDensity());
		// Drawn at its original size. Texels beyond bmpW and bmpH lie outside every coordinate
		// computed above.
		new Canvas(pot).drawBitmap(bitmap, 0, 0, null);

		return new Texture(pot, uvCoords, widthMeters * 500000.0f, widthMeters * bmpH / bmpW * 500000.0f, 0, 0);
	}
	
	/**
	 * Returns u coordinate of bottom-left of texture
	 */
	public float getU0(){
		return this.uvCoords[0];
	}
	/**
	 * Returns v coordinate of bottom-left of texture
	 */
	public float getV0(){
		return this.uvCoords[1];
	}
	/**
	 * Returns u coordinate of top-right of texture
	 */
	public float getU1(){
		return this.uvCoords[6];
	}
	/**
	 * Returns v coordinate of top-right of texture
	 */
	public float getV1(){
		return this.uvCoords[7];
	}
	/**
	 * Returns the size in u axis direction
	 */
	public float getSpanU(){
		// Can be negative. For a createScaled texture the span is 0-1 on v, that is -1, because v
		// runs from 1 down to 0.
		return this.uvCoords[6] - this.uvCoords[0];
	}
	/**
	 * Returns the size in v axis direction
	 */
	public float getSpanV(){
		return this.uvCoords[7] - this.uvCoords[1];
	}
}
