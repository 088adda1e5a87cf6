/*
 * Models the map as a sphere of radius 500000 scene units centred on the origin, with a
 * SphericalProjection doing every geographic conversion, arc distance and rotation. Camera code
 * asks it for distance limits and ray/sphere hits. Coverage code turns a set of ground points into
 * a lon/lat envelope by sampling great-circle arcs between them. Rendering code gets a 64 by 64
 * latitude/longitude sphere mesh. Ground and map points coincide, and no horizontal wrapping is
 * applied.
 */
package com.renvinor.projection2;

import com.renvinor.geometry.Envelope;
import com.renvinor.geometry.MapPos;
import com.renvinor.geometry.MutableMapPos;
import com.renvinor.geometry.MutablePoint3D;
import com.renvinor.geometry.MutableVector3D;
import com.renvinor.geometry.Point3D;
import com.renvinor.geometry.Vector3D;
import com.renvinor.math.GeometryUtils;
import com.renvinor.math.MeshBuilder;
import com.renvinor.math.MeshData;
import com.renvinor.math.RenderConstants;
import com.renvinor.projection3.SphericalProjection;

import java.util.ArrayList;

public class GlobeProjection implements Projection {
    /**
     * Used by the methods below for lat/lon conversion, arc distances, rotation matrices and mesh
     * vertices; it is fixed at construction and also handed out by getProjection.
     */
    private final com.renvinor.projection3.Projection projection;

    public GlobeProjection() {
        projection = new SphericalProjection(6378137.0, 500000.0);
    }

    /**
     * Depends only on mapDPI and tileSize, and screenDPI is ignored; the result grows linearly
     * with mapDPI, so doubling it doubles the pixel size.
     */
    public float getPixelSize(final float screenDPI, final float mapDPI, final int tileSize) {
        return 500000.0f * mapDPI / (tileSize * RenderConstants.TILE_SIZE);
    }
    
    /**
     * Starts from the camera-to-target distance d less a fixed margin, kept at least 0.25 and at
     * most 0.9 d; for example d = 0.2 gives min(0.18, 0.25) = 0.18. When fov is within 90 degrees
     * of 35 this is scaled by a fixed cosine, divided by the cosine of (fov - 35) degrees and
     * halved. Both paths cap the result at 5000.
     */
    public float getDistanceLimit(final Point3D cameraPos, final Point3D targetPos, final float fov) {
        final Vector3D diffv = new Vector3D(cameraPos, targetPos);
        final double dp = diffv.length();
        final double maxHeight = dp;
        final double maxDistance = 0.9 * maxHeight;
        final double distance = Math.min(maxDistance, Math.max(maxHeight - 600.2401123046875, 0.25));
        final float fovLimit = 90.0f;
        if (Math.abs(fov - 35.0f) < fovLimit) {
            // 0.017453292 converts degrees to radians; at fov = 35 the scale is cos 0 = 1, so only
            // the fixed cosine and the halving apply.
            final double fovScale = Math.cos((fov - 35.0f) * 0.017453292f);
            return (float) Math.min(distance * Math.cos(0.6108652353286743) / fovScale / 2.0, 5000.0);
        }
        return (float) Math.min(distance, 5000.0);
    }

    /**
     * Starts from the camera-to-target distance times distanceScale. For fov under 55 degrees it
     * is capped by a bound that grows as the view narrows, and any result is then raised to a
     * fixed positive floor.
     */
    public float getScaledDistance(final Point3D cameraPos, final Point3D targetPos, final float fov, final double distanceScale) {
        final Vector3D diffv = new Vector3D(cameraPos, targetPos);
        final double dp = diffv.length();
        final double height = dp;
        final double distance = height * distanceScale;
        final float fovLimit = 90.0f;
        double scaledDistance = distance;
        if (fov + 35.0f < fovLimit) {
            final double fovScale = Math.cos((fov + 35.0f) * 0.017453292f);
            scaledDistance = Math.min(scaledDistance, height * Math.cos(0.6108652353286743) / fovScale * 1.1 * Math.PI / 2);
        }
        return (float) Math.max(scaledDistance, 500000.0 * (1.0 - Math.cos(0.09817477042468103)));
    }

