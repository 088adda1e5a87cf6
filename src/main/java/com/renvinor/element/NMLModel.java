/*
 * A 3D model element placed at a map position with a scale, a rotation and a mesh. onAttached and
 * buildGeometry both unproject the position and call buildTransform with the same inputs.
 * onAttached stores the matrix, mesh and node cache in an NMLModelData state. buildGeometry pushes
 * the mesh bounds through the matrix and back to map coordinates to get an envelope. setZoom also
 * forwards every zoom change to the values of the proxies map.
 */
package com.renvinor.element;

import com.renvinor.geometry.Envelope;
import com.renvinor.geometry.MapPos;
import com.renvinor.geometry.MutableMapPos;
import com.renvinor.geometry.Point3D;
import com.renvinor.geometry.Vector3D;
import com.renvinor.math.MatrixUtil;
import com.renvinor.projection3.Projection;
import com.renvinor.render.RenderGroup;
import com.renvinor.style.StyleSet;

import java.util.Collection;
import java.util.Map;

public class NMLModel extends VectorElement {
	private long id;
	private long[] childIds;
	private MapPos mapPos;
	private Vector3D scale;
	private Vector3D rotationAxis;
	private float rotationAngle;
	private boolean useViewport;
	private RenderGroup material;
	/**
	 * Passed as is into NMLModelData.nodeMap on attach.
	 */
	private Map nodeCache;
	/**
	 * setZoom casts each value to NMLModelProxy, so only that type can be stored here; null means
	 * no forwarding.
	 */
	private Map proxies;
    private static long lastId = -1;


	/**
	 * Result = projection · rotation · origin matrix, so the scale applies first and the projection
	 * last; swapping the multiply operands changes the result. angle is passed as the last
	 * setRotation argument. When it is 0, no rotation is built and matOrigin goes straight to the
	 * projection multiply.
	 */
	static double[] buildTransform(
			Projection projection, MapPos position, Vector3D scale,
			Vector3D axis, float angle, boolean useViewport) {
		double[] matOrigin = new double[16];
		MatrixUtil.setScale(matOrigin, scale.x, scale.y, scale.z);
		double[] matRotate;
		if (angle != 0.0f) {
			matRotate = new double[16];
			MatrixUtil.setRotation(matRotate, axis.x, axis.y, axis.z,
					angle);
			double[] matMapRotate = new double[16];
			MatrixUtil.multiply(matMapRotate, 0, matRotate, 0, matOrigin, 0);
			matOrigin = matMapRotate;
		}
		double[] matProjection = projection.toMatrix(position, useViewport);
		double[] matTransform = new double[16];
		MatrixUtil.multiply(matTransform, 0, matProjection, 0, matOrigin, 0);
		return matTransform;
	}

	/**
	 * Ignores the hint and returns the attach point stored in the state, or null before attach.
	 */
	@Override
	public Point3D transform(Point3D hint) {
		NMLModelData modelData = getModelData();
		return (null == modelData ? null : modelData.mapPos);
	}

	@Override
	public void setZoom(int zoom) {
		super.setZoom(zoom);
		// Forward zoom to proxies
		if (null != proxies) {
			for (NMLModelProxy proxy : (Collection<NMLModelProxy>) proxies.values()) {
				proxy.setZoom(zoom);
			}
		}
	}

	@Override
	public long getId() {
	    return this.id;
	}
	
	public long[] getChildIds() {
	    return this.childIds;
	}
	
	@Override
	public StyleSet getStyleSet() {
		return this.styleSet;
	}

	@Override
	public ElementState getState() {
		return getModelData();
	}

	@Override
	public void onAttached() {
        com.renvinor.projection.Projection mapSource = getMapSource();
        Projection projection = getProjection();
        MapPos mapPos2 = mapSource.unprojectPoint(this.mapPos);
        Point3D point = projection.toPoint(mapPos2);
        double[] matrix = buildTransform(projection, mapPos2, this.scale,
                this.rotationAxis, this.rotationAngle, this.useViewport);
        NMLModelData nmlModelData = new NMLModelData(material, nodeCache, point,
                matrix);
        attachState(nmlModelData);
	}

	/**
	 * Without a projection this falls back to a point envelope at the unprojected position.
	 */
	@Override
	public Envelope buildGeometry() {
        com.renvinor.projection.Projection mapSource = getMapSource();
        Projection projection = getProjection();
        MapPos mapPos2 = mapSource.unprojectPoint(this.mapPos);
        if (null == projection) {
            return new Envelope(mapPos2.x, mapPos2.y);
        }
        double[] matrix = buildTransform(projection, mapPos2, this.scale,
                this.rotationAxis, this.rotationAngle, this.useViewport);
        float[] minBounds = material.getBoundsMin();
        float[] maxBounds = material.getBoundsMax();
        // Each bound corner is a homogeneous point with w 1, so transformVector also applies the
        // matrix's translation.
        double[] bounds = new double[] {
                minBounds[0], minBounds[1], minBounds[2], 1,
                maxBounds[0], maxBounds[1], maxBounds[2], 1,
        };
        // Holds four values per corner: the min corner at offsets 0 to 3 and the max corner at
        // offsets 4 to 7.
        double[] pointsParameters = new double[8];
        MatrixUtil.transformVector(pointsParameters, 0, matrix, 0, bounds, 0);
        MatrixUtil.transformVector(pointsParameters, 4, matrix, 0, bounds, 4);
        // Project the corners of the transformed bounding box back to map coordinates
        MutableMapPos mutableMapPos = new MutableMapPos();
        // These start values let the first corner set both the minimum and the maximum.
        double minx = Double.MAX_VALUE, miny = Double.MAX_VALUE;
        double maxx = -Double.MAX_VALUE, maxy = -Double.MAX_VALUE;
        // The bits of i choose min or max for each axis. For example, i = 5 (binary 101) takes x
        // and z from the max corner and y from the min corner. Visiting all 8 box corners catches
        // every extreme, even after rotation.
        for (int i = 0; i < 8; i++) {
            double x = ((i & 1) == 0 ? pointsParameters[0] : pointsParameters[4]);
            double y = ((i & 2) == 0 ? pointsParameters[1] : pointsParameters[5]);
            double z = ((i & 4) == 0 ? pointsParameters[2] : pointsParameters[6]);
            projection.toLatLon(x, y, z, mutableMapPos);
            minx = Math.min(minx, mutableMapPos.x);
            miny = Math.min(miny, mutableMapPos.y);
            maxx = Math.max(maxx, mutableMapPos.x);
            maxy = Math.max(maxy, mutableMapPos.y);
        }
        return new Envelope(minx, maxx, miny, maxy);
	}

	public Map getProxies() {
		return this.proxies;
	}

	public NMLModelData getModelData() {
		return (NMLModelData)state;
	}
	
	@Override
	public String toString() {
		return "NMLModel [id=" + this.id + "]";
	}
	
	protected NMLModel() {
        super(null, null, null);
	}
}
