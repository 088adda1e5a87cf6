package com.renvinor.math;

import com.renvinor.geometry.MapPos;

/**
 * Maps a position from one coordinate system to another.
 */
public interface PointTransform {
	MapPos transform(MapPos src);
}
