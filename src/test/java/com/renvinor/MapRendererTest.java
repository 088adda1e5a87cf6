/*
 * Tests of the map renderer through a Robolectric MapView, with frames drawn on StandInGL. Each
 * test adds layers or elements, steps frames by hand, and checks draw and texture counts, camera
 * values and listener events. openMap builds a 480x320 view, installs a listener that turns each
 * callback into a string in events, and starts mapping before it binds the GL surface. closeMap
 * stops whichever view the field holds. Touches and visibility checks take screen positions from
 * screenOf, so they follow whatever camera state the test has set.
 */
package com.renvinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renvinor.callout.BalloonLabel;
import com.renvinor.callout.MapEventListener;
import com.renvinor.datasource.HttpDataSource;
import com.renvinor.element.Line;
import com.renvinor.element.Marker;
import com.renvinor.element.VectorElement;
import com.renvinor.geometry.Bounds;
import com.renvinor.geometry.Color;
import com.renvinor.geometry.MapContext;
import com.renvinor.geometry.MapPos;
import com.renvinor.geometry.Point3D;
import com.renvinor.callout.ElementListener;
import com.renvinor.element.DraggableElement;
import com.renvinor.element.Polygon2D;
import com.renvinor.element.Polygon3D;
import com.renvinor.element.Text;
import com.renvinor.element.TextLabel;
import com.renvinor.geometry.Texture;
import com.renvinor.layers.PlainLayer;
import com.renvinor.layers.ToggleLayer;
import com.renvinor.style.PolygonStyle;
import com.renvinor.style.Style;
import com.renvinor.style.TextStyle;
import com.renvinor.layers.AbstractLayer;
import com.renvinor.layers.VectorTileLayer;
import com.renvinor.geometry.Range;
import com.renvinor.layers.InteractiveLayer;
import com.renvinor.layers.SimpleLayer;
import com.renvinor.projection.Projection;
import com.renvinor.raster.RasterLayer;
import com.renvinor.projection2.GlobeProjection;
import com.renvinor.renderer.MapController;
import com.renvinor.renderer.MapRenderer;
import com.renvinor.renderer.scene.VertexData;
import com.renvinor.style.LineStyle;
import com.renvinor.style.MarkerStyle;
import com.renvinor.style.StyleSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import com.ralvivik.mobile.portal.Runner;

