/*
 * A map marker label whose placement is a MarkerState held in the inherited state field.
 * onAttached and update each build a new MarkerState from a 3D point and the projection's look-at
 * matrix, then hand it to applyState. setZoom picks the zoom-specific MarkerStyle and sets the
 * ready flag on that state. buildGeometry returns the map-space envelope, or a single point when
 * there is no label geometry or projection.
 */
package com.renvinor.element;

import com.renvinor.callout.BalloonRenderer;
import com.renvinor.geometry.Envelope;
import com.renvinor.geometry.MapPos;
import com.renvinor.geometry.Point3D;
import com.renvinor.projection3.Projection;
import com.renvinor.style.MarkerStyle;
import com.renvinor.style.StyleSet;

public class Marker extends AbstractLabel {
	private int priority;

	public Marker(MapPos mapPos, BalloonRenderer balloonRenderer,
			MarkerStyle markerStyle,
			Object userData) {
		this(mapPos, balloonRenderer, new StyleSet(markerStyle), userData);
	}

	public Marker(MapPos mapPos, BalloonRenderer balloonRenderer,
			StyleSet styleSet,
			Object userData) {
		super(balloonRenderer, mapPos, styleSet, userData);
	}

	/**
	 * Does nothing until a state exists, so it only takes effect after onAttached or update. On a
	 * hidden marker the style stays null and ready becomes false. Ready turns true only when the
	 * style is loaded and there is no label geometry; otherwise the flag is left as it was.
	 */
	@Override
	public synchronized void setZoom(int zoom) {
	    MarkerState markerState = getMarkerState();
	    if (markerState == null) {
	        return;
	    }
        MarkerStyle style = null;
        if (visible) {
            style = (MarkerStyle)styleSet.getZoomStyle(zoom);
        }
        markerState.zoom = zoom;
        markerState.style = style;
        if (null == style) {
            markerState.ready = false;
        } else if (style.loaded && null == labelGeometry) {
            markerState.ready = true;
        }
	}

    /**
     * Returns with no change while no projection is available; otherwise builds a fresh
     * MarkerState instead of editing the current one.
     */
    @Override
    public synchronized void update(Point3D point, float facingAngle) {
        Projection projection = getProjection();
        if (null == projection) {
            return;
        }
        double[] matrix = projection.lookAtMatrix(point);
        MarkerState markerState = new MarkerState(point, matrix, facingAngle);
        applyState(markerState);
    }

	/**
	 * Listeners are notified only when the style set really changes. styleSet must not be null,
	 * because equals is called on it.
	 */
	public void setStyle(StyleSet styleSet) {
		if (!styleSet.equals(this.styleSet)) {
			this.styleSet = styleSet;
			notifyChanged();
		}
	}

	@Override
	public SizedPlacement getPlacement() {
		return getMarkerState();
	}

	@Override
	public StyleSet getStyleSet() {
		return this.styleSet;
	}
	
	@Override
	public ElementState getState() {
		return getMarkerState();
	}

	/**
	 * Label geometry is applied before the state is built. Unlike update, this does not check
	 * projection for null, so a projection must be available at attach time.
	 */
	@Override
	public void onAttached() {
        com.renvinor.projection.Projection mapSource = getMapSource();
        Projection projection = getProjection(); 
        
        if (null != labelGeometry) {
            labelGeometry.applyTo(mapSource, projection);
        }
        
        // Create state
        Point3D point = projection.toPoint(
                mapSource.unprojectPoint(position));
        double[] matrix = projection.lookAtMatrix(point);
        MarkerState markerState = new MarkerState(point, matrix, angle);
        applyState(markerState);
	}

	/**
	 * Example: with no label geometry, a position that unprojects to (10, 20) yields a degenerate
	 * envelope at x 10, y 20.
	 */
	@Override
	public Envelope buildGeometry() {
        com.renvinor.projection.Projection mapSource = getMapSource();
        Projection projection = getProjection(); 
        
        if (null == labelGeometry || null == projection) {
            MapPos mapPos = mapSource.unprojectPoint(position);
            return new Envelope(mapPos.x, mapPos.y);
        }

		return labelGeometry.createGeometry(mapSource, projection);
	}

	public int getPriority() {
		return this.priority;
	}

	public MarkerState getMarkerState() {
		return (MarkerState)state;
	}

	@Override
	public String toString() {
		return "Marker [mapPos=" + this.position + "]";
	}
}
