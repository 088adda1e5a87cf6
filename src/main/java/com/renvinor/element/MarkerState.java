/*
 * A placement whose size is the current MarkerStyle's texture size; width and height read 0 while
 * the style is null, as after setZoom on a hidden marker.
 */
package com.renvinor.element;

import com.renvinor.geometry.Point3D;
import com.renvinor.style.MarkerStyle;

public class MarkerState extends SizedPlacement {
	public MarkerState(Point3D point, double[] matrix, float facingAngle) {
        super(point, matrix, facingAngle);
    }

    @Override
    public float getWidth() {
        MarkerStyle markerStyle = (MarkerStyle)this.style;
        if (markerStyle != null) {
            return markerStyle.texture.width;
        }
        return 0;
	}

	@Override
	public float getHeight() {
        MarkerStyle markerStyle = (MarkerStyle)this.style;
        if (markerStyle != null) {
            return markerStyle.texture.height;
        }
        return 0;
	}
}
