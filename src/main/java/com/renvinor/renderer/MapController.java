package com.renvinor.renderer;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.renvinor.cache.BitmapCache;
import com.renvinor.cache.TextureCache;
import com.renvinor.callout.BalloonRenderer;
import com.renvinor.callout.MapEventListener;
import com.renvinor.callout.TouchCallback;
import com.renvinor.element.DragTouchListener;
import com.renvinor.element.VectorElement;
import com.renvinor.geometry.Color;
import com.renvinor.geometry.MapContext;
import com.renvinor.geometry.MapPos;
import com.renvinor.geometry.MapSettings;
import com.renvinor.geometry.Point3D;
import com.renvinor.geometry.Texture;
import com.renvinor.geometry.Vector3D;
import com.renvinor.geometry.ViewState;
import com.renvinor.layers.MapLayer;
import com.renvinor.layers.TiledLayer;
import com.renvinor.layers.AbstractLayer;
import com.renvinor.layers.ElevationLayer;
import com.renvinor.layers.InteractiveLayer;
import com.renvinor.layers.PlainLayer;
import com.renvinor.layers.SimpleLayer;
import com.renvinor.layers.ToggleLayer;
import com.renvinor.layers.VectorTileLayer;
import com.renvinor.math.MatrixUtil;
import com.renvinor.math.RenderConstants;
import com.renvinor.touch.ClickThread;
import com.renvinor.projection2.Projection;
import com.renvinor.raster.RasterLayer;
import com.renvinor.render.mesh.BillboardRenderer;
import com.renvinor.render.mesh.FadeRenderer;
import com.renvinor.render.mesh.FadingBillboardRenderer;
import com.renvinor.render.mesh.GeometryRenderer;
import com.renvinor.render.mesh.Layer;
import com.renvinor.render.mesh.LayerType;
import com.renvinor.render.mesh.MarkerLayer;
import com.renvinor.render.mesh.NodeRenderer;
import com.renvinor.render.mesh.TriangleRenderer;
import com.renvinor.render.mesh.VectorTileLayerRenderer;
import com.renvinor.renderer.scene.PickingBuffer;
import com.renvinor.touch.TouchListener;
import com.renvinor.updater.ElementUpdateThread;
import com.renvinor.updater.FrustumUpdateThread;
import com.renvinor.updater.LayerUpdateThread;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The map's renderer. It keeps the camera (focus point, zoom, rotation, tilt) and its animations,
 * runs the updater threads that find the visible tiles and elements, draws one GL layer per map
 * layer on the GL thread, turns touches into camera moves and clicks, and picks the clicked element
 * by its colour id. The camera looks at the focus point from a distance that halves per zoom level;
 * tilt 90 looks straight down. Map events go to the MapEventListener of the map's settings.
 */
public class MapController implements MapRenderer, TouchListener {
	/** Half the height of the world seen at zoom 0, in renderer units. */
	private static final double WORLD_HALF_SIZE = 500000.0;
	/** Screen pixels of one unit of element size (a marker of size 0.5 is 50 pixels wide). */
	private static final float UNIT_PIXELS = 100;
	/** The far plane's distance in camera heights when the view nears the horizon. */
	private static final double FAR_SCALE = 100;

	protected final MapContext engine;
	protected final MapSettings renderSettings;
	protected Projection controller;
	protected GLSurfaceView surfaceView;
	protected final AnimationQueue animations = new AnimationQueue(this);
	protected final ReentrantLock frameLock = new ReentrantLock();

	protected float nearPlane = 1, farPlane = 100;
	protected float aspectRatio, screenWidth, screenHeight;
	protected PointF eyeOffset;
	protected final float[] projectionMatrix = new float[16];
	protected final float[] modelViewMatrix = new float[16];
	protected final double[] lookAtMatrix = new double[16];
	protected final double[] workMatrix = new double[16];
	protected Point3D eye, target = new Point3D(0, 0, 0);
	protected Vector3D up;
	protected boolean redrawPending, eyeMatricesDirty;
	protected long frameStartTime;
	protected int frameTime;
	protected ViewState previousState, currentState;

	private float zoom, rotation, tilt = 90;

