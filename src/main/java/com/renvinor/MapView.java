package com.renvinor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.renvinor.attribution.DeviceRule;
import com.renvinor.attribution.ExpiryRule;
import com.renvinor.attribution.GeneralRule;
import com.renvinor.attribution.LicenseManager;
import com.renvinor.attribution.OsmAttribution;
import com.renvinor.element.VectorElement;
import com.renvinor.geometry.Bounds;
import com.renvinor.geometry.CameraSettings;
import com.renvinor.geometry.MapContext;
import com.renvinor.geometry.MapPos;
import com.renvinor.geometry.MapSettings;
import com.renvinor.geometry.Point3D;
import com.renvinor.layers.LayerList;
import com.renvinor.projection3.Projection;
import com.renvinor.renderer.MapRenderer;
import com.renvinor.renderer.RendererManager;
import com.renvinor.renderer.MultisampleConfigChooser;
import com.renvinor.callout.TouchCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * A view containing a map. It sets up rendering and touch handling.
 * 
 */

@SuppressLint("Override")
public class MapView extends GLSurfaceView {
	private static final Object LOCK = new Object();

	private static boolean licensed = false;

	private GLSurfaceView.EGLConfigChooser eglConfigChooser;

	private RendererManager renderer;
	private MapContext components;

	/**
	 * Checks a license key
	 * @param licenseKey MapView license key
	 * @param context Activity context
	 * @return true if licence key is valid, false otherwise
	 */
	public static boolean checkLicense(final String licenseKey, final Context context) {
		synchronized (LOCK) {
			// no license is accepted once a MapView has been created
			if (licensed) {
				return false;
			}

			LicenseManager manager = new LicenseManager();
			boolean valid;
			try {
				valid = manager.verifyAndLoad(LicenseManager.decodeKey(licenseKey), "");
			} catch (Exception e) {
				return false;
			}

			if (!valid) {
				return false;
			}

			String boundPackage = manager.getProperty("");
			if (boundPackage == null) {
				return false;
			}
			String actualPackage = context.getPackageName();
			if (!boundPackage.equals(actualPackage) && !actualPackage.matches(boundPackage.replace(".", "\\.").replace("*", ".*"))) {
				return false;
			}
			String boundId = manager.getProperty("");
			if (boundId != null) {
				boolean matchId = false;
				String actualId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				for (String id : boundId.split(",")) {
					if (id.trim().equals(actualId)) {
						matchId = true;
						break;
					}
				}
				if (!matchId) {
					return false;
				}
			}
			String expirationDate = manager.getProperty("");
			if (expirationDate != null) {
				Date now = new Date(System.currentTimeMillis());
				try {
					if (now.after(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(expirationDate))) {
						manager.reset();
						manager.addRule(new ExpiryRule());
						LicenseManager.setInstance(manager);
						return false;
					}
				} catch (Exception e) {
					return false;
				}
			}
			String boundPlatform = manager.getProperty("");
			manager.addRule(new GeneralRule());
			if (boundPlatform != null && boundPlatform.equals("")) {
				manager.addRule(new DeviceRule());
				manager.addAttribution(new OsmAttribution());
			}
			LicenseManager.setInstance(manager);
			return true;
		}
	}

	/**
	 * Creates a MapView. Throws a SecurityException if a registered license does not match the application package.
	 *
	 * @param context MapView context, normally an Activity
	 */
	public MapView(final Context context) {
		super(context);

		synchronized (LOCK) {
			LicenseManager license = LicenseManager.getInstance();
			if (license != null && !license.getProperty("").equals(context.getPackageName())) {
				throw new SecurityException();
			}
			licensed = true;
		}
	}

