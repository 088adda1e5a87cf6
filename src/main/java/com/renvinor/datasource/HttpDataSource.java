package com.renvinor.datasource;

import com.renvinor.geometry.CompressedBitmap;
import com.renvinor.geometry.MapTile;
import com.renvinor.log.DebugLog;
import com.renvinor.math.MathUtils;
import com.renvinor.projection.Projection;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class HttpDataSource extends UrlTileDataSource {
	/**
	 * Each request picks one value at random for the "s" placeholder, which spreads load across
	 * hosts.
	 */
	private static final String[] SUBDOMAINS = new String[] { "a", "b", "c", "d" };
	private static final Random RANDOM = new Random();

	/**
	 * Both timeouts are in milliseconds, as HttpURLConnection expects.
	 */
	protected int connectTimeout = 5000;
	protected int readTimeout = 5000;
	/**
	 * When set, every key and value must be a String, or the casts in loadTile throw
	 * ClassCastException.
	 */
	protected Map requestHeaders = null;

	protected final String baseUrl;

	public HttpDataSource(final Projection projection, final int minZoom,
			final int maxZoom, final String baseUrl) {
		super(projection, minZoom, maxZoom);

		this.baseUrl = baseUrl;
	}

	/**
	 * Template method for building image request URIs. The default
	 * implementation uses configuration properties to build the URI. Derived
	 * classes are free to override this method for special kinds of data source.
	 * 
	 * @param tile the map tile which URL needs to be built
	 * 
	 * @return URL for the specified map tile
	 */
	protected String buildUrl(final MapTile tile) {
		Map params = buildTileParams(tile);
		// buildTileParams returns a new map per call, so adding "s" does not leak between tiles.
		params.put("s", SUBDOMAINS[RANDOM.nextInt(SUBDOMAINS.length)]);
		return MathUtils.applyTemplate(baseUrl, params);
	}

	@Override
	public CompressedBitmap loadTile(final MapTile tile) {
		final String uri = buildUrl(tile);
		DebugLog.info(getClass().getName() + ": loading tile " + uri);

		HttpURLConnection connection = null;

		try {
			// A malformed template result throws MalformedURLException, which is an IOException,
			// so it ends up as a null tile.
			final URL url = new URL(uri);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			if (requestHeaders != null) {
				for (Iterator iterator = requestHeaders.entrySet().iterator(); iterator
						.hasNext();) {
					Map.Entry entry = (Map.Entry) iterator.next();
					connection.addRequestProperty((String) entry.getKey(),
							(String) entry.getValue());
				}
			}

			// readStream closes this stream. The finally block still disconnects even when reading
			// fails.
			final InputStream inputStream = new BufferedInputStream(connection.getInputStream(),
					4096);
			return readStream(inputStream);
		} catch (final IOException e) {
			DebugLog.error(getClass().getName() + ": failed to load tile. " + e.getMessage());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return null;
	}
}
