/*
 * Placement whose size comes from its TextLabel, with both width and height zero when no label is
 * set.
 */
package com.renvinor.element;

import com.renvinor.geometry.Point3D;

public class LabelPlacement extends SizedPlacement {
	public TextLabel label;

	public LabelPlacement(TextLabel label, Point3D anchor, double[] coords, float angle) {
		super(anchor, coords, angle);
		this.label = label;
	}

	@Override
    public float getWidth() {
		return label != null ? label.width : 0;
	}

	@Override
    public float getHeight() {
		return label != null ? label.height : 0;
	}
}
