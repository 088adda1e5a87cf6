/*
 * Holds a bitmap together with its encoded bytes: the constructor decodes the given bytes, and
 * getPngBytes returns those bytes, encoding the bitmap as PNG only when data is null.
 */
package com.renvinor.geometry;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class CompressedBitmap {
	private static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	static {
		// Turning off inScaled keeps the decoded bitmap at the image's own pixel size, with no
		// density scaling.
		decodeOptions.inScaled = false;
	}

	private final Bitmap bitmap;
	private byte[] data;
	
	public CompressedBitmap(byte[] data) {
		this.data = data;
		this.bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public synchronized byte[] getPngBytes() {
		if (data == null) {
			// Encode the bitmap to bytes
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			data = stream.toByteArray();
		}
		return data;
	}
}
