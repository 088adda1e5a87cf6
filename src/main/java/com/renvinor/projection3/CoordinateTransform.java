/*
 * Converts coordinates between a projection's 3D space and another coordinate system, writing
 * results into caller-supplied mutable objects.
 */
package com.renvinor.projection3;

import com.renvinor.geometry.MutableMapPos;
import com.renvinor.geometry.MutablePoint3D;

public interface CoordinateTransform {
	void toLatLon(double x, double y, double z, MutableMapPos mapPosWrite);

	void toCartesian(double x, double y, double z, MutablePoint3D point3dWrite);
}
