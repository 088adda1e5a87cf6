package com.renvinor.projection;

import com.renvinor.geometry.MapPos;
import com.renvinor.math.PointTransform;

/**
 * Adapts the 2D projection to PointTransform; the source Z is ignored.
 */
class ProjectTransform implements PointTransform {
	private final WebMercatorProjection webMercatorProjection;

	ProjectTransform(final WebMercatorProjection projection) {
		webMercatorProjection = projection;
	}

	@Override
	public MapPos transform(final MapPos src) {
		return webMercatorProjection.projectCoords(src.x, src.y);
	}
}
