package com.renvinor.renderer;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.renvinor.element.VectorElement;
import com.renvinor.geometry.Color;
import com.renvinor.geometry.MapContext;
import com.renvinor.geometry.MapPos;
import com.renvinor.geometry.MapSettings;
import com.renvinor.geometry.Point3D;
import com.renvinor.geometry.Vector3D;
import com.renvinor.geometry.ViewState;
import com.renvinor.l.rendering.AnimationQueue;
import com.renvinor.layers.MapLayer;
import com.renvinor.layers2.AbstractLayer;
import com.renvinor.layers2.VectorTileLayer;
import com.renvinor.math.MatrixUtil;
import com.renvinor.math.RenderConstants;
import com.renvinor.projection2.Projection;

import java.util.Collection;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stands in for the library's renderer (a plain stand-in, as design.md 7 allows
 * for the renderer): it keeps the camera (focus point, zoom, rotation, tilt),
 * animates it, converts between screen and map, and turns frames. The camera
 * looks at the focus point from a distance that halves per zoom level; tilt 90
 * looks straight down. The frame hooks are where layers would be drawn; here
 * they only clear the surface. Touch and picking are not handled.
 */
public class MapController implements MapRenderer {
	/** Half the height of the world seen at zoom 0, in renderer units. */
	private static final double WORLD_HALF_SIZE = 500000.0;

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

	public MapController(MapContext engine, Projection controller) {
		this.engine = engine;
		this.renderSettings = engine.settings;
		this.controller = controller;
		updateCamera();
	}

	/**
	 * Places the eye for the current focus point, zoom, rotation and tilt and
	 * rebuilds the view state. Called with frameLock held or before sharing.
	 */
	private void updateCamera() {
		double distance = WORLD_HALF_SIZE / RenderConstants.frustumScale / Math.pow(2, zoom);
		double rot = Math.toRadians(rotation), t = Math.toRadians(tilt);
		eye = new Point3D(target.x - distance * Math.cos(t) * Math.sin(rot),
				target.y - distance * Math.cos(t) * Math.cos(rot), target.z + distance * Math.sin(t));
		up = new Vector3D(Math.sin(rot), Math.cos(rot), 0);
		nearPlane = (float) (distance / 100);
		farPlane = (float) (distance * 100);
		float aspect = aspectRatio > 0 ? aspectRatio : 1;
		double top = nearPlane * RenderConstants.frustumScale;
		MatrixUtil.setFrustum(projectionMatrix, -top * aspect, top * aspect, -top, top, nearPlane, farPlane);
		MatrixUtil.setLookAt(lookAtMatrix, eye.x, eye.y, eye.z, target.x, target.y, target.z, up.x, up.y, up.z);
		MatrixUtil.copyToFloat(modelViewMatrix, 0, lookAtMatrix, 0);

		double[] proj = new double[16];
		MatrixUtil.copyFromFloat(proj, 0, projectionMatrix, 0);
		double[] mvp = new double[16];
		MatrixUtil.multiply(mvp, 0, proj, 0, lookAtMatrix, 0);
		double[] billboard = new double[16];
		MatrixUtil.invert(billboard, 0, lookAtMatrix, 0);
		billboard[12] = billboard[13] = billboard[14] = 0;
		Vector3D right = new Vector3D(lookAtMatrix[0], lookAtMatrix[4], lookAtMatrix[8]);
		float scale = screenHeight > 0 ? (float) (screenHeight / (2 * distance * RenderConstants.frustumScale)) : 1;
		previousState = currentState;
		currentState = new ViewState(eye, target, eye, right, zoom, scale, rotation, mvp, billboard,
				projectionMatrix.clone(), lookAtMatrix.clone(), mvp);
		eyeMatricesDirty = true;
		requestRedraw();
	}

	public GLSurfaceView getSurfaceView() {
		return surfaceView;
	}

	public void setSurfaceView(GLSurfaceView view) {
		this.surfaceView = view;
	}

	public void startAnimation() {
	}

	public void stopAnimation() {
		animations.finishAll();
	}

	public void setController(Projection controller) {
		this.controller = controller;
		requestRedraw();
	}

	public Projection getController() {
		return controller;
	}

