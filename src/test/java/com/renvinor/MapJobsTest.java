/*
 * Checks the map library's parts one by one under Robolectric. It covers layers returning elements
 * for frames that cover them, and the Web Mercator and camera projections. It also covers tile URL
 * templates, the memory cache, the database-backed persistent cache, and licence keys. visibleFor
 * drives a layer the way a frame does: it asks the layer to draw an envelope, then polls its
 * version until the layer publishes a new element list.
 */
package com.renvinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.renvinor.attribution.LicenseManager;
import com.renvinor.cache.ByteArrayCache;
import com.renvinor.cache.PersistentCache;
import com.renvinor.datasource.HttpDataSource;
import com.renvinor.element.Line;
import com.renvinor.element.Marker;
import com.renvinor.geometry.Envelope;
import com.renvinor.geometry.MapContext;
import com.renvinor.geometry.MapFrame;
import com.renvinor.geometry.MapPos;
import com.renvinor.geometry.MapTile;
import com.renvinor.geometry.Point3D;
import com.renvinor.layers.AbstractLayer;
import com.renvinor.layers.InteractiveLayer;
import com.renvinor.layers.SimpleLayer;
import com.renvinor.projection.Projection;
import com.renvinor.projection.WebMercatorProjection;
import com.renvinor.renderer.MapRenderer;
import com.renvinor.style.LineStyle;
import com.renvinor.style.MarkerStyle;
import com.renvinor.style.StyleSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The map library's jobs, run the way the app runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

	/** Draws the layer for the frame and waits for the element list the frame gives. */
	private static List visibleFor(AbstractLayer layer, Envelope envelope) throws InterruptedException {
		// The version is read before draw, so a change means the list for this frame is out. After
		// 1000 polls of 10 ms, about 10 s, whatever list is current is returned.
		long version = layer.getVersion();
		layer.draw(new MapFrame(envelope, null, null));
		for (int i = 0; i < 1000 && layer.getVersion() == version; i++) {
			Thread.sleep(10);
		}
		return layer.getElements();
	}

	@Test
	public void layersKeepElementsAndReturnThemForCoveringFrames() throws Exception {
		MapContext map = new MapContext();
		Projection base = map.layers.getProjection();
		InteractiveLayer markers = new InteractiveLayer(base);
		SimpleLayer lines = new SimpleLayer(base);
		map.layers.addLayer(markers);
		map.layers.addLayer(lines);

		Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		Marker marker = new Marker(base.project(51.39, 35.70), null,
				MarkerStyle.builder().setBitmap(icon).setSize(0.5f).build(), null);
		markers.addElement(marker);
		Line line = new Line(Arrays.asList(base.project(51.30, 35.60), base.project(51.50, 35.80)), null,
				new StyleSet(LineStyle.builder().setWidth(0.04f).build()), null);
		lines.addElement(line);

		// Envelopes are minX, maxX, minY, maxY in degrees. The Tehran box holds both elements; the
		// box at 10–11 E, 50–51 N holds neither.
		Envelope tehran = new Envelope(51.0, 52.0, 35.0, 36.0);
		Envelope elsewhere = new Envelope(10.0, 11.0, 50.0, 51.0);
		assertEquals(Arrays.asList(marker), visibleFor(markers, tehran));
		assertEquals(Arrays.asList(line), visibleFor(lines, tehran));
		assertTrue(visibleFor(markers, elsewhere).isEmpty());
		assertTrue(visibleFor(lines, elsewhere).isEmpty());

		// Removal must show in the next frame's list and in the layer's own list.
		markers.removeElement(marker);
		assertTrue(visibleFor(markers, tehran).isEmpty());
		assertTrue(markers.getElementList().isEmpty());
	}

	@Test
	public void projectionsRoundTripAndCoverTheCameraView() {
		MapContext map = new MapContext();
		WebMercatorProjection mercator = new WebMercatorProjection();
		MapPos wgs = new MapPos(51.39, 35.70);

		MapPos projected = mercator.project(wgs.x, wgs.y);
		// 6378137 m × 51.39 × π/180 ≈ 5720708.6 m, the spherical Mercator x of 51.39° east.
		assertEquals(5720708.6, projected.x, 0.1);
		MapPos back = mercator.unproject(projected.x, projected.y);
		assertEquals(wgs.x, back.x, 1e-9);
		assertEquals(wgs.y, back.y, 1e-9);

		// The camera's projection maps (longitude, latitude) to a 3D point and back without loss.
		com.renvinor.projection3.Projection space = map.renderer.getCamera();
		Point3D point = space.toPoint(wgs);
		MapPos geo = space.toGeo(point);
		assertEquals(wgs.x, geo.x, 1e-9);
		assertEquals(wgs.y, geo.y, 1e-9);

		MapRenderer renderer = map.renderer.getRenderer();
		renderer.setFocus(point.x, point.y, point.z, true);
		renderer.setZoom(10);
		// The corners of an 800 by 800 screen as 3D points: top-left, top-right, bottom-right,
		// bottom-left.
		Point3D[] corners = { renderer.screenToPoint(0, 0, 800, 800, false),
				renderer.screenToPoint(800, 0, 800, 800, false),
				renderer.screenToPoint(800, 800, 800, 800, false),
				renderer.screenToPoint(0, 800, 800, 800, false) };
		// At zoom 10 the covered area must contain the focus and span between 0.1 and 1 degree
		// each way.
		Envelope coverage = renderer.getController().getCoverage(corners);
		assertTrue(coverage.contains(new Envelope(wgs.x, wgs.y)));
		assertTrue(coverage.maxX - coverage.minX > 0.1 && coverage.maxX - coverage.minX < 1);
		assertTrue(coverage.maxY - coverage.minY > 0.1 && coverage.maxY - coverage.minY < 1);
	}

	@Test
	public void httpDataSourceBuildsTileUrlsFromItsTemplate() {
		final String[] url = new String[1];
		// buildUrl is called from the anonymous subclass's initializer. The result leaves through
		// an array because a local variable cannot be reassigned there.
		new HttpDataSource(new WebMercatorProjection(), 0, 18, "http://tiles.example/{zoom}/{x}/{y}.png?q={quadkey}") {
			{
				url[0] = buildUrl(new MapTile(3, 5, 3, 0));
			}
		};
		// zoom 3, x 3 (binary 011), y 5 (binary 101). The quadkey takes one digit per level, x bit
		// + 2 × y bit, from the top: 0+2=2, 1+0=1, 1+2=3, giving "213".
		assertEquals("http://tiles.example/3/3/5.png?q=213", url[0]);
	}

	@Test
	public void memoryCacheKeepsEvictsLeastRecentlyUsedAndReplaces() {
		ByteArrayCache cache = new ByteArrayCache();
		// Limit 100 bytes. Putting key 1 again replaces its 60 bytes. Key 2 brings the total to
		// 90, and reading key 1 makes it the most recent. Key 3 would bring it to 120, so key 2,
		// the least recently used, is evicted.
		cache.setMaxSize(100);
		cache.put(1, new byte[60]);
		byte[] newer = new byte[60];
		cache.put(1, newer);
		assertSame(newer, cache.get(1));
		cache.put(2, new byte[30]);
		cache.get(1);
		cache.put(3, new byte[30]);
		assertNull(cache.get(2));
		assertSame(newer, cache.get(1));
		assertEquals(30, cache.get(3).length);
	}

	@Test
	public void persistentCacheReplacesByIdAndEvictsBySize() {
		File db = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tiles.db");
		PersistentCache cache = new PersistentCache();
		cache.setDatabasePath(db.getPath());
		// Limit 100. The second put of id 1 replaces the first instead of adding 60 more. Id 2
		// would bring the total to 120, so id 1 is evicted.
		cache.setMaxSize(100);
		cache.put(1, new byte[60]);
		byte[] newer = new byte[60];
		newer[0] = 7;
		cache.put(1, newer);
		assertTrue(cache.contains(1));
		assertEquals(7, cache.get(1)[0]);
		cache.put(2, new byte[60]);
		assertFalse(cache.contains(1));
		assertTrue(cache.contains(2));

		// Closing and reopening the same database file keeps the evicted state.
		cache.close();
		cache.open();
		assertFalse(cache.contains(1));
		assertTrue(cache.contains(2));
		cache.close();
	}

	@Test
	public void licenceRefusesBadKeysAndTheMapBuildsUnlicensed() {
		Context context = RuntimeEnvironment.getApplication();
		// Text that is not a key, and null, are refused.
		assertFalse(MapView.checkLicense("not a key", context));
		assertFalse(MapView.checkLicense(null, context));
		String signed = "c2lnbmF0dXJl\n\npackage=" + context.getPackageName() + "\n";
		// A made-up signature and package line, Base64-encoded with one extra character in front,
		// is refused as well.
		assertFalse(MapView.checkLicense("X" + Base64.encodeToString(signed.getBytes(), Base64.NO_WRAP), context));
		// After these refusals no LicenseManager instance exists.
		assertNull(LicenseManager.getInstance());

		// The view still builds without a licence. Its layers and options are those of the
		// MapContext it is given.
		MapView view = new MapView(context);
		MapContext map = new MapContext();
		view.setComponents(map);
		assertSame(map.layers, view.getLayers());
		assertSame(map.settings, view.getOptions());
	}
}