import gl.StandInGL;
import tiles.TileServer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The map's renderer at work: a MapView whose frames run on the GL stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MapRendererTest {
	/**
	 * Holds the counts of the last drawn frame: tests read gl.draws and gl.textures.size() after
	 * frames, e.g. six draws fall to zero one frame after the layer is hidden.
	 */
	private final StandInGL gl = new StandInGL();
	/**
	 * One string per listener callback, appended in call order. Tests clear it just before the
	 * actions they check, so the asserts compare the exact sequence those actions caused.
	 */
	private final List<String> events = new ArrayList<String>();
	private MapView view;
	private MapRenderer renderer;
	private Projection projection;

	@Before
	public void openMap() throws Exception {
		// The 480x320 layout must match the size given to gl.surface, because tests take (240,
		// 160) as the screen centre.
		view = new MapView(RuntimeEnvironment.getApplication());
		view.setComponents(new MapContext());
		view.layout(0, 0, 480, 320);
		view.getOptions().setTextureMemoryCacheSize(8 * 1024 * 1024);
		view.getOptions().setMapListener(new MapEventListener() {
			public void onStart() {
				// The zoom is logged to one decimal, so a move that ends at zoom 8 logs "start
				// 8.0".
				events.add(String.format("start %.1f", view.getZoom()));
			}

			public void onMapClick(double x, double y, boolean longClick) {
				// x and y arrive in projected map units and are turned back into longitude and
				// latitude, e.g. "map 54.0 35.0 false" for a short tap north of the focus.
				MapPos wgs = projection.unproject(x, y);
				events.add(String.format("map %.1f %.1f %b", wgs.x, wgs.y, longClick));
			}

			public void onElementClick(VectorElement element, double x, double y, boolean longClick) {
				// marker() and text() put the element's name in userData, so a short tap on the
				// east marker logs "east false".
				events.add(element.userData + " " + longClick);
			}

			public void onElementTouch(VectorElement element, boolean enter) {
				events.add("touch " + element.userData + " " + enter);
			}
		});
		projection = view.getLayers().getProjection();
		renderer = view.getComponents().renderer.getRenderer();
		// Lon 54, lat 34 becomes the screen centre; most tests place their elements around it.
		view.setFocusPoint(projection.project(54, 34));
		// The GL surface is bound only after mapping has started, with the same size as the
		// layout.
		view.startMapping();
		gl.surface(StandInGL.rendererOf(view), 480, 320);
	}

	@After
	public void closeMap() {
		view.stopMapping();
	}

	/**
	 * Each pass draws one frame, sleeps 30 ms so background fetches and uploads can move on, and
	 * idles the main looper so posted listener calls run before the next assertion.
	 */
	private void frames(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			gl.frame(renderer);
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void framesUntil(Callable<Boolean> done) throws Exception {
		// The condition is checked before each frame, so one that already holds costs no frame. It
		// is polled for at most 200 frames, and the assert below fails the test if it never holds.
		for (int i = 0; i < 200 && !done.call(); i++) {
			frames(1);
		}
		assertTrue(done.call());
	}

	private Marker marker(String name, double lon, double lat) {
		// A 16x16 bitmap with no label; the name becomes the marker's userData, which the listener
		// prints.
		Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		return new Marker(projection.project(lon, lat), null, MarkerStyle.builder().setBitmap(icon).setSize(0.4f).build(), name);
	}

	private MapPos screenOf(double lon, double lat) {
		// The camera is given plain longitude and latitude. toScreen returns screen x and y plus a
		// depth z, which the globe test compares.
		Point3D point = view.getComponents().renderer.getCamera().toPoint(new MapPos(lon, lat));
		return renderer.toScreen(point.x, point.y, point.z);
	}

	private boolean inView(double lon, double lat) {
		MapPos screen = screenOf(lon, lat);
		// A half-pixel margin keeps points on the border in view, e.g. x = 480.3 still counts.
		return screen.x > -0.5 && screen.x < 480.5 && screen.y > -0.5 && screen.y < 320.5;
	}

	/**
	 * A down and an up at the same point, holdMs apart: the tests use 50 ms for a tap and 600 ms
	 * for a long press. The 500 ms wait and the frame after the up let delayed tap handling run
	 * and reach the listener.
	 */
	private void touch(double x, double y, long holdMs) throws Exception {
		long now = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (float) x, (float) y, 0));
		Thread.sleep(holdMs);
		view.onTouchEvent(MotionEvent.obtain(now, now + holdMs, MotionEvent.ACTION_UP, (float) x, (float) y, 0));
		Thread.sleep(500);
		frames(1);
	}

	/** The tiles the frame draws, as zoom/x/y, once each has its texture. */
	private TreeSet<String> drawnTiles(RasterLayer layer) {
		// A TreeSet keeps the names sorted, so the result compares directly with an expected set.
		TreeSet<String> tiles = new TreeSet<String>();
		for (VertexData tile : (List<VertexData>) layer.getTiles()) {
			if (view.getComponents().tileTextureCache.peekTexture(tile.key.id) == 0) {
				// Returns null as soon as any tile has no texture yet (peekTexture gives 0), so
				// callers can wait for a non-null result.
				return null;
			}
			tiles.add(tile.key.node.zoom + "/" + tile.key.node.x + "/" + tile.key.node.y);
		}
		return tiles;
	}

	@Test
	public void rasterTilesInViewAreFetchedUploadedAndDrawnSmallerAndMoreAtHigherZoomUnlessHidden() throws Exception {
		TileServer server = new TileServer("/tiles");
		// A subclass only to reach the layer's color field from the test.
		class TintedLayer extends RasterLayer {
			TintedLayer(HttpDataSource source) {
				super(source, 1);
			}

			void tint(int argb) {
				color = new Color(argb);
			}
		}
		// The source serves zooms 0 to 2 from the local TileServer, filling zoom, x and y into the
		// URL template.
		final TintedLayer base = new TintedLayer(new HttpDataSource(projection, 0, 2, server.url() + "{zoom}/{x}/{y}.png"));
		view.getLayers().setBaseLayer(base);
		view.setZoom(0);
		framesUntil(() -> base.getTiles() != null && !base.getTiles().isEmpty() && drawnTiles(base) != null);
		frames(2);
		// At zoom 0 the single tile 0/0/0 covers the view.
		assertEquals(new TreeSet<String>(Arrays.asList("0/0/0")), drawnTiles(base));
		// One draw per tile the layer holds.
		assertEquals(base.getTiles().size(), gl.draws);

		view.setZoom(2);
		// At zoom 2 the 480x320 view around lon 54, lat 34 spans columns 1 to 3 and rows 1 to 2.
		final Set<String> zoom2 = new TreeSet<String>(Arrays.asList("2/1/1", "2/1/2", "2/2/1", "2/2/2", "2/3/1", "2/3/2"));
		// the tiles arrive one upload a frame, however slow the fetches
		framesUntil(() -> zoom2.equals(drawnTiles(base)) && gl.draws == 6 && gl.textures.size() == 6);
		// Hiding removes every draw; showing again restores all six without waiting for any fetch.
		base.setHidden(true);
		frames(1);
		assertEquals(0, gl.draws);
		base.setHidden(false);
		frames(1);
		assertEquals(6, gl.draws);
		// each tile in its own place, in the layer's colour of this frame: a corner of each side is blue
		base.tint(0xFF0000FF);
		frames(1);
		for (int x : new int[] { 10, 470 }) {
			// Samples (10, 6) and (470, 313), since x * 2 / 3 is integer division. A big-endian
			// read of the bytes R=0, G=0, B=255, A=255 gives 0x0000FFFF.
			ByteBuffer rgba = ByteBuffer.allocate(4);
			gl.gl.glReadPixels(x, x * 2 / 3, 1, 1, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, rgba);
			assertEquals(0x0000FFFF, rgba.getInt(0));
		}
		server.stop();
	}

	@Test
	public void tilesAreBuiltAgainForANewController() throws Exception {
		TileServer server = new TileServer("/tiles");
		final RasterLayer base = new RasterLayer(new HttpDataSource(projection, 0, 2, server.url() + "{zoom}/{x}/{y}.png"), 1);
		view.getLayers().setBaseLayer(base);
		view.setZoom(0);
		framesUntil(() -> base.getTiles() != null && !base.getTiles().isEmpty());
		// Switching the controller forces the tiles to be rebuilt for the globe; the focus is set
		// again under the new controller.
		renderer.setController(new GlobeProjection());
		view.setFocusPoint(projection.project(54, 34));
		// on the globe every vertex of a tile lies on the sphere, 500000 from its centre
		framesUntil(() -> {
			for (VertexData tile : (List<VertexData>) base.getTiles()) {
				// Vertices are stored as x, y, z triples, hence the step of 3; each radius may be
				// off by at most 1.
				for (int i = 0; i < tile.vertices.length; i += 3) {
					if (Math.abs(Math.sqrt(tile.vertices[i] * tile.vertices[i] + tile.vertices[i + 1] * tile.vertices[i + 1]
							+ tile.vertices[i + 2] * tile.vertices[i + 2]) - 500000) > 1) {
						return false;
					}
				}
			}
			// True only if every vertex passed and there is at least one tile; an empty list would
			// pass the loop trivially.
			return !base.getTiles().isEmpty();
		});
		server.stop();
	}

	@Test
	public void markersAndLinesInViewAreDrawnHiddenAndFarOnesAreNot() throws Exception {
		final InteractiveLayer markers = new InteractiveLayer(projection);
		final SimpleLayer lines = new SimpleLayer(projection);
		view.getLayers().addLayer(lines);
		view.getLayers().addLayer(markers);
		// A marker made invisible before it is added, next to one inside the view and one far
		// outside it.
		Marker hidden = marker("hidden", 53, 33);
		hidden.setVisible(false);
		markers.addElements(Arrays.asList(marker("near", 54, 34), marker("far", -70, -30), hidden));
		StyleSet style = new StyleSet(LineStyle.builder().setWidth(0.04f).build());
		lines.addElement(new Line(Arrays.asList(projection.project(50, 30), projection.project(58, 38)), null, style, "line"));
		// The second line lies far outside the view.
		lines.addElement(new Line(Arrays.asList(projection.project(-60, -20), projection.project(-50, -10)), null, style, "far line"));
		view.setZoom(4);
		// The wait needs two marker elements, yet the draw count below shows only one marker
		// drawn.
		framesUntil(() -> markers.getElements() != null && markers.getElements().size() == 2 && lines.getElements() != null);
		frames(2);
		// one draw for the near marker's bitmap, one for the line
		assertEquals(2, gl.draws);
		assertEquals(2, gl.textures.size());
		// Only the line in view is left among the layer's elements.
		assertEquals(1, lines.getElements().size());
	}

	@Test
	public void cameraMovesAnimateToTheirEndValuesAndObeyTheZoomRange() throws Exception {
		// The focus set in openMap, read back as longitude.
		assertEquals(54, projection.unproject(view.getFocusPoint().x, view.getFocusPoint().y).x, 1e-6);
		view.setZoom(3);
		view.setTilt(90);
		view.setMapRotation(350);
		// zero durations set the values at once, without a frame
		assertEquals(3, view.getZoom(), 0);
		assertEquals(350, view.getMapRotation(), 1e-3);

		// The four 200 ms animations run together. After two frames (at least 60 ms) the zoom is
		// between 3 and 5; after the 300 ms sleep each is at its end.
		view.centerOn(projection.project(10, 20), 200);
		view.zoomBy(2, 200);
		view.tiltBy(-30, 200);
		view.rotateBy(20, 200);
		frames(2);
		assertTrue(view.getZoom() > 3 && view.getZoom() < 5);
		Thread.sleep(300);
		frames(1);
		MapPos focus = projection.unproject(view.getFocusPoint().x, view.getFocusPoint().y);
		assertEquals(10, focus.x, 1e-6);
		assertEquals(20, focus.y, 1e-6);
		assertEquals(5, view.getZoom(), 0);
		// Tilt 90 - 30 = 60, and rotation 350 + 20 = 370, which wraps to 10.
		assertEquals(60, view.getTilt(), 0);
		assertEquals(10, view.getMapRotation(), 1e-3);
		// The screen centre must show the new focus.
		MapPos centre = projection.unproject(view.getPosFromScreen(240, 160).x, view.getPosFromScreen(240, 160).y);
		assertEquals(10, centre.x, 1e-6);
		assertEquals(20, centre.y, 1e-6);

		view.setTilt(90);
		view.setMapRotation(0);
		// Both corners are in view after fitting; a further half-level zoom with no animation
		// pushes at least one of them out.
		view.zoomToBounds(new Bounds(projection.project(40, 40).x, projection.project(40, 40).y,
				projection.project(50, 30).x, projection.project(50, 30).y), false);
		assertTrue(inView(40, 40) && inView(50, 30));
		view.zoomBy(0.5f, 0);
		assertTrue(!inView(40, 40) || !inView(50, 30));

		// With the range 2 to 6, setZoom(10) clamps to 6, and zoomBy(-10) from 6 (which would give
		// -4) clamps to 2.
		view.getConstraints().setZoomRange(new Range(2, 6));
		view.setZoom(10);
		assertEquals(6, view.getZoom(), 0);
		view.zoomBy(-10, 0);
		assertEquals(2, view.getZoom(), 0);
	}

	@Test
	public void screenAndMapAgreeForATiltedRotatedCamera() throws Exception {
		view.setZoom(6);
		view.setTilt(45);
		view.setMapRotation(30);
		// The centre and three off-centre points go from screen to map and back, and must land
		// within a thousandth of a pixel.
		for (double[] screen : new double[][] { { 240, 160 }, { 10, 300 }, { 470, 200 }, { 100, 60 } }) {
			MapPos map = projection.unproject(view.getPosFromScreen(screen[0], screen[1]).x,
					view.getPosFromScreen(screen[0], screen[1]).y);
			MapPos back = screenOf(map.x, map.y);
			assertEquals(screen[0], back.x, 1e-3);
			assertEquals(screen[1], back.y, 1e-3);
		}
		// rotated 30 degrees: east of the focus is up and to the right on the screen
		MapPos east = screenOf(55, 34);
		assertTrue(east.x > 240 && east.y < 160);
		// tilted: the same distance north is nearer the centre than south
		assertTrue(160 - screenOf(54, 34.5).y < screenOf(54, 33.5).y - 160);
	}

	@Test
	public void tapsLongPressesAndCameraMovesReachTheListenerAndElementsArePickedByColourId() throws Exception {
		final InteractiveLayer markers = new InteractiveLayer(projection);
		final SimpleLayer lines = new SimpleLayer(projection);
		view.getLayers().addLayer(lines);
		view.getLayers().addLayer(markers);
		// Markers west and east of the focus, and a line south of it along lat 33.
		markers.addElements(Arrays.asList(marker("west", 53, 34), marker("east", 55, 34)));
		lines.addElement(new Line(Arrays.asList(projection.project(53, 33), projection.project(55, 33)), null,
				new StyleSet(LineStyle.builder().setWidth(0.2f).build()), "line"));
		view.setZoom(7);
		framesUntil(() -> markers.getElements() != null && markers.getElements().size() == 2 && lines.getElements() != null && lines.getElements().size() == 1);
		frames(2);
		events.clear();

		// In order: the east marker, the west marker, the middle of the line, and empty map north
		// of the focus, tapped and then held for 600 ms.
		touch(screenOf(55, 34).x, screenOf(55, 34).y, 50);
		touch(screenOf(53, 34).x, screenOf(53, 34).y, 50);
		touch(screenOf(54, 33).x, screenOf(54, 33).y, 50);
		touch(screenOf(54, 35).x, screenOf(54, 35).y, 50);
		touch(screenOf(54, 35).x, screenOf(54, 35).y, 600);
		assertEquals(Arrays.asList("east false", "west false", "line false", "map 54.0 35.0 false", "map 54.0 35.0 true"), events);

		// each change of the view tells of a move: the last one at the zoom reached
		view.zoomBy(1, 100);
		frames(3);
		Thread.sleep(100);
		frames(1);
		assertTrue(events.get(5).startsWith("start"));
		assertEquals("start 8.0", events.get(events.size() - 1));
	}

	/** Fingers on the view at the given points, one pair a pointer, as one touch event. */
	public static void fingers(View view, int action, float... xy) {
		// Goes through dispatchTouchEvent, so the view's full touch dispatch handles the event.
		view.dispatchTouchEvent(Runner.event(SystemClock.uptimeMillis(), action, xy));
	}

	@Test
	public void aDoubleTapZoomsInWhereTheOptionsAllowItAndATwoFingerTapZoomsOut() throws Exception {
		view.setZoom(5);
		// First with double-tap zoom off, which must leave zoom 5, then on, which raises it by
		// exactly one, to 6.
		for (boolean allowed : new boolean[] { false, true }) {
			view.getOptions().setDoubleClickZoom(allowed);
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
				fingers(view, action, 240, 160);
			}
			Thread.sleep(500);
			frames(1);
		}
		assertEquals(6, view.getZoom(), 0);
		fingers(view, MotionEvent.ACTION_DOWN, 200, 160);
		// ORing in 1 << ACTION_POINTER_INDEX_SHIFT marks pointer index 1, the second finger at
		// (280, 160), as the one going down or up.
		fingers(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 160, 280, 160);
		fingers(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 160, 280, 160);
		fingers(view, MotionEvent.ACTION_UP, 200, 160);
		Thread.sleep(500);
		frames(1);
		// The two-finger tap zooms out one level, from 6 back to 5.
		assertEquals(5, view.getZoom(), 0);
	}

	@Test
	public void theSelectedElementsLabelPointsAtItAndATapInsideTheLabelTouchesTheElement() throws Exception {
		final InteractiveLayer markers = new InteractiveLayer(projection);
		view.getLayers().addLayer(markers);
		// The label is shown only once the marker is selected by the first tap.
		BalloonLabel label = new BalloonLabel("Qom");
		markers.addElement(new Marker(projection.project(54, 34), label,
				MarkerStyle.builder().setBitmap(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)).setSize(0.4f).build(), "qom"));
		view.setZoom(7);
		framesUntil(() -> markers.getElements() != null && markers.getElements().size() == 1);
		MapPos qom = screenOf(54, 34);
		touch(qom.x, qom.y, 50);
		frames(1);
		// the marker and, once it is selected, its label from a texture of its own
		assertEquals(2, gl.draws);
		assertEquals(2, gl.textures.size());
		events.clear();
		// Half the label's height above the marker lies inside the label, which logs "touch qom
		// true". The tap 80 px below hits empty map, which deselects the marker, so one draw
		// remains.
		touch(qom.x, qom.y - label.render().height / 2, 50);
		touch(qom.x, qom.y + 80, 50);
		frames(1);
		assertEquals("touch qom true", events.get(0));
		assertTrue(events.get(1).startsWith("map"));
		assertEquals(1, gl.draws);
	}

	@Test
	public void vectorTilesOfTheVisibleTilesBecomeGeometryAndLabelsFromTheirDataLevel() throws Exception {
		// NamedTiles builds a line and a named marker per data tile.
		final NamedTiles tiles = new NamedTiles(projection);
		view.getLayers().addLayer(tiles);
		view.setZoom(3);
		// The wait needs visible tiles, a built tile for the first of them, and at least one
		// label.
		framesUntil(() -> tiles.getVisibleTiles() != null && !tiles.getVisibleTiles().isEmpty()
				&& tiles.getTile(((VertexData) tiles.getVisibleTiles().get(0)).key.node) != null && !labels(tiles).isEmpty());
		frames(4);
		// zoom 3 tiles take their data from the source's deepest level, 2: one label per data tile
		TreeSet<String> parents = new TreeSet<String>();
		for (VertexData tile : (List<VertexData>) tiles.getVisibleTiles()) {
			assertEquals(3, tile.key.node.zoom);
			// Each zoom 3 tile's level 2 parent names the data tile it was built from.
			parents.add("2/" + tile.key.node.parent.x + "/" + tile.key.node.parent.y);
		}
		// Only the parents were requested, and each has exactly one label carrying its name.
		assertEquals(parents, tiles.requested);
		assertEquals(parents, new TreeSet<Object>(labels(tiles)));
		// per tile its stencil mask and its line, then the labels
		assertEquals(2 * tiles.getVisibleTiles().size() + parents.size(), gl.draws);
	}

	@Test
	public void anIdleVectorTileLayerRunsNoUpdates() throws Exception {
		final int[] passes = { 0 };
		// Counts every setTiles pass once the layer has settled.
		final NamedTiles tiles = new NamedTiles(projection) {
			public void setTiles(List elements) {
				passes[0]++;
				super.setTiles(elements);
			}
		};
		view.getLayers().addLayer(tiles);
		view.setZoom(3);
		framesUntil(() -> !labels(tiles).isEmpty());
		frames(4);
		passes[0] = 0;
		// No frames are drawn during this wait, so any setTiles call would come from background
		// work.
		Thread.sleep(500);
		assertEquals(0, passes[0]);
	}

	@Test
	public void buildingsAreExtrudedAndAreasTexturedOnceEveryRepeatSize() throws Exception {
		final PlainLayer buildings = new PlainLayer() {
			{
				// An instance initializer sets the layer's data projection, since this layer is
				// not built from a projection.
				dataProjection = MapRendererTest.this.projection;
			}
		};
		final SimpleLayer areas = new SimpleLayer(projection);
		view.getLayers().addLayer(areas);
		view.getLayers().addLayer(buildings);
		final StyleSet brick = new StyleSet(new PolygonStyle(new Style.Builder().setColor(0xFFC04000), null, null, null));
		final Polygon3D building = new Polygon3D() {
			{
				// A square 0.2 degrees wide, raised by 0.5.
				mapPoses = square(54, 34, 0.1);
				extrusion = 0.5f;
				styleSet = brick;
			}
		};
		buildings.addElement(building);
		// An 8x8 tiled texture repeating every 100 units, per the TextureStyle.
		final StyleSet park = new StyleSet(new PolygonStyle(new Style.Builder(), Texture.createTiled(
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 0.01f, 1), new PolygonStyle.TextureStyle(100, 100), null));
		final Polygon2D area = new Polygon2D() {
			{
				mapPoses = square(53.8, 34, 0.1);
				styleSet = park;
			}
		};
		areas.addElement(area);
		view.setZoom(8);
		view.setTilt(60);
		framesUntil(() -> buildings.getElements() != null && buildings.getElements().size() == 1
				&& areas.getElements() != null && areas.getElements().size() == 1);
		frames(2);
		assertEquals(2, gl.draws);
		assertEquals(1, gl.textures.size());
		// the roof's two triangles and two of them per wall
		assertEquals((2 + 2 * 4) * 9, building.getPolygonState().vertices.length);
		// u grows eastwards by one per repeat: 100 units of the 1000000 the world is wide
		float[] uv = area.getPolygonData().colors;
		float minU = Float.MAX_VALUE, maxU = -Float.MAX_VALUE;
		for (int i = 0; i < uv.length; i += 2) {
			minU = Math.min(minU, uv[i]);
			maxU = Math.max(maxU, uv[i]);
		}
		// The area's west and east edges, 53.8 minus and plus 0.1.
		double width = projection.project(53.9, 34).x - projection.project(53.7, 34).x;
		// The 100-unit repeat is scaled by the bounds width over 500000; u must span the area
		// width divided by that scaled repeat.
		assertEquals(width / (100 * projection.getBounds().getWidth() / 500000), maxU - minU, 1e-3);
	}

	private List<MapPos> square(double lon, double lat, double half) {
		// Corners south-west, south-east, north-east, north-west; the ring is not closed with a
		// repeat of the first point.
		return Arrays.asList(projection.project(lon - half, lat - half), projection.project(lon + half, lat - half),
				projection.project(lon + half, lat + half), projection.project(lon - half, lat + half));
	}

	@Test
	public void textsArePlacedWithoutOverlapAndDrawnFromTheirOwnTextures() throws Exception {
		final ToggleLayer texts = new ToggleLayer(projection);
		view.getLayers().addLayer(texts);
		StyleSet style = new StyleSet(TextStyle.builder().build());
		// Two texts 0.001 degrees apart overlap at zoom 7; the third lies well clear.
		final List<Text> all = Arrays.asList(text("Qom", 54, 34, style), text("Qom again", 54.001, 34, style),
				text("Kashan", 54.3, 33.8, style));
		texts.addElements(all);
		view.setZoom(7);
		// of the two at one place only one is shown
		Callable<Boolean> placed = () -> all.get(2).getTextState().ready && all.get(0).getTextState().ready != all.get(1).getTextState().ready;
		framesUntil(placed);
		frames(2);
		assertTrue(placed.call());
		// The two shown texts, each from its own texture.
		assertEquals(2, gl.draws);
		assertEquals(2, gl.textures.size());

		// a tap right after the camera moved picks the text where the new view shows it
		view.setFocusPoint(projection.project(54.2, 34));
		events.clear();
		// No frame is drawn between the camera move and the tap. screenOf already uses the moved
		// camera, so the tap aims at Kashan's new position, and only the last event is checked.
		touch(screenOf(54.3, 33.8).x, screenOf(54.3, 33.8).y, 50);
		assertEquals(Arrays.asList("Kashan false"), events.subList(events.size() - 1, events.size()));
	}

	private Text text(final String name, double lon, double lat, final StyleSet look) {
		final MapPos pos = projection.project(lon, lat);
		return new Text() {
			{
				// The name is both the shown text and the userData the listener prints.
				text = name;
				position = pos;
				styleSet = look;
				userData = name;
			}
		};
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aLabelHoldsItsIconWhereverItSticksOutAndABalloonItsLeftAlignedTitle() {
		TextStyle style = TextStyle.builder().build();
		// alignX 0: centred on the text, and wider than it
		style.iconBitmap = Bitmap.createBitmap(64, 8, Bitmap.Config.ARGB_8888);
		// The label's width divided by 3000 equals the icon's 64 pixels, so the icon, not the
		// short text, sets the width.
		assertEquals(64, new TextLabel("Qom", style).width / 3000, 1e-3);

		// the default title is aligned left: drawn from the padding, nothing right of the bubble
		Texture balloon = new BalloonLabel("Qom").render();
		// Every pixel right of the bubble's width, up to the bitmap's edge, must be 0.
		for (int x = (int) balloon.width; x < balloon.bitmap.getWidth(); x++) {
			for (int y = 0; y < balloon.bitmap.getHeight(); y++) {
				assertEquals(0, balloon.bitmap.getPixel(x, y));
			}
		}
	}

	@Test
	public void aDraggedMarkerFollowsTheFingerNotTheMapAndReportsItsStartAndEndAndIsTheDraggedElementMeanwhile() throws Exception {
		final InteractiveLayer markers = new InteractiveLayer(projection);
		view.getLayers().addLayer(markers);
		final StyleSet pin = new StyleSet(MarkerStyle.builder().setBitmap(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)).setSize(0.4f).build());
		final MapPos start = projection.project(54, 34);
		DraggableElement dragged = new DraggableElement() {
			{
				position = start;
				styleSet = pin;
				listener = new ElementListener() {
					public void onDragStart(DraggableElement element) {
						events.add("drag start");
					}

					public void onDragEnd(DraggableElement element) {
						events.add("drag end");
					}

					// Accepts every position, so the marker follows the finger without
					// restriction.
					public boolean onDragFilter(DraggableElement element, MapPos coord) {
						return true;
					}
				};
			}
		};
		markers.addElement(dragged);
		view.setZoom(7);
		framesUntil(() -> markers.getElements() != null && markers.getElements().size() == 1);
		frames(1);
		MapPos from = screenOf(54, 34), to = screenOf(55, 34.5);
		long now = SystemClock.uptimeMillis();
		// Down on the marker and a move half-way, so the drag is under way before the first check.
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (float) from.x, (float) from.y, 0));
		view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, (float) (from.x + to.x) / 2, (float) (from.y + to.y) / 2, 0));
		assertEquals(dragged, renderer.getDraggedElement());
		view.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, (float) to.x, (float) to.y, 0));
		// Lifting the finger at the target ends the drag, and the renderer no longer reports a
		// dragged element.
		assertEquals(null, renderer.getDraggedElement());
		frames(2);
		MapPos at = projection.unproject(dragged.getPosition().x, dragged.getPosition().y);
		assertEquals(55, at.x, 1e-3);
		assertEquals(34.5, at.y, 1e-3);
		// The focus is still at lon 54, so the move dragged the marker and did not pan the map.
		assertEquals(54, projection.unproject(view.getFocusPoint().x, view.getFocusPoint().y).x, 1e-9);
		assertEquals(Arrays.asList("drag start", "drag end"), events.subList(events.size() - 2, events.size()));
	}

	@Test
	public void theGlobeDrawsTheTilesAndElementsOfItsNearSideAndStereoNeedsADeviceApi() throws Exception {
		// no HTC or LG 3D display here: stereo mode 1 is refused and the plain renderer kept
		MapContext globe = new MapContext();
		// initRenderer(1, 1) is refused, the plain MapController stays, and initRenderer(1, 0) is
		// accepted.
		assertFalse(globe.renderer.initRenderer(1, 1));
		assertEquals(MapController.class, globe.renderer.getRenderer().getClass());
		assertTrue(globe.renderer.initRenderer(1, 0));

		// The openMap view is stopped first. The new view repeats openMap's setup but has no
		// listener, and closeMap will stop it through the reassigned field.
		view.stopMapping();
		view = new MapView(RuntimeEnvironment.getApplication());
		view.setComponents(globe);
		view.layout(0, 0, 480, 320);
		view.getOptions().setTextureMemoryCacheSize(8 * 1024 * 1024);
		renderer = globe.renderer.getRenderer();
		assertTrue(renderer.getController() instanceof GlobeProjection);
		TileServer server = new TileServer("/tiles");
		final RasterLayer base = new RasterLayer(new HttpDataSource(projection, 0, 2, server.url() + "{zoom}/{x}/{y}.png"), 1);
		view.getLayers().setBaseLayer(base);
		final InteractiveLayer markers = new InteractiveLayer(projection);
		view.getLayers().addLayer(markers);
		// The far marker at -126, -34 is the antipode of 54, 34: longitude 54 - 180 and latitude
		// negated.
		final Marker near = marker("near", 54, 34), far = marker("far", -126, -34);
		markers.addElements(Arrays.asList(near, far));
		view.setFocusPoint(projection.project(54, 34));
		view.setZoom(1);
		view.startMapping();
		gl.surface(StandInGL.rendererOf(view), 480, 320);
		framesUntil(() -> base.getTiles() != null && drawnTiles(base) != null && !drawnTiles(base).isEmpty() && near.getMarkerState().ready);
		frames(2);
		// the antipode's marker lies behind the globe's centre, and is not placed
		assertEquals(new TreeSet<String>(Arrays.asList("1/0/0", "1/0/1", "1/1/0", "1/1/1")), drawnTiles(base));
		assertFalse(far.getMarkerState().ready);
		// Four tile draws and the near marker.
		assertEquals(4 + 1, gl.draws);
		// The antipode is deeper than the focus.
		assertTrue(screenOf(-126, -34).z > screenOf(54, 34).z);
		// With no rotation, lon 60, lat 40 lies north-east of the focus, so up and to the right on
		// the screen.
		assertTrue(screenOf(60, 40).x > 240 && screenOf(60, 40).y < 160);
		MapPos centre = projection.unproject(view.getPosFromScreen(240, 160).x, view.getPosFromScreen(240, 160).y);
		assertEquals(54, centre.x, 1e-6);
		assertEquals(34, centre.y, 1e-6);
		server.stop();
	}

	/**
	 * Gathers the userData of every element in every overlay layer. The order follows the layers,
	 * so callers compare it as a set or test for emptiness.
	 */
	private static List<Object> labels(NamedTiles tiles) {
		List<Object> names = new ArrayList<Object>();
		for (Object layer : tiles.getOverlayLayers()) {
			for (Object label : ((AbstractLayer) layer).getElements()) {
				names.add(((VectorElement) label).userData);
			}
		}
		return names;
	}
}