	private final BitmapCache bitmapCache = new BitmapCache(8 * 1024 * 1024);
	private final TextureCache textureCache = new TextureCache(8 * 1024 * 1024);
	private final PickingBuffer pickingBuffer = new PickingBuffer();
	private final TextureOverlay bitmapOverlay = new TextureOverlay(), overlay = new TextureOverlay();
	private Bitmap bitmap, overlayBitmap;
	/** One GL layer per map layer, in drawing order. Touched on the GL thread only. */
	private Map<MapLayer, Layer> layerRenderers = new LinkedHashMap<MapLayer, Layer>();
	private List layerList;
	private final List<Layer> removedRenderers = new ArrayList<Layer>();

	private LayerUpdateThread layerUpdater;
	private FrustumUpdateThread frustumUpdater;
	private ElementUpdateThread elementUpdater;
	private ClickThread clickThread;
	/** The view or the layers changed since the updaters were last scheduled. */
	private volatile boolean updatesDue = true;
	/** The vector tiles loaded when the layer updater was last scheduled. */
	private int tilesLoaded;

	private volatile VectorElement selected;
	/** Where the selected element was clicked, on the map. */
	private volatile Point3D selectedAt;
	/** The selected element's label and its texture; the screen rectangle the last frame drew it in. */
	private BalloonRenderer label;
	private Texture labelTexture;
	private volatile float[] labelRect;
	private final FloatBuffer labelCorners = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	/** A click waiting for the next frame's picking pass: x, y, long click (1) or not (0). */
	private volatile float[] pendingClick;
	private volatile boolean panning, pinching;
	private float touchX, touchY, pinchDistance, pinchAngle;

	public MapController(MapContext engine, Projection controller) {
		this.engine = engine;
		this.renderSettings = engine.settings;
		this.controller = controller;
		updateCamera();
	}

	/**
	 * Places the eye for the current focus point, zoom, rotation and tilt and rebuilds the view
	 * state. Called with frameLock held or before sharing.
	 */
	private void updateCamera() {
		double distance = WORLD_HALF_SIZE / RenderConstants.frustumScale / Math.pow(2, zoom);
		double rot = Math.toRadians(rotation), t = Math.toRadians(tilt);
		// east, north and up at the focus point are the columns of the projection's local frame
		double[] frame = controller.getProjection().lookAtMatrix(target);
		double east = -distance * Math.cos(t) * Math.sin(rot), north = -distance * Math.cos(t) * Math.cos(rot),
				height = distance * Math.sin(t);
		eye = new Point3D(target.x + east * frame[0] + north * frame[4] + height * frame[8],
				target.y + east * frame[1] + north * frame[5] + height * frame[9],
				target.z + east * frame[2] + north * frame[6] + height * frame[10]);
		up = new Vector3D(Math.sin(rot) * frame[0] + Math.cos(rot) * frame[4],
				Math.sin(rot) * frame[1] + Math.cos(rot) * frame[5], Math.sin(rot) * frame[2] + Math.cos(rot) * frame[6]);
		// the planes follow the camera's height and its angle off the vertical
		nearPlane = controller.getDistanceLimit(eye, target, 90 - tilt);
		farPlane = controller.getScaledDistance(eye, target, 90 - tilt, FAR_SCALE);
		float aspect = aspectRatio > 0 ? aspectRatio : 1;
		double top = nearPlane * RenderConstants.frustumScale;
		MatrixUtil.setFrustum(projectionMatrix, -top * aspect, top * aspect, -top, top, nearPlane, farPlane);
		MatrixUtil.setLookAt(lookAtMatrix, eye.x, eye.y, eye.z, target.x, target.y, target.z, up.x, up.y, up.z);
		// GL draws relative to the eye, so its modelview keeps only the rotation
		MatrixUtil.copyToFloat(modelViewMatrix, 0, lookAtMatrix, 0);
		modelViewMatrix[12] = modelViewMatrix[13] = modelViewMatrix[14] = 0;

		double[] viewProjection = new double[16];
		MatrixUtil.copyFromFloat(workMatrix, 0, projectionMatrix, 0);
		MatrixUtil.multiply(viewProjection, 0, workMatrix, 0, lookAtMatrix, 0);
		double[] billboard = new double[16];
		MatrixUtil.invert(billboard, 0, lookAtMatrix, 0);
		billboard[12] = billboard[13] = billboard[14] = 0;
		Vector3D right = new Vector3D(lookAtMatrix[0], lookAtMatrix[4], lookAtMatrix[8]);
		// element sizes are in units of UNIT_PIXELS screen pixels at the focus point
		double unitsPerPixel = 2 * distance * RenderConstants.frustumScale / screenHeight;
		float scale = screenHeight > 0 ? (float) (WORLD_HALF_SIZE / (unitsPerPixel * UNIT_PIXELS)) : 1;
		previousState = currentState;
		currentState = new ViewState(eye, target, eye, right, zoom, scale, rotation, lookAtMatrix.clone(),
				billboard, projectionMatrix.clone(), lookAtMatrix.clone(), viewProjection);
		eyeMatricesDirty = true;
		updatesDue = true;
		MapEventListener listener = renderSettings.getMapListener();
		if (listener != null) {
			listener.postStart();
		}
		requestRedraw();
	}

