/*
 * Stand-in for PanoramaGL's cubic panorama: six face images; the front face is the one shown.
 */
package com.panoramagl;

import android.graphics.Bitmap;

import com.panoramagl.enumerations.PLCubeFaceOrientation;

public class PLCubicPanorama extends PLIPanorama {

	private final PLImage[] faces = new PLImage[PLCubeFaceOrientation.values().length];

	public void setImage(PLImage image, PLCubeFaceOrientation face) {
		faces[face.ordinal()] = image;
	}

	public PLImage getImage(PLCubeFaceOrientation face) {
		return faces[face.ordinal()];
	}

	public Bitmap getPreview() {
		PLImage front = faces[PLCubeFaceOrientation.PLCubeFaceOrientationFront.ordinal()];
		return front == null ? null : front.getBitmap();
	}
}