    /**
     * Ignores targetProjection and tileSize. Below scaleDenom 6 the count doubles per step, so 5
     * gives 2, 3 gives 8 and 0 gives 64, while 6 and above give 1. Java uses only the low five
     * bits of an int shift count, so values far below zero do not keep growing.
     */
    public int getSplitCount(final com.renvinor.projection.Projection targetProjection, final int scaleDenom, final int tileSize) {
        int auxSplitCount = 1;
        if (scaleDenom < 6) {
            auxSplitCount <<= 6 - scaleDenom;
        }
        return auxSplitCount;
    }
    
    /**
     * Builds a lon/lat envelope for the area outlined by rayPositions. Every pair of points, not
     * only neighbours, is joined by an arc sampled in equal rotation steps, and each sample feeds
     * both a running lon/lat box and a point list for a convex hull.
     */
    public Envelope getCoverage(final Point3D[] rayPositions) {
        final ArrayList<MapPos> clipEnvelope = new ArrayList<MapPos>();

        double minLon = Double.MAX_VALUE;
        double maxLon = -Double.MAX_VALUE;
        double minLat = Double.MAX_VALUE;
        double maxLat = -Double.MAX_VALUE;

        final MutableMapPos point0Latlon = new MutableMapPos();
        final MutableMapPos point1Latlon = new MutableMapPos();
        final MutableMapPos projLatlon = new MutableMapPos();
        for (int i = 0; i < rayPositions.length - 1; i++) {
            final Point3D point0 = rayPositions[i];
            this.projection.toLatLon(point0.x, point0.y, point0.z, point0Latlon);

            final double lat0Cos = Math.cos(Math.PI * point0Latlon.y / 180);

            for (int j = i + 1; j < rayPositions.length; j++) {
                final Point3D point1 = rayPositions[j];
                this.projection.toLatLon(point1.x, point1.y, point1.z, point1Latlon);

                final double lat1Cos = Math.cos(Math.PI * point1Latlon.y / 180);

                // The step limit in degrees shrinks with the cosine of the higher-latitude
                // endpoint, floored at 0.1, so it is 18 at the equator, 9 at latitude 60 and never
                // below 1.8 near the poles.
                final double latCosMin = Math.max(0.1, Math.min(lat0Cos, lat1Cos));
                final double latLimit = 18 * latCosMin;

                // Subdivide the great circle arc between the two points
                final double dist = this.projection.distance(point0, point1);
                final double arcAngle = dist / 500000.0 / Math.PI * 180.0;
                // Example: a 45 degree arc with an 18 degree limit needs ceil(2.5) = 3 steps,
                // giving 4 samples starting at point0. Coincident points give 0 steps and a
                // rotation fraction of 0, so only point0 is sampled.
                final int nSteps = (int) Math.ceil(arcAngle / latLimit);
                final double[] rotMatrix = this.projection.rotationMatrix(point0, point1, nSteps > 0 ? 1.0 / nSteps : 0);
                Point3D currentPoint = point0;
                // Step 0 records point0 itself; each later step rotates the previous sample by the
                // same per-step matrix.
                for (int step = 0; step <= nSteps; step++) {
                    if (step > 0) {
                        currentPoint = GeometryUtils.step(currentPoint, rotMatrix);
                    }

                    this.projection.toLatLon(currentPoint.x, currentPoint.y, currentPoint.z, projLatlon);
                    clipEnvelope.add(new MapPos(projLatlon));

                    minLon = Math.min(minLon, projLatlon.x);
                    maxLon = Math.max(maxLon, projLatlon.x);
                    minLat = Math.min(minLat, projLatlon.y);
                    maxLat = Math.max(maxLat, projLatlon.y);
                }
            }
        }

        // Wide coverage: extend to all longitudes and to the pole on the covered side
        if (maxLon - minLon > 90.0) {
            // A box that spans the equator and more than 90 degrees of longitude is taken to be
            // the whole world. Otherwise the corner points added below extend the hull to the pole
            // on the side where the samples lie, and the longitudes widen to the full range. If
            // every latitude is exactly 0, neither branch adds points and only the longitudes
            // widen.
            if (minLat < 0.0 && maxLat > 0.0) {
                return new Envelope(-180.0, 180.0, -90.0, 90.0);
            } else if (minLat < 0.0) {
                clipEnvelope.add(new MapPos(-180.0, -90.0));
                clipEnvelope.add(new MapPos(180.0, -90.0));
                clipEnvelope.add(new MapPos(-180.0, maxLat));
                clipEnvelope.add(new MapPos(180.0, maxLat));

                minLat = -90.0;
            } else if (maxLat > 0.0) {
                clipEnvelope.add(new MapPos(-180.0, minLat));
                clipEnvelope.add(new MapPos(180.0, minLat));
                clipEnvelope.add(new MapPos(-180.0, 90.0));
                clipEnvelope.add(new MapPos(180.0, 90.0));

                maxLat = 90.0;
            }
            minLon = -180.0;
            maxLon = 180.0;
        }

        final Envelope envelope;
        // More than 16 samples switch to the plain lon/lat box; 16 or fewer go through a convex
        // hull so the envelope follows their outline.
        if (clipEnvelope.size() > 16) {
            envelope = new Envelope(minLon, maxLon, minLat, maxLat);
        } else {
            final MapPos[] hullPoly = GeometryUtils.convexHull(clipEnvelope.toArray(new MapPos[clipEnvelope.size()]));
            envelope = new Envelope(hullPoly);
        }
        return envelope;
    }

