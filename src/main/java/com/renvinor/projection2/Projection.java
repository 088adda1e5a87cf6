/*
 * Contract through which camera, coverage and rendering code work with a map surface;
 * GlobeProjection implements it as a sphere and MercatorProjection as the plane z = 0.
 */
package com.renvinor.projection2;

import com.renvinor.geometry.Envelope;
import com.renvinor.geometry.Point3D;
import com.renvinor.geometry.Vector3D;
import com.renvinor.math.MeshData;

public interface Projection {
    public float getPixelSize(float screenDPI, float mapDPI, int tileSize);

    public float getDistanceLimit(Point3D cameraPos, Point3D targetPos, float fov);
    public float getScaledDistance(Point3D cameraPos, Point3D targetPos, float fov, double scale);

    public int getSplitCount(com.renvinor.projection.Projection targetProjection, int scaleDenom, int tileSize);

    public com.renvinor.projection3.Projection getProjection();

    /**
     * Both implementations here return hit parameters along rayDir in ascending order, and an
     * empty array on a miss. The flag, named alwaysTwoHits there, asks for one fallback value
     * instead.
     */
    public double[] solveRayIntersections(Point3D rayPos, Vector3D rayDir, boolean near);

    public Point3D[] getBoundaryPoints(Point3D rayPos);
    public Envelope getCoverage(Point3D[] rayPositions);

    public Point3D toGroundPoint(Point3D mapPoint);
    public Point3D toMapPoint(Point3D groundPoint);

    public Point3D wrapPoint(Point3D mapPoint);
    public boolean isWrapping();

    public float getScaleFactor();
    public MeshData buildMesh();
}
