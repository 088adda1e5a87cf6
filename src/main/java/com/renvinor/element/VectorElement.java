/*
 * Base for map elements that hold a style set, an optional balloon label and user data. Each
 * element can attach to at most one layer and one data source at a time. Changes to visibility or
 * the label notify both through notifyChanged. setZoom picks the zoom's style into the element's
 * ElementState. Subclasses supply projection, attach handling and envelope building.
 */
package com.renvinor.element;

import com.renvinor.callout.BalloonRenderer;
import com.renvinor.elements.ElementContainer;
import com.renvinor.geometry.Envelope;
import com.renvinor.geometry.Point3D;
import com.renvinor.layers.AbstractLayer;
import com.renvinor.projection.Projection;
import com.renvinor.style.StyleSet;

public abstract class VectorElement {
	protected long id;
	protected volatile ElementState state;
	protected boolean visible;
	protected StyleSet styleSet;
	protected AbstractLayer layer;
	protected ElementContainer dataSource;
	protected BalloonRenderer label;
	public Object userData;

	{
		// Every element starts with id -1, visible, and attached to no layer or data source.
		id = -1;
		visible = true;
		layer = null;
		dataSource = null;
	}

	public VectorElement(BalloonRenderer label, StyleSet styleSet, Object userData) {
		this.label = label;
		this.styleSet = styleSet;
		this.userData = userData;
	}

	public abstract Point3D transform(Point3D pos);

	public abstract void onAttached();
	
	public abstract Envelope buildGeometry();

	public synchronized void setZoom(int zoom) {
		if (state != null) {
			state.zoom = zoom;
			// Hidden elements get a null style for the zoom.
			state.style = visible ? styleSet.getZoomStyle(zoom) : null;
		}
	}

	/**
	 * A replacing state inherits the zoom and style of the current one.
	 */
	protected void attachState(ElementState state) {
		if (this.state != null) {
			state.zoom = this.state.zoom;
			state.style = this.state.style;
		}
		this.state = state;
	}

	public void setLabel(BalloonRenderer label) {
		if (label != this.label) {
			this.label = label;
			notifyChanged();
		}
	}

	public void detachDataSource() {
		dataSource = null;
	}

	/**
	 * Attaching the same source again does nothing; a different source throws until
	 * detachDataSource clears the current one.
	 */
	public void attachDataSource(ElementContainer elementSource) {
		if (elementSource == this.dataSource) {
			return;
		} else if (this.dataSource != null) {
			throw new UnsupportedOperationException("Element already attached to data source");
		}
		this.dataSource = elementSource;
	}

	public void detachLayer() {
		layer = null;
	}

	public void attachLayer(AbstractLayer layer) {
		if (layer == this.layer) {
			return;
		} else if (this.layer != null) {
			throw new UnsupportedOperationException("Element already attached to layer");
		}
		this.layer = layer;
		// onAttached runs only when the layer already has a projection.
		if (layer.getProjection() != null) {
			onAttached();
		}
	}

	public void setVisible(boolean visible) {
	    if (visible != this.visible) {
	        this.visible = visible;
	        notifyChanged();
	    }
	}

	public long getId() {
		return id;
	}

	protected void notifyChanged() {
	    // The layer is refreshed first, then the data source is told.
	    if (layer != null) {
	        layer.refreshElement(this);
	    }
		if (dataSource != null) {
			dataSource.onElementChanged(this);
		}
	}

	protected Projection getMapSource() {
		// The layer's data projection takes precedence over the data source's; with neither
		// attached the result is null.
		if (layer != null) {
			return layer.getDataProjection();
		} else if (dataSource != null) {
			return dataSource.getDataProjection();
		} else {
			return null;
		}
	}

	protected com.renvinor.projection3.Projection getProjection() {
		return layer != null ? layer.getProjection() : null;
	}

	public StyleSet getStyleSet() {
		return styleSet;
	}

	public ElementState getState() {
		return state;
	}

	public AbstractLayer getLayer() {
		return layer;
	}

	public ElementContainer getDataSource() {
		return dataSource;
	}

	public BalloonRenderer getLabel() {
		return label;
	}

	public boolean isVisible() {
		return visible;
	}
}