    /**
     * On the globe ground and map points are the same, so the input object itself is returned.
     */
    public Point3D toMapPoint(final Point3D groundPoint) {
        return groundPoint;
    }

    public com.renvinor.projection3.Projection getProjection() {
        return projection;
    }

    /**
     * Solves a t^2 + b t + c = 0 for scaleSq |rayPos + t rayDir|^2 = 1. Roots come back in
     * ascending order and a tangent ray gives one root. A miss gives none, or with alwaysTwoHits
     * the single value -b / 2a, the ray parameter closest to the centre.
     */
    public double[] solveRayIntersections(final Point3D rayPos, final Vector3D rayDir, final boolean alwaysTwoHits) {
        // Ray intersections with the sphere, in units of the sphere radius
        final double c1 = rayPos.x * rayPos.x + rayPos.y * rayPos.y + rayPos.z * rayPos.z;
        final double c2 = rayPos.x * rayDir.x + rayPos.y * rayDir.y + rayPos.z * rayDir.z;
        final double c3 = rayDir.x * rayDir.x + rayDir.y * rayDir.y + rayDir.z * rayDir.z;
        final double scaleSq = 4.000000016384e-12;
        final double ra = c3 * scaleSq;
        final double rb = c2 * 2.0 * scaleSq;
        final double rc = scaleSq * c1 - 1.0;
        final double d = rb * rb - rc * (4.0 * ra);
        double[] t;
        if (d < 0) {
            t = alwaysTwoHits ? new double[] { -0.5 * rb / ra } : new double[] {};
        } else if (d == 0) {
            t = new double[] { -0.5 * rb / ra };
        } else {
            final double sqrtD = Math.sqrt(d);
            final double t1 = -0.5 * (rb - sqrtD) / ra;
            final double t2 = -0.5 * (rb + sqrtD) / ra;
            t = t1 < t2 ? new double[] { t1, t2 } : new double[] { t2, t1 };
        }
        return t;
    }

    /**
     * Projects a point radially onto the sphere of radius 500000, so (0, 0, 1000000) becomes (0,
     * 0, 500000). A zero vector makes the scale infinite and the result NaN.
     */
    public Point3D toGroundPoint(final Point3D mapPos) {
        final double scale = 500000.0 / Math.sqrt(mapPos.x * mapPos.x + mapPos.y * mapPos.y + mapPos.z * mapPos.z);
        return new Point3D(mapPos.x * scale, mapPos.y * scale, mapPos.z * scale);
    }

