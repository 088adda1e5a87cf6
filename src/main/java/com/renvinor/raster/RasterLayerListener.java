/*
 * Ties a data source listener back to the raster layer that registered it.
 */
package com.renvinor.raster;

import com.renvinor.datasource.DataSourceListener;

class RasterLayerListener implements DataSourceListener {
	final RasterLayer layer;

	RasterLayerListener(final RasterLayer layer) {
		this.layer = layer;
	}
}