	public GLSurfaceView getSurfaceView() {
		return surfaceView;
	}

	public void setSurfaceView(GLSurfaceView view) {
		this.surfaceView = view;
	}

	/**
	 * Starts the updater threads and the gesture thread (MapView.startMapping).
	 */
	public synchronized void startAnimation() {
		if (layerUpdater == null) {
			layerUpdater = new LayerUpdateThread(this, engine);
			frustumUpdater = new FrustumUpdateThread(this, engine);
			elementUpdater = new ElementUpdateThread(this, engine);
			clickThread = new ClickThread(this, renderSettings);
			layerUpdater.wake();
			frustumUpdater.wake();
			elementUpdater.wake();
		}
		updatesDue = true;
		requestRedraw();
	}

	/**
	 * Ends the animations and stops the threads (MapView.stopMapping).
	 */
	public synchronized void stopAnimation() {
		animations.finishAll();
		if (layerUpdater != null) {
			layerUpdater.requestStop();
			frustumUpdater.requestStop();
			elementUpdater.requestStop();
			clickThread.detachListener();
			layerUpdater.dispose();
			frustumUpdater.dispose();
			elementUpdater.dispose();
			clickThread.awaitTermination();
			layerUpdater = null;
			frustumUpdater = null;
			elementUpdater = null;
			clickThread = null;
		}
	}

	public void setController(Projection controller) {
		this.controller = controller;
		updatesDue = true;
		requestRedraw();
	}

	public Projection getController() {
		return controller;
	}

	/**
	 * true locks the camera state, false unlocks it.
	 */
	public void setLocked(boolean locked) {
		if (locked) {
			frameLock.lock();
		} else {
			frameLock.unlock();
		}
	}

	public void requestRedraw() {
		redrawPending = true;
		if (surfaceView != null) {
			surfaceView.requestRender();
		}
	}

	public void updateFrame() {
		animations.update();
	}

	/**
	 * Centres the view on target and zooms so that the points fit the frame.
	 */
	public void zoomToPoints(Point3D target, Collection points, Rect frame, int width, int height, boolean animated,
			boolean align, boolean hold, int durationMs) {
		double extent = 0;
		for (Point3D p : (Collection<Point3D>) points) {
			extent = Math.max(extent, Math.max(Math.abs(p.x - target.x) * height / Math.max(1, width),
					Math.abs(p.y - target.y)));
		}
		float newZoom = extent > 0 ? (float) (Math.log(WORLD_HALF_SIZE / extent) / Math.log(2)) : zoom;
		int duration = animated ? durationMs : 0;
		moveTo(target.x, target.y, target.z, duration, true);
		setZoom(newZoom, duration);
	}

	public void clearCache() {
		animations.finishAll();
	}

	public void invalidateView() {
		requestRedraw();
	}

	/**
	 * The GL layers are built again for the next surface.
	 */
	public void releaseResources() {
		layerList = null;
		requestRedraw();
	}

	public void setCamera(double eyeX, double eyeY, double eyeZ, double targetX, double targetY, double targetZ,
			double upX, double upY, double upZ, boolean postRedraw, boolean isSetup, boolean targetLimit) {
		setFocus(targetX, targetY, targetZ, true);
	}

