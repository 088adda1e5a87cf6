package com.renvinor.geometry;

/**
 * Limits of the camera: the zoom range and whether the map may be rotated.
 */
public class CameraSettings {
	private Range zoomRange = new Range(0, 24);
	private boolean rotatable = true;

	public Range getZoomRange() {
		return zoomRange;
	}

	public void setZoomRange(Range zoomRange) {
		this.zoomRange = zoomRange;
	}

	public void setRotatable(boolean rotatable) {
		this.rotatable = rotatable;
	}
}
