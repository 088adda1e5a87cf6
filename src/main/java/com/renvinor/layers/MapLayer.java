/*
 * Base state for a map layer: visibility, data projection, the camera projection it renders with,
 * the map it is attached to and the zoom range where it applies. attach ties the layer to a map,
 * copies the camera projection through setProjection and notifies the renderer.
 */
package com.renvinor.layers;

import com.renvinor.geometry.MapContext;
import com.renvinor.geometry.Range;
import com.renvinor.projection.Projection;

/**
 * 
 * Base class for all map layers.
 * 
 */
public abstract class MapLayer {
	protected boolean visible;

	protected Projection dataProjection;
	protected com.renvinor.projection3.Projection projection;
	protected volatile MapContext map;

	protected Range zoomRange = new Range(0, Float.POSITIVE_INFINITY);

	protected MapLayer(Projection dataProjection) {
		this.visible = true;
		this.dataProjection = dataProjection;
	}

	public Projection getDataProjection() {
		return dataProjection;
	}

	/**
	 * Passing null only clears the map. setProjection runs only when the camera projection
	 * differs, so subclass overrides see real changes.
	 */
	public synchronized void attach(MapContext map) {
		this.map = map;

		if (map != null) {
			com.renvinor.projection3.Projection projection = map.renderer.getCamera();

			if (projection != this.projection) {
				setProjection(projection);
			}

			map.renderer.getRenderer().onLayerChanged(this);
		}
	}

	public void setZoomRange(Range zoomRange) {
		if (!this.zoomRange.equals(zoomRange)) {
			this.zoomRange = zoomRange;
			MapContext map = getMap();
			if (map != null) {
				map.renderer.getRenderer().onLayerChanged(this);
			}
		}
	}

	public void setProjection(com.renvinor.projection3.Projection projection) {
		this.projection = projection;
	}

	/**
	 * The range includes min and excludes max: with min 5 and max 10, zoom 10 is out of range. The
	 * default range covers every finite zoom from 0 up.
	 */
	public boolean isInZoomRange(float zoom) {
		return zoom >= zoomRange.min && zoom < zoomRange.max;
	}

	public boolean isVisible() {
		return visible;
	}

	public MapContext getMap() {
		return map;
	}

	public com.renvinor.projection3.Projection getProjection() {
		return projection;
	}

}
