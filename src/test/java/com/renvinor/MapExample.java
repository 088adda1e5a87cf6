/*
 * Runs a MapView end to end under Robolectric. Frames are drawn through StandInGL, and each frame
 * prints what was drawn, the raster tiles in view, the placed markers and the camera. The first
 * view takes a raster base layer from a local TileServer and three city markers. The camera is
 * zoomed and tilted, and real touch events tap a marker and then bare map. Vector tiles, a
 * building, a park, overlapping texts and a draggable pin follow, and the pin is dragged. The view
 * is then rebuilt on a globe MapContext. frames, tap, screenOf and lonLat read the fields view,
 * renderer, base and markers, so each field is reassigned before they run on the new view.
 */
package com.renvinor;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.renvinor.callout.ElementListener;
import com.renvinor.element.DraggableElement;
import com.renvinor.element.Polygon2D;
import com.renvinor.element.Polygon3D;
import com.renvinor.element.Text;
import com.renvinor.geometry.Texture;
import com.renvinor.layers.PlainLayer;
import com.renvinor.layers.SimpleLayer;
import com.renvinor.layers.ToggleLayer;
import com.renvinor.style.PolygonStyle;
import com.renvinor.style.Style;
import com.renvinor.style.StyleSet;
import com.renvinor.style.TextStyle;
import com.renvinor.callout.MapEventListener;
import com.renvinor.datasource.HttpDataSource;
import com.renvinor.element.Marker;
import com.renvinor.element.VectorElement;
import com.renvinor.geometry.MapContext;
import com.renvinor.geometry.MapPos;
import com.renvinor.geometry.Point3D;
import com.renvinor.layers.AbstractLayer;
import com.renvinor.layers.InteractiveLayer;
import com.renvinor.projection.Projection;
import com.renvinor.raster.RasterLayer;
import com.renvinor.renderer.scene.QuadNode;
import com.renvinor.renderer.scene.VertexData;
import com.renvinor.style.MarkerStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import gl.StandInGL;
import tiles.TileServer;

/**
 * The map library's example (README: mvn -q test -Dtest=MapExample): a MapView with one raster
 * layer and three markers. It runs frames on the GL stand-in, printing what each frame drew and
 * where the camera is, moves the camera, and taps a marker. Then it adds vector tiles, a building,
 * a textured park, texts and a draggable pin, drags the pin, and shows the map on the globe.
 */
@RunWith(RobolectricTestRunner.class)
public class MapExample {
	/**
	 * The same GL object draws every frame for both views.
	 */
	private final StandInGL gl = new StandInGL();
	private MapView view;
	/**
	 * Fetched after startMapping. frames and tap draw through it.
	 */
	private GLSurfaceView.Renderer renderer;
	/**
	 * frames lists the tiles of this layer, so it is replaced together with the view.
	 */
	private RasterLayer base;
	private InteractiveLayer markers;

