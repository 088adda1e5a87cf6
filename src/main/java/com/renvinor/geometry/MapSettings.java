/*
 * Holds a map's options as plain fields with getters and setters. The cache setters do not store
 * anything here: they forward each size or path straight to the cache objects owned by the
 * MapContext passed in. Touch callbacks live in a copy-on-write list that callers read directly.
 */
package com.renvinor.geometry;

import android.graphics.Bitmap;

import com.renvinor.callout.MapEventListener;
import com.renvinor.callout.TouchCallback;
import com.renvinor.math.RenderConstants;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Options of a map. The cache setters pass the sizes on to the map's caches.
 */
public class MapSettings {
	/**
	 * Back-reference used only by the cache setters, to reach the context's caches.
	 */
	private final MapContext map;
	/**
	 * Copy-on-write, so callbacks can be added or removed while another thread iterates the list,
	 * without a ConcurrentModificationException.
	 */
	private final List<TouchCallback> overlays = new CopyOnWriteArrayList<TouchCallback>();
	private MapEventListener mapListener;
	/**
	 * Starts at 0 and has no setter in this class, so it stays 0 unless set elsewhere; the same
	 * holds for stereoMode and roundedZoom.
	 */
	private int projectionMode = 0;
	private int stereoMode = 0;
	private int roundedZoom = 0;
	private boolean preloading = false;
	private boolean clipping = true;
	private boolean labelsVisible = true;
	private boolean zoomEnabled = true;
	private float zoomBias = 0;
	/**
	 * Starts from RenderConstants.FOV_SCALE and has no setter here.
	 */
	private float fovTangent = RenderConstants.FOV_SCALE;
	private float cameraScale = 1;
	/**
	 * 0xFFFFFFFF has full alpha and full red, green and blue, so the default is opaque white.
	 */
	private Color backgroundColor = new Color(0xFFFFFFFF);
	private Bitmap backgroundBitmap;
	private Bitmap skyBitmap;
	private int backgroundDrawMode;
	private int skyDrawMode;
	private float skyOffset;
	private boolean fpsIndicator;
	private boolean kineticPanning;
	private boolean doubleClickZoom;

	public MapSettings(MapContext map) {
		this.map = map;
	}

	public int getProjectionMode() {
		return projectionMode;
	}

	public int getStereoMode() {
		return stereoMode;
	}

	public int getRoundedZoom() {
		return roundedZoom;
	}

	public boolean isPreloading() {
		return preloading;
	}

	public void setPreloading(boolean preloading) {
		this.preloading = preloading;
	}

	/**
	 * Whether the map wraps around at the date line.
	 */
	public boolean isClipping() {
		return clipping;
	}

	public void setClipping(boolean clipping) {
		this.clipping = clipping;
	}

	public boolean isLabelsVisible() {
		return labelsVisible;
	}

	public void setLabelsVisible(boolean labelsVisible) {
		this.labelsVisible = labelsVisible;
	}

	public boolean isZoomEnabled() {
		return zoomEnabled;
	}

	public void setZoomEnabled(boolean zoomEnabled) {
		this.zoomEnabled = zoomEnabled;
	}

	/**
	 * Returns the live list rather than a copy, so callers see later additions and removals.
	 */
	public List<TouchCallback> getOverlays() {
		return overlays;
	}

	public void addTouchCallback(TouchCallback callback) {
		overlays.add(callback);
	}

	public void removeTouchCallback(TouchCallback callback) {
		overlays.remove(callback);
	}

	/**
	 * The tile zoom level bias.
	 */
	public float getZoom() {
		return zoomBias;
	}

	public void setTileZoomLevelBias(float bias) {
		this.zoomBias = bias;
	}

	public float getFovTangent() {
		return fovTangent;
	}

	public float getCameraScale() {
		return cameraScale;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * A new Color is built on each call, so any earlier Color returned by getBackgroundColor keeps
	 * its old value.
	 */
	public void setBackgroundColor(int argb) {
		this.backgroundColor = new Color(argb);
	}

	public MapEventListener getMapListener() {
		return mapListener;
	}

	public void setMapListener(MapEventListener mapListener) {
		this.mapListener = mapListener;
	}

	public void setBackgroundPlaneBitmap(Bitmap bitmap) {
		this.backgroundBitmap = bitmap;
	}

	public void setSkyBitmap(Bitmap bitmap) {
		this.skyBitmap = bitmap;
	}

	public void setBackgroundPlaneDrawMode(int mode) {
		this.backgroundDrawMode = mode;
	}

	public void setSkyDrawMode(int mode) {
		this.skyDrawMode = mode;
	}

	public void setSkyOffset(float offset) {
		this.skyOffset = offset;
	}

	/**
	 * Size in bytes of the GL tile texture cache.
	 */
	public void setTextureMemoryCacheSize(int size) {
		// Reads map.tileTextureCache when called. MapContext's constructor creates this object
		// before it assigns its caches, so the cache setters can only be used once that
		// constructor has finished.
		map.tileTextureCache.setCapacity(size);
	}

	/**
	 * Size in bytes of the in-memory compressed tile cache.
	 */
	public void setCompressedMemoryCacheSize(int size) {
		// Like the other cache setters, it keeps no copy here; the size lives only in the cache.
		map.memoryCache.setMaxSize(size);
	}

	public void setPersistentCachePath(String path) {
		map.persistentCache.setDatabasePath(path);
	}

	public void setPersistentCacheSize(int size) {
		map.persistentCache.setMaxSize(size);
	}

	public void setFpsIndicator(boolean fpsIndicator) {
		this.fpsIndicator = fpsIndicator;
	}

	public void setKineticPanning(boolean kineticPanning) {
		this.kineticPanning = kineticPanning;
	}

	public boolean isDoubleClickZoom() {
		return doubleClickZoom;
	}

	public void setDoubleClickZoom(boolean doubleClickZoom) {
		this.doubleClickZoom = doubleClickZoom;
	}
}
