package com.renvinor;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.renvinor.callout.MapEventListener;
import com.renvinor.datasource.HttpDataSource;
import com.renvinor.element.Marker;
import com.renvinor.element.VectorElement;
import com.renvinor.geometry.MapContext;
import com.renvinor.geometry.MapPos;
import com.renvinor.geometry.Point3D;
import com.renvinor.layers2.InteractiveLayer;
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

import gl.StandInGL;
import tiles.TileServer;

/**
 * The map library's example (README: mvn -q test -Dtest=MapExample): a MapView with one raster
 * layer and three markers. It runs frames on the GL stand-in, printing what each frame drew and
 * where the camera is, moves the camera, and taps a marker.
 */
@RunWith(RobolectricTestRunner.class)
public class MapExample {
	private final StandInGL gl = new StandInGL();
	private MapView view;
	private GLSurfaceView.Renderer renderer;
	private RasterLayer base;
	private InteractiveLayer markers;

	@Test
	public void run() throws Exception {
		TileServer server = new TileServer("/tiles");
		view = new MapView(RuntimeEnvironment.getApplication());
		view.setComponents(new MapContext());
		view.layout(0, 0, 480, 320);
		view.getOptions().setTextureMemoryCacheSize(8 * 1024 * 1024);
		view.getOptions().setMapListener(new MapEventListener() {
			public void onStart() {
				System.out.println("  listener: the camera starts moving");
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

		Projection projection = view.getLayers().getProjection();
		base = new RasterLayer(new HttpDataSource(projection, 0, 2, server.url() + "{zoom}/{x}/{y}.png"), 1);
		view.getLayers().setBaseLayer(base);
		markers = new InteractiveLayer(projection);
		view.getLayers().addLayer(markers);
		String[] names = { "Tehran", "Isfahan", "Mashhad" };
		double[][] places = { { 51.39, 35.70 }, { 51.67, 32.65 }, { 59.60, 36.30 } };
		int[] colours = { Color.RED, Color.BLUE, Color.GREEN };
		for (int i = 0; i < 3; i++) {
			Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
			icon.eraseColor(colours[i]);
			markers.addElement(new Marker(projection.project(places[i][0], places[i][1]), null,
					MarkerStyle.builder().setBitmap(icon).setSize(0.4f).build(), names[i]));
		}

		view.setFocusPoint(projection.project(54, 34));
		view.setZoom(1);
		view.startMapping();
		renderer = StandInGL.rendererOf(view);
		gl.surface(renderer, 480, 320);
		frames("zoom 1 over Iran", 6);
		view.zoomBy(1, 300);
		frames("zoomBy(1) animated over 300 ms", 8);
		view.setZoom(5);
		view.setTilt(60);
		frames("setZoom(5), setTilt(60)", 6);

		MapPos tehran = projection.project(places[0][0], places[0][1]);
		Point3D point = view.getComponents().renderer.getCamera().toPoint(projection.unproject(tehran.x, tehran.y));
		MapPos screen = view.getComponents().renderer.getRenderer().unproject(point.x, point.y, point.z);
		System.out.printf("tap at (%.0f, %.0f), where Tehran's marker is drawn%n", screen.x, screen.y);
		tap((float) screen.x, (float) screen.y);
		System.out.println("tap at (20, 20), on the map only");
		tap(20, 20);
		view.stopMapping();
		server.stop();
	}

	private String lonLat(MapPos pos) {
		MapPos wgs = view.getLayers().getProjection().unproject(pos.x, pos.y);
		return String.format("%.2f, %.2f", wgs.x, wgs.y);
	}

	private void frames(String title, int count) throws InterruptedException {
		System.out.println("== " + title);
		for (int i = 1; i <= count; i++) {
			String drew = gl.frame(renderer);
			StringBuilder tiles = new StringBuilder();
			for (Object tile : base.getTiles() == null ? new ArrayList() : base.getTiles()) {
				QuadNode node = ((VertexData) tile).key.node;
				tiles.append(' ').append(node.zoom).append('/').append(node.x).append('/').append(node.y);
			}
			StringBuilder shown = new StringBuilder();
			for (Object marker : markers.getElements() == null ? new ArrayList() : markers.getElements()) {
				if (((Marker) marker).getMarkerState().ready) {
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
		Thread.sleep(600);
		gl.frame(renderer);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
