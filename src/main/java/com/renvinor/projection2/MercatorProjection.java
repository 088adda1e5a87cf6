/*
 * Treats the map as the plane z = 0, with a ScreenProjection over the given tile system converting
 * between scene points and geographic positions. Camera code gets height-based distance limits and
 * ray/plane hits. Coverage builds an envelope from ray points clamped to an aspect-scaled extent
 * taken from the projection target's bounds. toMapPoint clamps points into the tile bounds and,
 * when clipping is set, wraps them. The projection field is shared with MercatorPointConverter,
 * which coverage passes along when subdividing its hull, and the MapSettings clipping flag drives
 * both toMapPoint's wrapping and isWrapping.
 */
package com.renvinor.projection2;

import com.renvinor.geometry.Bounds;
import com.renvinor.geometry.Envelope;
import com.renvinor.geometry.MapPos;
import com.renvinor.geometry.MapSettings;
import com.renvinor.geometry.Point3D;
import com.renvinor.geometry.Vector3D;
import com.renvinor.math.GeometryUtils;
import com.renvinor.math.MathUtils;
import com.renvinor.math.MeshBuilder;
import com.renvinor.math.MeshData;
import com.renvinor.math.PointTransform;
import com.renvinor.math.RenderConstants;
import com.renvinor.projection3.ScreenProjection;

import java.util.ArrayList;

public class MercatorProjection implements Projection {
    private final PointTransform pointConverter;
    private final MapSettings options;
    final private com.renvinor.projection.Projection tileSystem;
    final com.renvinor.projection3.ScreenProjection projection;

    public MercatorProjection(final com.renvinor.projection.Projection tileSystem, final MapSettings options) {
        // The converter only stores this reference here; it reads projection later, inside
        // transform.
        this.pointConverter = new MercatorPointConverter(this);
        this.projection = new ScreenProjection(tileSystem, 6378137.0, 500000.0);
        this.tileSystem = tileSystem;
        this.options = options;
    }

    public float getPixelSize(final float screenDPI, final float mapDPI, final int tileSize) {
        return 500000.0f * mapDPI / (tileSize * RenderConstants.TILE_SIZE);
    }
    
    /**
     * Uses the same scheme as the globe, but with the camera's z as the height and without
     * halving; at fov = 35 the result is the distance times a fixed cosine, capped at 5000.
     */
    public float getDistanceLimit(final Point3D cameraPos, final Point3D targetPos, final float fov) {
        final double maxHeight = cameraPos.z;
        final double maxDistance = 0.9 * maxHeight;
        final double distance = Math.min(maxDistance, Math.max(maxHeight - 600.2401123046875, 0.25));
        final float fovLimit = 90.0f;
        if (Math.abs(fov - 35.0f) < fovLimit) {
            final double fovScale = Math.cos((fov - 35.0f) * 0.017453292f);
            return (float) Math.min(distance * Math.cos(0.6108652353286743) / fovScale, 5000.0);
        }
        return (float) Math.min(distance, 5000.0);
    }

    /**
     * Height is the camera's z, and targetPos is unused. Below 55 degrees of fov the result is
     * capped, and there is no lower floor, so a camera at z = 0 gives 0.
     */
    public float getScaledDistance(final Point3D cameraPos, final Point3D targetPos, final float fov, final double distanceScale) {
        final double height = cameraPos.z;
        final double distance = height * distanceScale;
        final float fovLimit = 90.0f;
        if (fov + 35.0f < fovLimit) {
            final double fovScale = Math.cos((fov + 35.0f) * 0.017453292f);
            return (float) (Math.min(distance, height * Math.cos(0.6108652353286743) / fovScale * 1.1));
        }
        return (float) distance;
    }
    
    /**
     * Extra splitting happens only when equals finds the target different from the tile system;
     * then scaleDenom 4 gives 4, while the same tile system always gives 1.
     */
    public int getSplitCount(final com.renvinor.projection.Projection targetProjection, final int scaleDenom, final int tileSize) {
        int auxSplitCount = 1;
        if (!targetProjection.equals(tileSystem) && scaleDenom < 6) {
            auxSplitCount <<= 6 - scaleDenom;
        }
        return auxSplitCount;
    }
    
