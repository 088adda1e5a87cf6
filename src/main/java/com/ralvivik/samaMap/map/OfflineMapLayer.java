package com.ralvivik.samaMap.map;

import android.content.Context;

import com.renvinor.projection.Projection;
import com.renvinor.raster.RasterLayer;

import java.io.IOException;

/**
 * The offline base map: a raster layer whose tiles come from the shipped MBTiles file.
 */
public class OfflineMapLayer extends RasterLayer {

	public OfflineMapLayer(Projection projection, int minZoom, int maxZoom, int id, String path, Context context)
			throws IOException {
		super(new MbTilesSource(projection, minZoom, maxZoom, path), id);
	}

	public MbTilesSource getTileSource() {
		return (MbTilesSource) dataSource;
	}
}
