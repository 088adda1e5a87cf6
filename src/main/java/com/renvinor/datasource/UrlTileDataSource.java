/*
 * Shared base for tile sources that load tiles by URL. buildTileParams turns a tile into named
 * string values that a URL template can fill in. readStream drains a response into a
 * CompressedBitmap.
 */
package com.renvinor.datasource;

import com.renvinor.geometry.CompressedBitmap;
import com.renvinor.geometry.MapTile;
import com.renvinor.log.DebugLog;
import com.renvinor.projection.Projection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public abstract class UrlTileDataSource extends AbstractDataSource {
	protected UrlTileDataSource(final Projection projection, final int minZoom,
			final int maxZoom) {
		super(projection, minZoom, maxZoom);
	}

	/**
	 * Copies the stream in 4096-byte chunks until read returns -1. On an IOException it logs and
	 * returns null. The finally block closes both streams on every path, so the caller's stream is
	 * always closed here.
	 */
	protected CompressedBitmap readStream(final InputStream inputStream) {
		final byte[] buffer = new byte[4096];
		final ByteArrayOutputStream outStream = new ByteArrayOutputStream();

		try {
			while (true) {
				final int read = inputStream.read(buffer);
				if (read == -1) {
					break;
				}
				outStream.write(buffer, 0, read);
			}

			outStream.flush();
			return new CompressedBitmap(outStream.toByteArray());
		} catch (final IOException e) {
			DebugLog.error(getClass().getName() + ": failed to load tile. "
					+ e.getMessage());
		} finally {
			try {
				outStream.close();
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (final IOException e) {
				DebugLog.error(getClass().getName() + ": failed to close the stream. "
						+ e.getMessage());
			}
		}

		return null;
	}

	/**
	 * Builds the configuration properties for a map tile.
	 * 
	 * @param tile
	 *            The map tile
	 * 
	 * @return The map of property key value pairs.
	 */
	protected Map buildTileParams(final MapTile tile) {
		final Map params = new HashMap();
		params.put("zoom", Integer.toString(tile.zoom));
		params.put("x", Integer.toString(tile.x));
		params.put("y", Integer.toString(tile.y));
		// Counts tiles from the opposite edge: at zoom 3 there are 8 columns, so x 2 becomes 8 - 1
		// - 2 = 5.
		params.put("xflipped", Integer.toString((1 << tile.zoom) - 1 - tile.x));
		params.put("yflipped", Integer.toString((1 << tile.zoom) - 1 - tile.y));

		// Builds one digit per zoom level, from the highest bit down; an x bit adds 1 and a y bit
		// adds 2. For zoom 2, x 1, y 2 the result is "21". Zoom 0 gives an empty string.
		StringBuffer tmp = new StringBuffer();
		for (int i = tile.zoom - 1; i >= 0; i--) {
			int value = 0;
			int mask = 1 << i;

			if ((tile.x & mask) != 0) {
				value += 1;
			}
			if ((tile.y & mask) != 0) {
				value += 2;
			}

			tmp.append(value);
		}
		params.put("quadkey", tmp.toString());

		return params;
	}
}
