package com.renvinor.updater;

import com.renvinor.layers.TiledLayer;
import com.renvinor.projection.Projection;

/**
 * Groups layers that can share one TileMeshBuilder.
 */
class TaskKey {

		final Projection projection;
		final boolean enabled;
		final int minZoom;
		final int maxZoom;
		
		TaskKey(TiledLayer layer) {
			projection = layer.getDataProjection();
			// enabled is neither compared nor hashed, so layers differing only in isEnabled() get
			// equal keys.
			enabled = layer.isEnabled();
			minZoom = layer.getMinZoom();
			maxZoom = layer.getMaxZoom();
		}
		
		@Override
		public boolean equals(Object obj) {
			boolean isSame = false;
			// getClass() equality means a subclass instance never equals a TaskKey.
			if (obj != null && getClass() == obj.getClass()) {
				TaskKey lhs = (TaskKey) obj;
				isSame = projection.equals(lhs.projection) 
						 && lhs.minZoom == minZoom
						 && lhs.maxZoom == maxZoom;
			}
			return isSame;
		}
		
		@Override
		public int hashCode() {
			// Uses only fields that equals() also compares. minZoom 2 and maxZoom 3 give 51, the same
			// as minZoom 1 and maxZoom 27.
			return 24 * minZoom + maxZoom;
		}
		
	}
