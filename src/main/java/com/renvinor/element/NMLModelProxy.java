/*
 * An element that carries only a position. onAttached stores the projected 3D point of its map
 * position as PositionData, and transform returns that point whatever the hint. buildGeometry
 * gives a single-point envelope. NMLModel forwards its zoom changes to these elements through its
 * proxies map.
 */
package com.renvinor.element;

import com.renvinor.geometry.Envelope;
import com.renvinor.geometry.MapPos;
import com.renvinor.geometry.Point3D;

public class NMLModelProxy extends VectorElement {
	private MapPos mapPos;

	@Override
	public Point3D transform(Point3D hint) {
		PositionData positionData = getData();
		return (null == positionData ? null : positionData.position);
	}

	public PositionData getData() {
		return (PositionData)state;
	}
	
	@Override
	public ElementState getState() {
		return getData();
	}

	/**
	 * Unlike buildGeometry, this needs a projection to be available, since toPoint is called on it
	 * directly.
	 */
	@Override
	public void onAttached() {
	    MapPos mapPos2 = getMapSource().unprojectPoint(this.mapPos);
		Point3D point = getProjection().toPoint(mapPos2);
		attachState(new PositionData(point));
	}

	@Override
	public Envelope buildGeometry() {
	    MapPos mapPos2 = getMapSource().unprojectPoint(this.mapPos);
		return new Envelope(mapPos2.x, mapPos2.y);
	}

	@Override
	public String toString() {
		return "NMLModel.Proxy";
	}

    protected NMLModelProxy() {
        super(null, null, null);
    }
}