	/**
	 * true locks the camera state, false unlocks it.
	 */
	public void setEnabled(boolean enabled) {
		if (enabled) {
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
	public void drawFrame(Point3D target, Collection points, Rect frame, int width, int height, boolean animated,
			boolean align, boolean hold, int durationMs) {
		double extent = 0;
		for (Point3D p : (Collection<Point3D>) points) {
			extent = Math.max(extent, Math.max(Math.abs(p.x - target.x) * height / Math.max(1, width),
					Math.abs(p.y - target.y)));
		}
		float newZoom = extent > 0 ? (float) (Math.log(WORLD_HALF_SIZE / extent) / Math.log(2)) : zoom;
		int duration = animated ? durationMs : 0;
		moveTo(target.x, target.y, target.z, duration, true);
		setZoomSpeed(newZoom, duration);
	}

	public void clearCache() {
		animations.finishAll();
	}

	public void invalidateView() {
		requestRedraw();
	}

	public void releaseResources() {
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
	public void setZoom(float rotation) {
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
	public float getTilt() {
		return rotation;
	}

	/** Sets the tilt, animated over lifetime milliseconds. */
	public void setRotationSpeed(float tilt, int lifetime) {
		animate(4, tilt, lifetime);
	}

	public void setPivot(float x, float y) {
	}

	/** Sets the zoom, within the camera settings' zoom range. */
	public void setScale(float zoom) {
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

	/** The zoom. */
	public float getOffset() {
		return zoom;
	}

	/** The tilt. */
	public float getScale() {
		return tilt;
	}

	/** The selected element. */
	public VectorElement getOptions() {
		return null;
	}

	/** The aspect ratio of the surface, 0 before it exists. */
	public float getRotation() {
		return aspectRatio;
	}

	/** Zooms by the given levels. */
	public void setSmoothing(float delta, int lifetime) {
		setZoomSpeed(zoom + delta, lifetime);
	}

	/** Rotates by the given degrees. */
	public void setPanSpeed(float delta, int lifetime) {
		setTiltSpeed(rotation + delta, lifetime);
	}

	/** Sets the zoom, animated. */
	public void setZoomSpeed(float zoom, int lifetime) {
		animate(3, zoom, lifetime);
	}

	/** Sets the rotation, animated. */
	public void setTiltSpeed(float rotation, int lifetime) {
		animate(2, rotation, lifetime);
	}

	/** Tilts by the given degrees. */
	public void setScaleSpeed(float delta, int lifetime) {
		setRotationSpeed(tilt + delta, lifetime);
	}

	private void animate(int type, float value, int lifetime) {
		if (lifetime > 0) {
			animations.animateValue(type, lifetime, value);
			return;
		}
		animations.cancelType(type);
		if (type == 2) {
			setZoom(value);
		} else if (type == 3) {
			setScale(value);
		} else {
			setTilt(value);
		}
	}

	public void setEventListener(MapLayer listener) {
	}

	public void removeEventListener(MapLayer listener) {
	}

	public void setBitmap(Bitmap bitmap) {
	}

	public void setOverlayBitmap(Bitmap bitmap) {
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
	public MapPos unproject(double x, double y, double z) {
		double[] v = { x, y, z, 1, 0, 0, 0, 0 };
		MatrixUtil.multiplyMV(v, 4, currentState.mvpMatrix, 0, v, 0);
		return new MapPos((v[4] / v[7] + 1) * 0.5 * screenWidth, (1 - v[5] / v[7]) * 0.5 * screenHeight,
				(v[6] / v[7] + 1) * 0.5);
	}

	public Vector3D getCenter() {
		return new Vector3D(target.x, target.y, target.z);
	}

	/** The eye position. */
	public Point3D getState() {
		return eye;
	}

	/** The focus point. */
	public Point3D getLastState() {
		return target;
	}

	public Point3D getStateAt(double x, double y, boolean newState) {
		return captureState(x, y, (int) screenWidth, (int) screenHeight, newState);
	}

	public void resetView() {
		setFocus(0, 0, 0, true);
	}

	public boolean handleTouch(MotionEvent event) {
		return false;
	}

	/**
	 * The point on the map under the screen position, or null if the ray misses it.
	 */
	public Point3D captureState(double x, double y, int width, int height, boolean blend) {
		if (width <= 0 || height <= 0) {
			return null;
		}
		double[] inverse = new double[16];
		MatrixUtil.invert(inverse, 0, currentState.mvpMatrix, 0);
		double cx = 2 * x / width - 1, cy = 1 - 2 * y / height;
		double[] v = { cx, cy, -1, 1, 0, 0, 0, 0 };
		MatrixUtil.multiplyMV(v, 4, inverse, 0, v, 0);
		Point3D near = new Point3D(v[4] / v[7], v[5] / v[7], v[6] / v[7]);
		v = new double[] { cx, cy, 1, 1, 0, 0, 0, 0 };
		MatrixUtil.multiplyMV(v, 4, inverse, 0, v, 0);
		Vector3D ray = new Vector3D(near, new Point3D(v[4] / v[7], v[5] / v[7], v[6] / v[7]));
		double[] hits = controller.solveRayIntersections(near, ray, false);
		if (hits.length == 0) {
			return null;
		}
		return new Point3D(near.x + ray.x * hits[0], near.y + ray.y * hits[0], near.z + ray.z * hits[0]);
	}

	public void onLayerChanged(MapLayer layer) {
		requestRedraw();
	}

	public void onLayerElementsChanged(AbstractLayer layer) {
		requestRedraw();
	}

	public void refreshLayer(AbstractLayer layer) {
		requestRedraw();
	}

	public void layerChanged(VectorTileLayer layer) {
		requestRedraw();
	}

	/** The element being dragged, if any. */
	public VectorElement getDraggedElement() {
		return null;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		setupGl(gl);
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

	protected void beginFrame(GL10 gl) {
	}

	protected void updateScene(GL10 gl) {
	}

	protected void updateAnimation() {
		animations.update();
	}

	protected void updateTransitions() {
	}

	protected void updateLayers() {
	}

	protected void updateMatrices(GL10 gl) {
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadMatrixf(projectionMatrix, 0);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadMatrixf(modelViewMatrix, 0);
	}

	protected void prepareDraw(GL10 gl) {
	}

	protected void clearBuffers(GL10 gl) {
		Color background = renderSettings.getBackgroundColor();
		gl.glClearColor(background.red, background.green, background.blue, background.alpha);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
	}

	protected void setupGl(GL10 gl) {
	}

	protected void drawTiles(GL10 gl) {
	}

	protected void drawVectors(GL10 gl) {
	}

	protected void drawLabels(GL10 gl) {
	}

	protected void drawOverlays(GL10 gl) {
	}

	protected void drawTextures(GL10 gl) {
	}

	protected void drawScene(GL10 gl) {
	}

	protected void finishFrame(GL10 gl) {
	}
}