	public ViewState getViewport() {
		return currentState;
	}

	public void moveTo(double x, double y, double z, int durationMS, boolean force) {
		if (durationMS > 0) {
			animations.animatePoint(0, durationMS, new Point3D(x, y, z));
		} else {
			animations.cancelType(0);
			setFocus(x, y, z, force);
		}
	}

	/** Sets the rotation. */
	public void setRotation(float rotation) {
		frameLock.lock();
		try {
			this.rotation = rotation;
			updateCamera();
		} finally {
			frameLock.unlock();
		}
	}

	public float getZoom() {
		return zoom;
	}

	/** Sets the tilt, limited to 0..90. */
	public void setTilt(float tilt) {
		frameLock.lock();
		try {
			this.tilt = Math.max(0, Math.min(90, tilt));
			updateCamera();
		} finally {
			frameLock.unlock();
		}
	}

	/** The rotation. */
	public float getRotation() {
		return rotation;
	}

	/** Sets the tilt, animated over lifetime milliseconds. */
	public void setTilt(float tilt, int lifetime) {
		animate(4, tilt, lifetime);
	}

	public void setPivot(float x, float y) {
	}

	/** Sets the zoom, within the camera settings' zoom range. */
	public void setZoom(float zoom) {
		frameLock.lock();
		try {
			this.zoom = Math.max(engine.cameraSettings.getZoomRange().min,
					Math.min(engine.cameraSettings.getZoomRange().max, zoom));
			updateCamera();
		} finally {
			frameLock.unlock();
		}
	}

	public void setOffset(float offset, float speed) {
	}

	/** The tilt. */
	public float getTilt() {
		return tilt;
	}

	/** The selected element: the last one clicked. */
	public VectorElement getSelectedElement() {
		return selected;
	}

	/** The aspect ratio of the surface, 0 before it exists. */
	public float getAspectRatio() {
		return aspectRatio;
	}

	/** Zooms by the given levels. */
	public void zoomBy(float delta, int lifetime) {
		setZoom(zoom + delta, lifetime);
	}

	/** Rotates by the given degrees. */
	public void rotateBy(float delta, int lifetime) {
		setRotation(rotation + delta, lifetime);
	}

	/** Sets the zoom, animated. */
	public void setZoom(float zoom, int lifetime) {
		animate(3, zoom, lifetime);
	}

	/** Sets the rotation, animated. */
	public void setRotation(float rotation, int lifetime) {
		animate(2, rotation, lifetime);
	}

	/** Tilts by the given degrees. */
	public void tiltBy(float delta, int lifetime) {
		setTilt(tilt + delta, lifetime);
	}

	/** A zero lifetime sets the value at once, as no animation can run over it. */
	private void animate(int type, float value, int lifetime) {
		if (lifetime > 0) {
			animations.animateValue(type, lifetime, value);
			return;
		}
		animations.cancelType(type);
		if (type == 2) {
			setRotation(value);
		} else if (type == 3) {
			setZoom(value);
		} else {
			setTilt(value);
		}
	}

	public void setEventListener(MapLayer listener) {
	}

	public void removeEventListener(MapLayer listener) {
	}

