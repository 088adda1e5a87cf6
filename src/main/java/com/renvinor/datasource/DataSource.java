package com.renvinor.datasource;

import com.renvinor.geometry.CompressedBitmap;
import com.renvinor.geometry.MapTile;
import com.renvinor.projection.Projection;

/**
 * Tile source for layers; loadTile returns null when a tile cannot be produced.
 */
public interface DataSource {
	Projection getProjection();

	void addListener(DataSourceListener listener);

	/**
	 * RasterLayer treats the zoom range as inclusive at both ends.
	 */
	int getMinZoom();

	void removeListener(DataSourceListener listener);

	int getMaxZoom();

	/**
	 * Loads a tile.
	 * 
	 * @param tile
	 *            the requested map tile
	 * @return the compressed bitmap containing the tile data, or null if the
	 *         tile could not be loaded.
	 */
	public CompressedBitmap loadTile(MapTile tile);
}
