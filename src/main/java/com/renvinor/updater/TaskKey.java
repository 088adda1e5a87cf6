package com.renvinor.updater;

import com.renvinor.layers.TiledLayer;
import com.renvinor.projection.Projection;

/**
 * Groups layers that can share one TileMeshBuilder.
 */
class TaskKey {

		final Projection identity;
		final boolean enabled;
		final int level;
		final int tileIndex;
		
		TaskKey(TiledLayer redefineFrom) {
			identity = redefineFrom.getDataProjection();
			// enabled is neither compared nor hashed, so layers differing only in isEnabled() get
			// equal keys.
			enabled = redefineFrom.isEnabled();
			level = redefineFrom.getMinZoom();
			tileIndex = redefineFrom.getMaxZoom();
		}
		
		@Override
		public boolean equals(Object obj) {
			boolean isSame = false;
			// getClass() equality means a subclass instance never equals a TaskKey.
			if (obj != null && getClass() == obj.getClass()) {
				TaskKey lhs = (TaskKey) obj;
				isSame = identity.equals(lhs.identity) 
						 && lhs.level == level
						 && lhs.tileIndex == tileIndex;
			}
			return isSame;
		}
		
		@Override
		public int hashCode() {
			// Uses only fields that equals() also compares. Level 2, tile 3 gives 51, the same as
			// level 1, tile 27.
			return 24 * level + tileIndex;
		}
		
	}