	/**
	 * MapView by using constructor from superclass. Used for inflating from resources etc.
	 *
	 * @param context MapView context, normally an Activity
	 * @param attrs Attribute set param, used by super
	 */
	public MapView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	private void setupRenderer() {
		com.renvinor.log.DebugLog.debug("MapView: model: " + Build.MODEL + ", board: " + Build.BOARD + ", product: " + Build.PRODUCT);

		setFocusable(true);

		getHolder().setFormat(PixelFormat.RGBA_8888);

		if (eglConfigChooser == null) {
			setEGLConfigChooser(new MultisampleConfigChooser(0));
		}

		MapRenderer mapRenderer = renderer.getRenderer();
		mapRenderer.setSurfaceView(this);
		setRenderer(mapRenderer);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	/**
	 * Returns the MapView size. If MapView is not created yet, the screen (display) size is returned instead.
	 *
	 * @return MapView size in pixels.
	 */
	private Rect getSizeWithFallback() {
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		int width = getWidth() == 0 ? metrics.widthPixels : getWidth();
		int height = getHeight() == 0 ? metrics.heightPixels : getHeight();
		return new Rect(0, 0, width, height);
	}

	/**
	 * Converts the given screen pixel position to map position.
	 *
	 * @param screenX X co-ordinate of the point.
	 * @param screenY Y co-ordinate of the point.
	 * @return the position in the base projection, or the camera position if the point can not be converted.
	 */
	public MapPos getPosFromScreen(final double screenX, final double screenY) {
		Rect size = getSizeWithFallback();
		Point3D state = renderer.getRenderer().screenToPoint(screenX, screenY, size.width(), size.height(), false);
		if (state == null) {
			return getCameraPos();
		}
		MapPos mappos = renderer.getCamera().toGeo(state);
		return components.layers.getProjection().projectPoint(mappos);
	}

	/**
	 * Pauses the mapview. Call when the Activity will be sent to background.
	 */
	public void pause() {
		components.persistentCache.close();
		components.requestQueue.pause();
		renderer.getRenderer().clearCache();
	}

	/**
	 * Resumes the mapview. Call when the Activity will be moved from background to foreground.
	 */
	public void resume() {
		components.requestQueue.resume();
		components.uploadQueue.resume();
		renderer.getRenderer().releaseResources();
		components.persistentCache.open();
	}

	/**
	 * Starts loading and animating the map. Call when the Activity starts.
	 */
	public void startMapping() {
		components.requestQueue.resume();
		components.uploadQueue.resume();
		renderer.getRenderer().startAnimation();
	}

	/**
	 * Stops loading and animating the map. Call when the Activity stops.
	 */
	public void stopMapping() {
		renderer.getRenderer().stopAnimation();
		components.requestQueue.pause();
		components.uploadQueue.pause();
	}

	/**
	 * Sets the mapview zoom level.
	 *
	 * @param newZoom the new zoom level to be set
	 */
	public void setZoom(final float newZoom) {
		renderer.getRenderer().setZoom(newZoom, 0);
	}

	/**
	 * Sets the tilt angle.
	 *
	 * @param newTilt the new tilt to be set.
	 */
	public void setTilt(final float newTilt) {
		renderer.getRenderer().setTilt(newTilt, 0);
	}

	/**
	 * Sets the map rotation
	 * 
	 * @param newRotation the new rotation to be set
	 */
	public void setMapRotation(final float newRotation) {
		renderer.getRenderer().setRotation(newRotation, 0);
	}

	@Override
	@Deprecated
	public void setRotation(float rotation) {
		setMapRotation(rotation);
	}

	@Override
	@Deprecated
	public float getRotation() {
		return getMapRotation();
	}

	/**
	 * Moves the map to the specified focus point.
	 *
	 * @param newFocusPoint map to move to
	 */
	public void setFocusPoint(final MapPos newFocusPoint) {
		moveTo(newFocusPoint.x, newFocusPoint.y);
	}

	/**
	 * Performs the movement to the focus point.
	 * @param x The x-coordinate of the focus point. Specified in the base projection.
	 * @param y The y-coordinate of the focus point. Specified in the base projection.
	 */
	public void moveTo(final double x, final double y) {
		MapPos mapPos = components.layers.getProjection().unproject(x, y);
		Point3D targetPoint = renderer.getCamera().toPoint(mapPos);

		renderer.getRenderer().moveTo(targetPoint.x, targetPoint.y, targetPoint.z, 0, true);
	}

	/**
	 * Changes focus point to new position.
	 * @param focusPos New position of the map focus point. Specified in base projection.
	 * @param duration The duration of slide animation in milliseconds.
	 * */
	 public void centerOn(MapPos focusPos, int duration) {
		 focusPos = components.layers.getProjection().unprojectPoint(focusPos);
		 Point3D targetPoint = renderer.getCamera().toPoint(focusPos);
		 renderer.getRenderer().moveTo(targetPoint.x, targetPoint.y, targetPoint.z, duration, true);
	 }

	 /**
	  * Changes rotation of the map.
	  * @param angle Rotation change in degrees.
	  * @param duration The duration of the rotation animation in milliseconds.
	  * */
	public void rotateBy(float angle, int duration) {
		 renderer.getRenderer().rotateBy(angle, duration);
	 }

	/**
	 * Changes tilt of the map.
	 * @param angle Tilt change in degrees.
	 * @param duration The duration of the tilt animation in milliseconds.
	 */
	public void tiltBy(float angle, int duration) {
		renderer.getRenderer().tiltBy(angle, duration);
	}

    /**
     * Changes zoom of the map.
     * @param factor Zoom change.
     * @param duration The duration of zoom animation in milliseconds.
     * */
    public void zoomBy(float factor, int duration) {
        renderer.getRenderer().zoomBy(factor, duration);
    }

	/**
	 * Zooms in by one level with a 300 ms animation.
	 */
	public void zoomIn() {
		renderer.getRenderer().zoomBy(1.0f, 300);
	}

	/**
	 * Zooms out by one level with a 300 ms animation.
	 */
	public void zoomOut() {
		renderer.getRenderer().zoomBy(-1.0f, 300);
	}

	/**
	 * Moves the map so that the given bounds are visible.
	 *
	 * @param bounds bounds to show
	 * @param animated whether the change is animated
	 */
	public void zoomToBounds(final Bounds bounds, final boolean animated) {
		zoomToBounds(bounds, animated, 0);
	}

	/**
	 * Moves the map so that the given bounds are visible.
	 *
	 * @param bounds bounds to show
	 * @param animated whether the change is animated
	 * @param durationMs animation duration in milliseconds
	 */
	public void zoomToBounds(final Bounds bounds, final boolean animated, final int durationMs) {
		zoomToBounds(bounds, getSizeWithFallback(), animated, true, true, durationMs);
	}

	public void zoomToBounds(final Bounds bounds, Rect padding, boolean animated, boolean align, boolean hold, int durationMs) {
		Rect size = getSizeWithFallback();
		MapPos min = components.layers.getProjection().unproject(bounds.left, bounds.top);
		MapPos max = components.layers.getProjection().unproject(bounds.right, bounds.bottom);

		List<Point3D> points = new ArrayList<Point3D>();
		points.add(renderer.getCamera().toPoint(min));
		points.add(renderer.getCamera().toPoint(max));

		Projection proj = renderer.getCamera();
		Point3D target = proj.toPoint(new MapPos((min.x + max.x) / 2, (min.y + max.y) / 2));
		renderer.getRenderer().zoomToPoints(target, points, padding, size.width(), size.height(), animated, align, hold, durationMs);
	}

	 /**
	  * Returns the current position of the map.
	  * @return The current position of the map in the base projection.
	  * */
	public MapPos getCameraPos() {
		Point3D point = renderer.getRenderer().getCameraPos();
		MapPos mapPos = renderer.getCamera().toGeo(point);
		return components.layers.getProjection().projectPoint(mapPos);
	}

	/**
	 * returns component bundle
	 *
	 * @return component bundle
	 */
	public MapContext getComponents() {
		return components;
	}

	/**
	 * get widget constraints
	 *
	 * @return constraint package storing zoom, tilt, pan constraints
	 */
	public CameraSettings getConstraints() {
		return components.cameraSettings;
	}

	/**
	 * Returns the focus point of the map.
	 * @return The focus point of the map in base projection.
	 */
	public MapPos getFocusPoint() {
		Point3D point = renderer.getRenderer().getFocusPoint();
		MapPos mapPos = renderer.getCamera().toGeo(point);
		return components.layers.getProjection().projectPoint(mapPos);
	}

	/**
	 * Returns the layers container.
	 *
	 * @return layers container
	 */
	public LayerList getLayers() {
		return components.layers;
	}

	/**
	 * Returns the actual map rotation.
	 *
	 * @return the current map rotation.
	 */
	public float getMapRotation() {
		// normalize angle to [0, 360)
		return ((renderer.getRenderer().getRotation() % 360) + 360) % 360;
	}

	/**
	 * Return MapView options.
	 *
	 * @return MapView options object
	 */
	public MapSettings getOptions() {
		return components.settings;
	}

	/**
	 * Return the currently selected VectorElement from the MapView.
	 *
	 * @return Selected VectorElement. Returns null if no element is selected.
	 */
	public VectorElement getSelectedVectorElement() {
		return renderer.getRenderer().getSelectedElement();
	}

	/**
	 * Returns the actual tilt angle.
	 *
	 * @return the current tilt angle.
	 */
	public float getTilt() {
		return renderer.getRenderer().getTilt();
	}

	/**
	 * Returns the actual zoom level.
	 *
	 * @return the current zoom level.
	 */
	public float getZoom() {
		return renderer.getRenderer().getZoom();
	}

	/**
	 * @see GLSurfaceView#onTouchEvent(MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent me) {
		List<TouchCallback> overlays = null;
		if (components != null) {
			overlays = components.settings.getOverlays();

		}
		if (overlays != null) {
			for (TouchCallback overlay : overlays) {
				if (overlay.onTouch(me)) {
					return true;
				}
			}
		}

		if (renderer != null) {
			return renderer.getRenderer().handleTouch(me);
		}
		return super.onTouchEvent(me);
	}

	/**
	 * Sets the mapview's components (map renderer, layers etc.)
	 * 
	 * @param components components bundle
	 */
	public void setComponents(final MapContext components) {
		this.components = components;
		if (components == null) {
			if (renderer != null) {
				renderer.getRenderer().setSurfaceView(null);
			}
			this.renderer = null;
		}
		else {
			this.renderer = components.renderer;
			setupRenderer();
		}
	}

	@Override
	public void setEGLConfigChooser(final EGLConfigChooser eglConfigChooser) {
		this.eglConfigChooser = eglConfigChooser;
		super.setEGLConfigChooser(eglConfigChooser);
	}
}
