package com.renvinor.projection;

import com.renvinor.geometry.MapPos;
import com.renvinor.math.Transform;

/**
 * Adapts the 2D projection to Transform; the source Z is ignored.
 */
class ProjectTransform implements Transform {
	private final WebMercatorProjection webMercatorProjection;

	ProjectTransform(final WebMercatorProjection projection) {
		webMercatorProjection = projection;
	}

	@Override
	public MapPos transform(final MapPos src) {
		return webMercatorProjection.projectCoords(src.x, src.y);
	}
}
