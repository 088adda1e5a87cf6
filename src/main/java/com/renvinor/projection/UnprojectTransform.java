package com.renvinor.projection;

import com.renvinor.geometry.MapPos;
import com.renvinor.math.PointTransform;

/**
 * Adapts the 2D unprojection to PointTransform; the source Z is ignored.
 */
class UnprojectTransform implements PointTransform {
	private final WebMercatorProjection webMercatorProjection;

	UnprojectTransform(final WebMercatorProjection projection) {
		webMercatorProjection = projection;
	}

	@Override
	public MapPos transform(final MapPos src) {
		return webMercatorProjection.unprojectCoords(src.x, src.y);
	}
}