    /**
     * Builds a 65 by 65 vertex grid over latitudes -90 to 90 and longitudes -180 to 180, one row
     * per latitude, then two triangles per cell, 2 * 64 * 64 = 8192 in all. The first and last
     * columns share positions but get u = 0 and u = 2, so the texture does not wrap back across
     * the seam. All vertices of the first and last rows lie on a pole.
     */
    public MeshData buildMesh() {
        final int verticesPerAxis = 64;

        final MeshBuilder meshBuilder = MeshData.create((verticesPerAxis + 1) * (verticesPerAxis + 1),
                (verticesPerAxis + 1) * (verticesPerAxis + 1),
                (verticesPerAxis + 1) * (verticesPerAxis + 1), 2 * verticesPerAxis * verticesPerAxis);
        final MutablePoint3D point3D = new MutablePoint3D();
        final MutableVector3D point3DNormal = new MutableVector3D();
        for (int y = 0; y <= verticesPerAxis; y++) {
            // v runs from 1 on the southern row to 0 on the northern row.
            final float ty = 1.0f - 1.0f * y / verticesPerAxis;
            final double posLatitude = 180.0 * y / verticesPerAxis - 90.0;
            for (int x = 0; x <= verticesPerAxis; x++) {
                final double posLongitude = 360.0 * x / verticesPerAxis - 180.0;

                this.projection.toCartesian(posLongitude, posLatitude, 0.0, point3D);
                // The normal is the projection's unit vector taken at the vertex position.
                this.projection.toUnitVector(point3D.x, point3D.y, point3D.z, point3DNormal);

                meshBuilder.addVertex(point3D.x, point3D.y, point3D.z);
                meshBuilder.addNormal(point3DNormal.x, point3DNormal.y, point3DNormal.z);
                meshBuilder.addTexCoord(2.0f * x / verticesPerAxis, ty);
            }
        }
        for (int y = 0; y < verticesPerAxis; y++) {
            for (int x = 0; x < verticesPerAxis; x++) {
                // With a row stride of 65, the cell at x = 0, y = 0 uses vertices 0, 1, 65 and 66.
                final int index = x + y * (verticesPerAxis + 1);
                meshBuilder.addIndices(index, index + 1, index + (verticesPerAxis + 1)); // BL, BR, TL
                meshBuilder.addIndices(index + 1, index + (verticesPerAxis + 1) + 1, index + (verticesPerAxis + 1)); // BR, TR, TL
            }
        }
        return meshBuilder.build();
    }
    
    public float getScaleFactor() {
        return 1.0f;
    }
    
    /**
     * Always false, so the globe supplies no horizontal wrapping; wrapPoint ignores its argument
     * and returns the origin.
     */
    public boolean isWrapping() {
        return false;
    }
    
    public Point3D wrapPoint(final Point3D mapPos) {
        return new Point3D(0, 0, 0);
    }

    /**
     * Returns 36 points, one every 10 degrees, on a circle around the axis through rayPos. The
     * coordinate axis with the longest cross product against that direction is the one least
     * parallel to it, which keeps dm away from a near-zero vector before it is normalised. dn is
     * perpendicular to both, so dm and dn span the circle's plane.
     */
    public Point3D[] getBoundaryPoints(final Point3D rayPos) {
        Vector3D uv = new Vector3D(rayPos.x, rayPos.y, rayPos.z);

        Vector3D dx = Vector3D.cross(uv, new Vector3D(1, 0, 0));
        Vector3D dy = Vector3D.cross(uv, new Vector3D(0, 1, 0));
        Vector3D dz = Vector3D.cross(uv, new Vector3D(0, 0, 1));

        Vector3D dm = dx;
        if (dy.length() > dm.length()) {
            dm = dy;
        }
        if (dz.length() > dm.length()) {
            dm = dz;
        }
        dm = dm.normalize();
        Vector3D dn = Vector3D.cross(uv, dm).normalize();

        // Circle of the sphere visible from the ray position
        final double boundaryRadius = 2.49999998976E11;
        // The centre lies on the line through rayPos at distance boundaryRadius / |rayPos| from
        // the origin. The circle radius is sqrt(boundaryRadius - |centre|^2), and it is clamped to
        // 0 when that difference is negative.
        final double posLen = boundaryRadius / Vector3D.dot(uv, uv);
        final Vector3D boundaryCenter = new Vector3D(posLen * uv.x, posLen * uv.y, posLen * uv.z);
        final double h = Vector3D.dot(boundaryCenter, boundaryCenter);
        final double boundaryHeight = Math.sqrt(Math.max(0.0, boundaryRadius - h));

        final Point3D[] borderPoints = new Point3D[360 / 10];
        for (int i = 0; i < borderPoints.length; i++) {
            // The angles are negated, so successive points go round from dm the opposite way to
            // dn.
            final float rAngle = -(float) i * 10.0f * 0.017453292f;
            final double rAngleCos = Math.cos(rAngle) * boundaryHeight;
            final double rAngleSin = Math.sin(rAngle) * boundaryHeight;
            final double bx = dm.x * rAngleCos + dn.x * rAngleSin + boundaryCenter.x;
            final double by = dm.y * rAngleCos + dn.y * rAngleSin + boundaryCenter.y;
            final double bz = rAngleCos * dm.z + rAngleSin * dn.z + boundaryCenter.z;
            borderPoints[i] = new Point3D(bx, by, bz);
        }

        return borderPoints;
    }
}