    /**
     * Uses the x and y of every ray position, clamped to a 500000 extent stretched by the bounds'
     * aspect; bounds twice as wide as tall give limitX = 1000000 and limitY = 500000.
     */
    public Envelope getCoverage(final Point3D[] rayPositions) {
        final ArrayList<MapPos> clipEnvelope = new ArrayList<MapPos>(rayPositions.length + 4);
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        for (int i = 0; i < rayPositions.length; i++) {
            final Point3D p = rayPositions[i];
            clipEnvelope.add(new MapPos(p.x, p.y));
            minX = Math.min(minX, p.x);
            maxX = Math.max(maxX, p.x);
            minY = Math.min(minY, p.y);
            maxY = Math.max(maxY, p.y);
        }
        final Bounds bounds = projection.getTarget().getBounds();
        final double limitX = 500000.0 * bounds.getWidth() / Math.min(bounds.getWidth(), bounds.getHeight());
        final double limitY = 500000.0 * bounds.getHeight() / Math.min(bounds.getWidth(), bounds.getHeight());
        minX = Math.max(minX, -limitX);
        minY = Math.max(minY, -limitY);
        maxX = Math.min(maxX, limitX);
        maxY = Math.min(maxY, limitY);
        // Near the map edges, use the clamped bounding rectangle instead of the ray points
        if (minX < -0.95 * limitX || maxX > 0.95 * limitX || minY < -0.95 * limitY || maxY > 0.95 * limitY) {
            // Once any side is within 5 percent of its limit, the raw points are replaced by the
            // clamped rectangle, so the hull cannot reach past the extent.
            clipEnvelope.clear();
            clipEnvelope.add(new MapPos(minX, minY));
            clipEnvelope.add(new MapPos(maxX, minY));
            clipEnvelope.add(new MapPos(maxX, maxY));
            clipEnvelope.add(new MapPos(minX, maxY));
        }
        // The hull and the converter go to GeometryUtils.subdivide, and the polygon it returns
        // becomes the envelope.
        final MapPos[] clipPoly = GeometryUtils.subdivide(GeometryUtils.convexHull(clipEnvelope.toArray(new MapPos[clipEnvelope.size()])), pointConverter, 50000.0, 1e-07);
        return new Envelope(clipPoly);
    }

    /**
     * Converts a ground point to geographic, projects it with the tile system and clamps it into
     * the tile bounds, then unprojects it and converts it back.
     */
    public Point3D toMapPoint(final Point3D groundPoint) {
        final MapPos pos = projection.toGeo(groundPoint);
        final MapPos projected = tileSystem.projectPoint(pos);
        final Bounds bounds = tileSystem.getBounds();
        double x = MathUtils.clamp(projected.x, bounds.left, bounds.right);
        final double y = MathUtils.clamp(projected.y, bounds.bottom, bounds.top);
        if (options.isClipping()) {
            // Wrap x back into the horizontal bounds
            final double w = bounds.getWidth();
            // With left = -180 and width 360, projected x = 200 gives xNorm about 1.056 and xWrap
            // 1, so x becomes -160. The unclamped x is the one wrapped and it replaces the clamped
            // value. Inside the bounds xWrap is 0 and the clamp stands, but x exactly at the right
            // edge wraps to left.
            final double xNorm = (projected.x - bounds.left) / w;
            final double xWrap = Math.floor(xNorm);
            if (xWrap != 0) {
                x = (xNorm - xWrap) * w + bounds.left;
            }
        }
        final MapPos mapPos = tileSystem.unprojectCoords(x, y);
        return projection.toPoint(mapPos);
    }

    public com.renvinor.projection3.Projection getProjection() {
        return projection;
    }

    /**
     * The ground is the plane z = 0, so the single hit is t = -z / dz; a ray from z = 100 with dz
     * = -2 hits at t = 50, and t is negative when the ray points away. A ray parallel to the plane
     * has no hit, or the value 0 when alwaysTwoHits is set.
     */
    public double[] solveRayIntersections(final Point3D rayPos, final Vector3D rayDir, final boolean alwaysTwoHits) {
        final double ra = rayDir.z;
        double[] t;
        if (ra == 0.0) {
            t = alwaysTwoHits ? new double[] { 0.0 } : new double[] {};
        } else {
            final double rb = rayPos.z;
            t = new double[] { -rb / ra };
        }
        return t;
    }

    /**
     * Drops z, projecting straight down onto the plane.
     */
    public Point3D toGroundPoint(final Point3D mapPos) {
        return new Point3D(mapPos.x, mapPos.y, 0);
    }

    /**
     * Builds one square of side 32000000 centred on the origin, with texture coordinates from 0 to
     * 32 so the texture repeats 32 times each way. Both triangles wind counterclockwise seen from
     * +z, matching the +z normals.
     */
    public MeshData buildMesh() {
        final MeshBuilder meshBuilder = MeshData.create(4, 4, 4, 2);
        final float halfSize = 500000.0f * 32.0f;
        meshBuilder.addVertex(-halfSize, -halfSize, 0);
        meshBuilder.addVertex(halfSize, -halfSize, 0);
        meshBuilder.addVertex(halfSize, halfSize, 0);
        meshBuilder.addVertex(-halfSize, halfSize, 0);
        // u grows with x and v runs opposite to y, as on the tiles and the globe.
        meshBuilder.addTexCoord(0, 32.0f);
        meshBuilder.addTexCoord(32.0f, 32.0f);
        meshBuilder.addTexCoord(32.0f, 0);
        meshBuilder.addTexCoord(0, 0);
        meshBuilder.addNormal(0, 0, 1);
        meshBuilder.addNormal(0, 0, 1);
        meshBuilder.addNormal(0, 0, 1);
        meshBuilder.addNormal(0, 0, 1);
        meshBuilder.addIndices(0, 1, 2);
        meshBuilder.addIndices(0, 2, 3);
        return meshBuilder.build();
    }
    
    public float getScaleFactor() {
        return 1.0f;
    }
    
    /**
     * Follows the same clipping flag that makes toMapPoint wrap x.
     */
    public boolean isWrapping() {
        return options.isClipping();
    }
    
    public Point3D wrapPoint(final Point3D mapPos) {
        return mapPos;
    }

    /**
     * The plane has no boundary ring, so callers get an empty array.
     */
    public Point3D[] getBoundaryPoints(final Point3D rayPos) {
        return new Point3D[] { };
    }
}