	@Test
	public void run() throws Exception {
		// Serves the raster tiles and is stopped at the end of run.
		TileServer server = new TileServer("/tiles");
		view = new MapView(RuntimeEnvironment.getApplication());
		// setComponents gives the view the layers and options that getLayers and getOptions return
		// below.
		view.setComponents(new MapContext());
		// The same 480 by 320 size as the surface the renderer is given later.
		view.layout(0, 0, 480, 320);
		// 8 * 1024 * 1024 bytes, that is 8 MiB, for textures.
		view.getOptions().setTextureMemoryCacheSize(8 * 1024 * 1024);
		view.getOptions().setMapListener(new MapEventListener() {
			public void onStart() {
				System.out.printf("  listener: the map moved, zoom %.2f%n", view.getZoom());
			}

			public void onMapClick(double x, double y, boolean longClick) {
				System.out.println("  listener: map clicked at " + lonLat(new MapPos(x, y)) + (longClick ? " (long)" : ""));
			}

			public void onElementClick(VectorElement element, double x, double y, boolean longClick) {
				System.out.println("  listener: " + element.userData + " clicked");
			}

			public void onElementTouch(VectorElement element, boolean enter) {
			}
		});

		final Projection projection = view.getLayers().getProjection();
		// Zoom levels 0 to 2 of the local server, with each tile's URL filled in from the
		// {zoom}/{x}/{y} template.
		base = new RasterLayer(new HttpDataSource(projection, 0, 2, server.url() + "{zoom}/{x}/{y}.png"), 1);
		view.getLayers().setBaseLayer(base);
		markers = new InteractiveLayer(projection);
		view.getLayers().addLayer(markers);
		String[] names = { "Tehran", "Isfahan", "Mashhad" };
		// Each place is (longitude, latitude), the order project takes.
		double[][] places = { { 51.39, 35.70 }, { 51.67, 32.65 }, { 59.60, 36.30 } };
		int[] colours = { Color.RED, Color.BLUE, Color.GREEN };
		// The last argument is the marker's name. It appears as userData in the listener output
		// and in the frame report.
		for (int i = 0; i < 3; i++) {
			markers.addElement(new Marker(projection.project(places[i][0], places[i][1]), null,
					MarkerStyle.builder().setBitmap(icon(colours[i])).setSize(0.4f).build(), names[i]));
		}

		// Focus and zoom are set before mapping starts.
		view.setFocusPoint(projection.project(54, 34));
		view.setZoom(1);
		view.startMapping();
		// The surface call passes the renderer the 480 by 320 size.
		renderer = StandInGL.rendererOf(view);
		gl.surface(renderer, 480, 320);
		frames("zoom 1 over Iran", 6);
		// The animation lasts 300 ms. Eight frames 80 ms apart cover it, so the printed zoom can
		// be seen changing.
		view.zoomBy(1, 300);
		frames("zoomBy(1) animated over 300 ms", 8);
		view.setZoom(5);
		view.setTilt(60);
		frames("setZoom(5), setTilt(60)", 6);

		MapPos tehran = projection.project(places[0][0], places[0][1]);
		// Marker position to pixels: unproject to degrees, let the camera turn that into a 3D
		// point, then let the renderer project the point to the screen.
		Point3D point = view.getComponents().renderer.getCamera().toPoint(projection.unproject(tehran.x, tehran.y));
		MapPos screen = view.getComponents().renderer.getRenderer().toScreen(point.x, point.y, point.z);
		System.out.printf("tap at (%.0f, %.0f), where Tehran's marker is drawn%n", screen.x, screen.y);
		tap((float) screen.x, (float) screen.y);
		System.out.println("tap at (20, 20), on the map only");
		// At (20, 20) there is no marker, so the listener reports a map click instead.
		tap(20, 20);

		// vector tiles: the source names each tile, the decoder makes a square and a label of it
		final NamedTiles vectorTiles = new NamedTiles(projection);
		// Added above the raster and marker layers.
		view.getLayers().addLayer(vectorTiles);
		// a source tile spans tens of degrees: its square and label are in view at zoom 4
		view.setZoom(4);
		// Eight frames give the source time to supply the tiles.
		frames("vector tiles at zoom 4, tilt 60", 8);
		StringBuilder named = new StringBuilder();
		// Each overlay layer of the vector tiles holds label markers. screenOf finds where each
		// one appears.
		for (Object layer : vectorTiles.getOverlayLayers()) {
			for (Object label : ((AbstractLayer) layer).getElements()) {
				MapPos at = screenOf(projection, ((Marker) label).getPosition());
				named.append(String.format(" %s at (%.0f, %.0f)", ((Marker) label).userData, at.x, at.y));
			}
		}
		System.out.println("vector tiles in view: " + vectorTiles.getVisibleTiles().size() + ", from the source's tiles " + vectorTiles.requested + "; their labels:" + named);
		// an extruded building (Polygon3D on a PlainLayer) and a park textured with grass (Polygon2D)
		PlainLayer buildings = new PlainLayer() {
			{
				// The anonymous subclass sets dataProjection in its initializer, since this
				// PlainLayer is built with no arguments.
				dataProjection = view.getLayers().getProjection();
			}
		};
		view.getLayers().addLayer(buildings);
		final StyleSet brick = new StyleSet(new PolygonStyle(new Style.Builder().setColor(Color.rgb(192, 64, 0)), null, null, null));
		// The half size is 0.02, so the block spans 0.04 degrees each way around (54.05, 34.05).
		final List<MapPos> block = square(projection, 54.05, 34.05, 0.02);
		buildings.addElement(new Polygon3D() {
			{
				// The instance initializer sets the element's fields directly.
				mapPoses = block;
				extrusion = 0.3f;
				styleSet = brick;
			}
		});
		// An 8 by 8 bitmap filled with green, tiled over the park as its texture.
		Bitmap grass = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		grass.eraseColor(Color.GREEN);
		final StyleSet park = new StyleSet(new PolygonStyle(new Style.Builder(), Texture.createTiled(grass, 0.01f, 1),
				new PolygonStyle.TextureStyle(100, 100), null));
		final List<MapPos> parkArea = square(projection, 53.9, 33.95, 0.04);
		SimpleLayer areas = new SimpleLayer(projection);
		view.getLayers().addLayer(areas);
		areas.addElement(new Polygon2D() {
			{
				mapPoses = parkArea;
				styleSet = park;
			}
		});
		// texts: two at one place, so the placer shows only the first
		ToggleLayer texts = new ToggleLayer(projection);
		view.getLayers().addLayer(texts);
		final StyleSet textStyle = new StyleSet(TextStyle.builder().build());
		String[] words = { "Kavir", "Kavir (again)", "Namak lake" };
		// The second text is only 0.0005 degrees east of the first, so the two overlap.
		double[][] wordPlaces = { { 54.1, 33.9 }, { 54.1005, 33.9 }, { 53.85, 34.1 } };
		final List<Text> labels = new ArrayList<Text>();
		for (int i = 0; i < 3; i++) {
			// Copied into finals so the anonymous Text initializer can read them.
			final String word = words[i];
			final MapPos at = projection.project(wordPlaces[i][0], wordPlaces[i][1]);
			labels.add(new Text() {
				{
					text = word;
					position = at;
					styleSet = textStyle;
				}
			});
		}
		texts.addElements(labels);
		// a pin the finger can drag; it tells when the drag starts and ends
		final StyleSet pinStyle = new StyleSet(MarkerStyle.builder().setBitmap(icon(Color.MAGENTA)).setSize(0.4f).build());
		final MapPos pinStart = projection.project(54, 34);
		final DraggableElement pin = new DraggableElement() {
			{
				position = pinStart;
				styleSet = pinStyle;
				userData = "pin";
				listener = new ElementListener() {
					public void onDragStart(DraggableElement element) {
						System.out.println("  pin: drag starts at " + lonLat(element.getPosition()));
					}

					public void onDragEnd(DraggableElement element) {
						System.out.println("  pin: drag ends at " + lonLat(element.getPosition()));
					}

					// Every position is accepted, so the drag can go anywhere.
					public boolean onDragFilter(DraggableElement element, MapPos pos) {
						return true;
					}
				};
			}
		};
		// Added to markers, so frames reports the pin with the others once it is placed.
		markers.addElement(pin);
		// Tilt, zoom and focus are set after every element is added. Ten frames then draw them
		// all.
		view.setTilt(60);
		view.setZoom(9);
		view.setFocusPoint(projection.project(54, 34));
		frames("a building, a park, texts and a pin at zoom 9, tilt 60", 10);
		StringBuilder shown = new StringBuilder();
		for (Text label : labels) {
			// ready tells whether the placer showed the text. Hidden texts are printed in
			// parentheses.
			shown.append(label.getTextState().ready ? " [" : " (hidden: ").append(label.getTextState().label.text).append(label.getTextState().ready ? "]" : ")");
		}
		System.out.println("texts:" + shown);
		// The drag runs from the pin's start to a point east and south of it, in screen pixels.
		MapPos from = screenOf(projection, pinStart), to = screenOf(projection, projection.project(54.05, 33.97));
		System.out.printf("drag the pin from (%.0f, %.0f) to (%.0f, %.0f)%n", from.x, from.y, to.x, to.y);
		long now = SystemClock.uptimeMillis();
		// Down, move and up, 50 ms apart in event time: a press on the pin, a move to the target,
		// and a release there.
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (float) from.x, (float) from.y, 0));
		view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, (float) to.x, (float) to.y, 0));
		view.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, (float) to.x, (float) to.y, 0));
		// Two frames print the state after the drag.
		frames("after the drag", 2);
		System.out.println("3D models (NMLModel): not drawn; a model cannot be given its position or meshes (README)");
		// Ends drawing on the first view before the globe view is built.
		view.stopMapping();

		// the globe: projection mode 1; stereo mode 1 needs an HTC or LG 3D display
		MapContext globe = new MapContext();
		// initRenderer(1, 1) returns false when the display cannot do stereo. The result is only
		// printed.
		System.out.println("stereo mode 1: " + (globe.renderer.initRenderer(1, 1) ? "on" : "refused, no 3D display API on this device"));
		// The second call keeps the globe mode with the second argument at 0.
		globe.renderer.initRenderer(1, 0);
		// A fresh view, base layer and marker layer replace the fields, so frames reports on the
		// globe view.
		view = new MapView(RuntimeEnvironment.getApplication());
		view.setComponents(globe);
		view.layout(0, 0, 480, 320);
		view.getOptions().setTextureMemoryCacheSize(8 * 1024 * 1024);
		base = new RasterLayer(new HttpDataSource(projection, 0, 2, server.url() + "{zoom}/{x}/{y}.png"), 1);
		view.getLayers().setBaseLayer(base);
		markers = new InteractiveLayer(projection);
		view.getLayers().addLayer(markers);
		for (int i = 0; i < 3; i++) {
			markers.addElement(new Marker(projection.project(places[i][0], places[i][1]), null,
					MarkerStyle.builder().setBitmap(icon(colours[i])).setSize(0.4f).build(), names[i]));
		}
		// (-126, -34) is the antipode of the focus point (54, 34).
		markers.addElement(new Marker(projection.project(-126, -34), null, MarkerStyle.builder().setBitmap(icon(Color.BLACK)).setSize(0.4f).build(),
				"the far side"));
		view.setFocusPoint(projection.project(54, 34));
		view.setZoom(1);
		view.startMapping();
		renderer = StandInGL.rendererOf(view);
		gl.surface(renderer, 480, 320);
		// The globe is drawn at zoom 1 over Iran, like the first view.
		frames("the globe at zoom 1 over Iran", 6);
		view.stopMapping();
		// The tile server stops only after both views have finished drawing.
		server.stop();
	}

	private static Bitmap icon(int colour) {
		// A 16 by 16 bitmap of a single colour, used as a marker image.
		Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		icon.eraseColor(colour);
		return icon;
	}

	private static List<MapPos> square(Projection projection, double lon, double lat, double half) {
		// Corners in order south-west, south-east, north-east, north-west. Each lies half degrees
		// from the centre and is projected.
		return Arrays.asList(projection.project(lon - half, lat - half), projection.project(lon + half, lat - half),
				projection.project(lon + half, lat + half), projection.project(lon - half, lat + half));
	}

	private MapPos screenOf(Projection projection, MapPos pos) {
		// The same chain as the tap on Tehran, through the current view's camera and renderer.
		Point3D point = view.getComponents().renderer.getCamera().toPoint(projection.unproject(pos.x, pos.y));
		return view.getComponents().renderer.getRenderer().toScreen(point.x, point.y, point.z);
	}

	private String lonLat(MapPos pos) {
		// Longitude then latitude, to two decimals, by the current view's projection.
		MapPos wgs = view.getLayers().getProjection().unproject(pos.x, pos.y);
		return String.format("%.2f, %.2f", wgs.x, wgs.y);
	}

	private void frames(String title, int count) throws InterruptedException {
		// Draws count frames, numbered from 1. After each it waits 80 ms and runs the main
		// looper's pending work, so tile loads and listener calls can land before the next frame.
		System.out.println("== " + title);
		for (int i = 1; i <= count; i++) {
			String drew = gl.frame(renderer);
			StringBuilder tiles = new StringBuilder();
			// getTiles may be null before the layer has drawn. The loop then prints no tiles.
			for (Object tile : base.getTiles() == null ? new ArrayList() : base.getTiles()) {
				// Each entry's key node gives its tile as zoom/x/y.
				QuadNode node = ((VertexData) tile).key.node;
				tiles.append(' ').append(node.zoom).append('/').append(node.x).append('/').append(node.y);
			}
			StringBuilder shown = new StringBuilder();
			for (Object marker : markers.getElements() == null ? new ArrayList() : markers.getElements()) {
				// A marker counts as placed only when its state exists and is ready.
				if (((Marker) marker).getMarkerState() != null && ((Marker) marker).getMarkerState().ready) {
					shown.append(' ').append(((Marker) marker).userData);
				}
			}
			System.out.printf("frame %d: %s%n  tiles in view:%s; markers placed:%s; camera at %s, zoom %.2f, tilt %.0f%n",
					i, drew, tiles, shown, lonLat(view.getFocusPoint()), view.getZoom(), view.getTilt());
			Thread.sleep(80);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A finger's tap: the click thread waits out a double tap, then the next frame picks. */
	private void tap(float x, float y) throws InterruptedException {
		long now = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The 600 ms wait is longer than the double-tap window. The frame then picks, and idling
		// the main looper delivers the listener call.
		Thread.sleep(600);
		gl.frame(renderer);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