	/** A bitmap drawn in the lower left corner of the map. */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		requestRedraw();
	}

	/** A bitmap drawn over the middle of the map. */
	public void setOverlayBitmap(Bitmap bitmap) {
		this.overlayBitmap = bitmap;
		requestRedraw();
	}

	public void setFocus(double x, double y, double z, boolean forceSync) {
		frameLock.lock();
		try {
			target = new Point3D(x, y, z);
			updateCamera();
		} finally {
			frameLock.unlock();
		}
	}

	/**
	 * Screen position (x, y from the top left, z depth 0..1) of a map point.
	 */
	public MapPos toScreen(double x, double y, double z) {
		double[] v = { x, y, z, 1, 0, 0, 0, 0 };
		MatrixUtil.multiplyMV(v, 4, currentState.viewProjectionData, 0, v, 0);
		return new MapPos((v[4] / v[7] + 1) * 0.5 * screenWidth, (1 - v[5] / v[7]) * 0.5 * screenHeight,
				(v[6] / v[7] + 1) * 0.5);
	}

	public Vector3D getCenter() {
		return new Vector3D(target.x, target.y, target.z);
	}

	/** The eye position. */
	public Point3D getCameraPos() {
		return eye;
	}

	/** The focus point. */
	public Point3D getFocusPoint() {
		return target;
	}

	public Point3D screenToPoint(double x, double y, boolean newState) {
		return screenToPoint(x, y, (int) screenWidth, (int) screenHeight, newState);
	}

	public void resetView() {
		setFocus(0, 0, 0, true);
	}

	/**
	 * A gesture: the click thread times it, one finger pans the map once the thread sees a drag,
	 * two fingers zoom and rotate it once the thread sees a pinch.
	 */
	public boolean handleTouch(MotionEvent event) {
		ClickThread clicks = clickThread;
		if (clicks == null) {
			return false;
		}
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			panning = pinching = false;
			// a finger down while the gesture is still timed is its second tap
			if (!clicks.isActive()) {
				clicks.reset();
			}
			clicks.addPointer(x, y);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			clicks.addSecondPointer(event.getX(1), event.getY(1));
			pinchDistance = distance(event);
			pinchAngle = angle(event);
			break;
		case MotionEvent.ACTION_MOVE:
			clicks.movePointer(x, y);
			if (event.getPointerCount() == 1 && panning) {
				Point3D from = screenToPoint(touchX, touchY, false), to = screenToPoint(x, y, false);
				if (from != null && to != null) {
					Point3D focus = controller.toGroundPoint(
							new Point3D(target.x + from.x - to.x, target.y + from.y - to.y, target.z + from.z - to.z));
					setFocus(focus.x, focus.y, focus.z, true);
				}
			} else if (event.getPointerCount() > 1 && pinching) {
				float distance = distance(event), angle = angle(event);
				setZoom(zoom + (float) (Math.log(distance / pinchDistance) / Math.log(2)));
				setRotation(rotation + angle - pinchAngle);
				pinchDistance = distance;
				pinchAngle = angle;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			clicks.releasePointer();
			if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
				int stays = event.getActionIndex() == 0 ? 1 : 0;
				x = event.getX(stays);
				y = event.getY(stays);
			}
			break;
		}
		touchX = x;
		touchY = y;
		return true;
	}

	private static float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
	}

	private static float angle(MotionEvent event) {
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
	}

	/** The gesture is a drag. */
	public void onClick(float x, float y) {
		panning = true;
	}

	/** A tap. */
	public void onPress(float x, float y) {
		click(x, y, false);
	}

	/** A long press. */
	public void onHold(float x, float y) {
		click(x, y, true);
	}

	/** A double tap zooms in, where the options allow it. */
	public void onRelease(float x, float y) {
		if (renderSettings.isDoubleClickZoom()) {
			zoomBy(1, 300);
		}
	}

	public void onPinch(float x1, float y1, float x2, float y2) {
		pinching = true;
	}

	/** A tap of two fingers zooms out. */
	public void onCancel() {
		zoomBy(-1, 300);
	}

	/** A tap on the selected element's label tells the listener it touched the element. */
	private void click(float x, float y, boolean longClick) {
		float[] rect = labelRect;
		VectorElement element = selected;
		MapEventListener listener = renderSettings.getMapListener();
		if (rect != null && element != null && listener != null && x >= rect[0] && x <= rect[2] && y >= rect[1] && y <= rect[3]) {
			listener.postElementTouch(element, true);
			return;
		}
		pendingClick = new float[] { x, y, longClick ? 1 : 0 };
		requestRedraw();
	}

	/**
	 * The point on the map under the screen position, or null if the ray misses it.
	 */
	public Point3D screenToPoint(double x, double y, int width, int height, boolean blend) {
		if (width <= 0 || height <= 0) {
			return null;
		}
		double[] inverse = new double[16];
		MatrixUtil.invert(inverse, 0, currentState.viewProjectionData, 0);
		double cx = 2 * x / width - 1, cy = 1 - 2 * y / height;
		double[] v = { cx, cy, -1, 1, 0, 0, 0, 0 };
		MatrixUtil.multiplyMV(v, 4, inverse, 0, v, 0);
		Point3D near = new Point3D(v[4] / v[7], v[5] / v[7], v[6] / v[7]);
		v = new double[] { cx, cy, 1, 1, 0, 0, 0, 0 };
		MatrixUtil.multiplyMV(v, 4, inverse, 0, v, 0);
		Vector3D ray = new Vector3D(near, new Point3D(v[4] / v[7], v[5] / v[7], v[6] / v[7]));
		double[] hits = controller.solveRayIntersections(near, ray, false);
		if (hits.length == 0 || hits[0] < 0) {
			return null;
		}
		return new Point3D(near.x + ray.x * hits[0], near.y + ray.y * hits[0], near.z + ray.z * hits[0]);
	}

	public void onLayerChanged(MapLayer layer) {
		updatesDue = true;
		requestRedraw();
	}

	/**
	 * The layer has new visible elements: labels are placed again.
	 */
	public void onLayerElementsChanged(AbstractLayer layer) {
		ElementUpdateThread updater = elementUpdater;
		if (updater != null) {
			updater.scheduleUpdate(layer, 0);
		}
		requestRedraw();
	}

	/**
	 * The layer's elements changed: its visible elements are collected again.
	 */
	public void refreshLayer(AbstractLayer layer) {
		FrustumUpdateThread updater = frustumUpdater;
		if (updater != null) {
			updater.scheduleTask(layer, 0);
		}
		requestRedraw();
	}

	/** The layer has new tiles: their labels are placed again and the next frame draws them. */
	public void layerChanged(VectorTileLayer layer) {
		ElementUpdateThread updater = elementUpdater;
		if (updater != null) {
			updater.scheduleUpdate(layer, 0);
		}
		requestRedraw();
	}

	/** The element being dragged, if any: the one whose drag listener takes the touches. */
	public VectorElement getDraggedElement() {
		for (TouchCallback callback : renderSettings.getOverlays()) {
			if (callback instanceof DragTouchListener) {
				return ((DragTouchListener) callback).owner;
			}
		}
		return null;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// a new surface has none of the old textures
		engine.tileTextureCache.clear(gl);
		bitmapCache.clear(gl);
		textureCache.clear(gl);
		layerList = null;
		setupGl(gl);
		MapEventListener listener = renderSettings.getMapListener();
		if (listener != null) {
			listener.onSurfaceCreated(gl, config);
		}
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		screenWidth = width;
		screenHeight = height;
		aspectRatio = height > 0 ? (float) width / height : 0;
		gl.glViewport(0, 0, width, height);
		frameLock.lock();
		try {
			updateCamera();
		} finally {
			frameLock.unlock();
		}
		MapEventListener listener = renderSettings.getMapListener();
		if (listener != null) {
			listener.onSurfaceChanged(gl, width, height);
		}
	}

	public void onDrawFrame(GL10 gl) {
		redrawPending = false;
		frameStartTime = System.currentTimeMillis();
		beginFrame(gl);
		updateScene(gl);
		updateAnimation();
		updateTransitions();
		updateLayers();
		updateMatrices(gl);
		prepareDraw(gl);
		clearBuffers(gl);
		setupGl(gl);
		drawTiles(gl);
		drawVectors(gl);
		drawLabels(gl);
		drawOverlays(gl);
		drawTextures(gl);
		drawScene(gl);
		frameTime = (int) (System.currentTimeMillis() - frameStartTime);
		finishFrame(gl);
	}

	/**
	 * Uploads one waiting tile texture; the tiles are culled again to use it, or the vector tiles
	 * that arrived since.
	 */
	protected void beginFrame(GL10 gl) {
		boolean uploaded = engine.tileTextureCache.uploadPending(gl) > 0;
		if (uploaded || engine.vectorTileCache.getPutCount() != tilesLoaded) {
			scheduleLayers();
			requestRedraw();
		}
		bitmapCache.nextFrame(gl);
		textureCache.nextFrame(gl);
	}

	protected void updateScene(GL10 gl) {
	}

	protected void updateAnimation() {
		animations.update();
	}

	/** Schedules the updater threads for every layer once the view or the layers changed. */
	protected void updateTransitions() {
		if (!updatesDue || layerUpdater == null) {
			return;
		}
		updatesDue = false;
		scheduleLayers();
		for (MapLayer layer : (List<MapLayer>) engine.layers.getAllLayers()) {
			if (layer instanceof AbstractLayer) {
				frustumUpdater.scheduleTask((AbstractLayer) layer, 0);
				elementUpdater.scheduleUpdate(layer, 0);
			}
		}
	}

	private void scheduleLayers() {
		LayerUpdateThread updater = layerUpdater;
		if (updater != null) {
			tilesLoaded = engine.vectorTileCache.getPutCount();
			updater.scheduleUpdate(null, 0);
		}
	}

	/** Gives each map layer its GL layer when the layer list changed. */
	protected void updateLayers() {
		List layers = engine.layers.getAllLayers();
		if (layers == layerList) {
			return;
		}
		Map<MapLayer, Layer> renderers = new LinkedHashMap<MapLayer, Layer>();
		for (MapLayer layer : (List<MapLayer>) layers) {
			Layer renderer = layerList == null ? null : layerRenderers.remove(layer);
			renderers.put(layer, renderer != null ? renderer : createRenderer(layer));
		}
		removedRenderers.addAll(layerRenderers.values());
		layerRenderers = renderers;
		layerList = layers;
	}

	private Layer createRenderer(MapLayer layer) {
		com.renvinor.projection3.Projection camera = controller.getProjection();
		if (layer instanceof RasterLayer) {
			return new FadeRenderer((RasterLayer) layer, camera, engine.tileTextureCache, renderSettings);
		} else if (layer instanceof VectorTileLayer) {
			return new VectorTileLayerRenderer((VectorTileLayer) layer, camera, textureCache, bitmapCache);
		} else if (layer instanceof InteractiveLayer) {
			return new MarkerLayer((InteractiveLayer) layer, camera, bitmapCache);
		} else if (layer instanceof ToggleLayer) {
			return new FadingBillboardRenderer((ToggleLayer) layer, camera);
		} else if (layer instanceof SimpleLayer) {
			return new GeometryRenderer((SimpleLayer) layer, camera, textureCache, true);
		} else if (layer instanceof PlainLayer) {
			return new TriangleRenderer((PlainLayer) layer, camera);
		} else if (layer instanceof ElevationLayer) {
			return new NodeRenderer((ElevationLayer) layer, camera);
		}
		return null;
	}

	protected void updateMatrices(GL10 gl) {
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadMatrixf(projectionMatrix, 0);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadMatrixf(modelViewMatrix, 0);
	}

	/** Prepares the GL layers, then runs the picking pass of a waiting click. */
	protected void prepareDraw(GL10 gl) {
		for (Layer layer : removedRenderers) {
			if (layer != null) {
				layer.release(gl);
			}
		}
		removedRenderers.clear();
		for (Layer layer : layerRenderers.values()) {
			if (layer != null) {
				layer.init(gl);
			}
		}
		float[] click = pendingClick;
		if (click != null) {
			pendingClick = null;
			pick(gl, click[0], click[1], click[2] != 0);
		}
	}

	/**
	 * Draws the pickable layers with their elements' colour ids and reads the colour under the
	 * click; the listener hears of the element there, or of a click on the map.
	 */
	private void pick(GL10 gl, float x, float y, boolean longClick) {
		gl.glDisable(GL10.GL_BLEND);
		pickingBuffer.clear(gl);
		for (LayerType pass : LayerType.values()) {
			for (Layer layer : layerRenderers.values()) {
				if (layer instanceof BillboardRenderer) {
					((BillboardRenderer) layer).drawOverlay(gl, currentState, pickingBuffer, pass);
				}
			}
		}
		VectorElement element = pickingBuffer.pick(gl, (int) x, (int) (screenHeight - 1 - y));
		MapEventListener listener = renderSettings.getMapListener();
		Point3D point = screenToPoint(x, y, false);
		if (listener == null || point == null) {
			return;
		}
		MapPos pos = engine.layers.getProjection().projectPoint(controller.getProjection().toGeo(point));
		if (element != null && listener.isElementSelectable(element, false)) {
			selected = element;
			selectedAt = point;
			listener.postElementClick(element, pos.x, pos.y, longClick);
		} else {
			selected = null;
			listener.postMapClick(pos.x, pos.y, longClick);
		}
	}

	protected void clearBuffers(GL10 gl) {
		Color background = renderSettings.getBackgroundColor();
		gl.glClearColor(background.red, background.green, background.blue, background.alpha);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
	}

	/** Colours are premultiplied by alpha; the map is drawn in order, without depth test. */
	protected void setupGl(GL10 gl) {
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	}

	/** A hidden tiled layer draws nothing. */
	private static boolean isHidden(MapLayer layer) {
		return layer instanceof TiledLayer && ((TiledLayer) layer).isHidden();
	}

	/** The tiled layers. */
	protected void drawTiles(GL10 gl) {
		for (Map.Entry<MapLayer, Layer> entry : layerRenderers.entrySet()) {
			if (entry.getKey() instanceof TiledLayer && !isHidden(entry.getKey()) && entry.getValue() != null) {
				entry.getValue().drawLayer(gl, currentState, LayerType.BASE);
			}
		}
	}

	/** The element layers' base pass. */
	protected void drawVectors(GL10 gl) {
		for (Map.Entry<MapLayer, Layer> entry : layerRenderers.entrySet()) {
			if (!(entry.getKey() instanceof TiledLayer) && entry.getValue() != null) {
				entry.getValue().drawLayer(gl, currentState, LayerType.BASE);
			}
		}
	}

	/** The overlay pass: markers and labels over the map, then the selected element's label. */
	protected void drawLabels(GL10 gl) {
		for (Map.Entry<MapLayer, Layer> entry : layerRenderers.entrySet()) {
			if (entry.getValue() != null && !isHidden(entry.getKey())) {
				entry.getValue().drawLayer(gl, currentState, LayerType.OVERLAY);
			}
		}
		VectorElement element = selected;
		Point3D anchor = element == null || element.getLabel() == null ? null : element.transform(selectedAt);
		labelRect = null;
		if (anchor == null) {
			return;
		}
		if (element.getLabel() != label) {
			label = element.getLabel();
			labelTexture = label.render();
		}
		// the label's arrow, at the middle of its bottom, points at the element
		MapPos at = toScreen(anchor.x, anchor.y, anchor.z);
		float width = labelTexture.width * label.getScale(), height = labelTexture.height * label.getScale();
		float[] rect = { (float) at.x - width / 2, (float) at.y - height, (float) at.x + width / 2, (float) at.y };
		// in clip space, in the order of the texture's coordinates: bottom left, bottom right, top left, top right
		for (int i = 0; i < 4; i++) {
			labelCorners.put(2 * i, rect[i % 2 * 2] / screenWidth * 2 - 1);
			labelCorners.put(2 * i + 1, 1 - rect[3 - i / 2 * 2] / screenHeight * 2);
		}
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, bitmapCache.getTexture(gl, labelTexture.bitmap));
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, labelCorners);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, labelTexture.uvBuffer);
		gl.glColor4f(1, 1, 1, 1);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		labelRect = rect;
	}

	/** The listener's own drawing. */
	protected void drawOverlays(GL10 gl) {
		MapEventListener listener = renderSettings.getMapListener();
		if (listener != null) {
			listener.onDrawFrame(gl);
		}
	}

	/** The bitmaps set on the renderer. */
	protected void drawTextures(GL10 gl) {
		float density = surfaceView != null ? surfaceView.getResources().getDisplayMetrics().density : 1;
		if (bitmap != null) {
			bitmapOverlay.draw(gl, bitmap, -1, -1, density, density);
		}
		if (overlayBitmap != null) {
			overlay.draw(gl, overlayBitmap, 0, 0, density, density);
		}
	}

	protected void drawScene(GL10 gl) {
	}

	/** Asks for the next frame while a layer fades; tells the listener the frame is drawn. */
	protected void finishFrame(GL10 gl) {
		for (Layer layer : layerRenderers.values()) {
			if (layer != null && !layer.isReady()) {
				requestRedraw();
			}
		}
		MapEventListener listener = renderSettings.getMapListener();
		if (listener != null) {
			listener.onFrameDrawn(gl, frameTime / 1000f);
		}
	}
}
