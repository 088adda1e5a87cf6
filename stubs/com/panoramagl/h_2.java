/*
 * Stand-in for PanoramaGL's cubic panorama: six face images; the front face is the one shown.
 */
package com.panoramagl;

import android.graphics.Bitmap;

import com.panoramagl.c.b_2;

public class h_2 extends y {

	private final u[] faces = new u[b_2.values().length];

	/** setImage(image, face). */
	public void a(u image, b_2 face) {
		faces[face.ordinal()] = image;
	}

	public u getImage(b_2 face) {
		return faces[face.ordinal()];
	}

	public Bitmap getPreview() {
		u front = faces[b_2.PLCubeFaceOrientationFront.ordinal()];
		return front == null ? null : front.getBitmap();
	}
}
