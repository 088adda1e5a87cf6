/*
 * Chooses which quadtree tiles of a map view to draw for a camera state and builds a grid mesh for
 * each chosen tile. update applies the view state (matrices, eye, target, frustums and a level
 * cap), then walks the quadtree from root tiles. Tiles inside the real frustum go to the visible
 * list and tiles only inside the widened frustum go to the fallback list. It then sets per-tile
 * grid split counts, evens those counts out across overlapping visible tiles, and pushes halved
 * counts to children and copied counts to ancestors. buildTileMesh later turns one node's bounds
 * and counts into vertex, normal, texture-coordinate and index data.
 */
package com.renvinor.renderer;

import com.renvinor.geometry.Bounds;
import com.renvinor.geometry.MapPos;
import com.renvinor.geometry.MutableMapPos;
import com.renvinor.geometry.MutablePoint3D;
import com.renvinor.geometry.MutableVector3D;
import com.renvinor.geometry.Point3D;
import com.renvinor.geometry.MapSettings;
import com.renvinor.geometry.Vector3D;
import com.renvinor.geometry.ViewState;
import com.renvinor.math.LongKeyHashMap;
import com.renvinor.math.MathUtils;
import com.renvinor.math.Frustum;
import com.renvinor.math.MeshBuilder;
import com.renvinor.math.MeshData;
import com.renvinor.math.RenderConstants;
import com.renvinor.projection.Projection;
import com.renvinor.projection3.CoordinateTransform;
import com.renvinor.renderer.scene.NodeKey;
import com.renvinor.renderer.scene.QuadNode;
import com.renvinor.renderer.scene.VertexData;
import com.renvinor.renderer.scene.ViewFrustumBox;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TileMeshBuilder {
    /**
     * Bounds caches keyed by node key, one per world copy (center, left, right), because the
     * wrapped copies reuse the same node keys.
     */
    private LongKeyHashMap centerCache = new LongKeyHashMap();
    private LongKeyHashMap leftCache = new LongKeyHashMap();
    private LongKeyHashMap rightCache = new LongKeyHashMap();
    /**
     * Scratch points shared by traverseTile calls; recursion overwrites them, so a node reads them
     * only before it recurses or when it does not recurse.
     */
    private MutableMapPos scratchScreenPoint = new MutableMapPos();
    private MutablePoint3D scratchWorldPoint = new MutablePoint3D();
    private MutableMapPos centerWorldPoint = new MutableMapPos();
    private MutableMapPos centerScreenPoint = new MutableMapPos();
    private double[] matrix;

    private Frustum frustum;
    private Frustum scaledFrustum;


    private Point3D eye;

    private Point3D center;

    private int screenMaxLevel;

    private final Projection referenceView;
    private final Projection view;
    private final int minLevel;
    private final int maxLevel;
    private final com.renvinor.projection2.Projection controller;
    private final com.renvinor.projection3.Projection projection;
    private final boolean useScaledFrustum;
    private final MapSettings renderParams;
    /**
     * Base-2 log of how much smaller view's unprojected extent is than referenceView's; added to
     * the camera zoom when choosing tile levels.
     */
    private final float zoomOffset;

    public TileMeshBuilder(Projection referenceView, 
                       Projection view,
                       int minLevel,
                       int maxLevel,
                       com.renvinor.projection2.Projection controller,
                       boolean useScaledFrustum,
                       MapSettings renderParams) {
        this.referenceView = referenceView;
        this.view = view;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.controller = controller;
        this.projection = controller.getProjection();
        this.useScaledFrustum = useScaledFrustum;
        this.renderParams = renderParams;
        if (view.equals(referenceView)) { // both views are the same
            zoomOffset = 0;
        } else {
            MapPos p1 = view.unprojectPoint(new MapPos(view.getBounds().left, view
                    .getBounds().top));
            MapPos p2 = view.unprojectPoint(new MapPos(view.getBounds().right,
                    view.getBounds().bottom));

            MapPos p3 = referenceView.unprojectPoint(new MapPos(referenceView
                    .getBounds().left, referenceView.getBounds().top));
            MapPos p4 = referenceView.unprojectPoint(new MapPos(referenceView
                    .getBounds().right, referenceView.getBounds().bottom));

            // Ratio of the two views' unprojected spans per axis; for example, if view covers half
            // of referenceView's width and height, the smaller ratio is 0.5 and zoomOffset =
            // log2(0.5) = -1.
            double dx = Math.abs((p1.x - p2.x) / (p3.x - p4.x));
            double dy = Math.abs((p1.y - p2.y) / (p3.y - p4.y));

            zoomOffset = (float) (Math.log(Math.min(dx, dy)) / Math.log(2));
        }
    }

    private ViewFrustumBox computeBounds(QuadNode node) {
        // Samples a (sizeX+1) by (sizeY+1) grid over the node, with the split counts chosen by the
        // controller for this level. For each sample it grows an axis-aligned world box and tracks
        // the smallest cosine between the center normal and the sample normal. The angle from that
        // cosine bounds how far the tile's surface turns away from its center direction.
        int sizeX = controller.getSplitCount(view, node.level, 0);
        int sizeY = controller.getSplitCount(view, node.level, 1);
        CoordinateTransform transf = projection.getTransform(view);
        MutablePoint3D centerPointWorld = new MutablePoint3D();
        MutableVector3D centerNormalWorld = new MutableVector3D();
        transf.toCartesian(node.centerX, node.centerY, 0, centerPointWorld);
        projection.toUnitVector(centerPointWorld.x, centerPointWorld.y, centerPointWorld.z,
                centerNormalWorld);
        MutablePoint3D pointWorld = new MutablePoint3D();
        MutableVector3D normalWorld = new MutableVector3D();
        double minCosine = 1.0;
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        double maxZ = -Double.MAX_VALUE;
        for (int y = 0; y <= sizeY; y++) {
            double pointY = node.minY
                    + (double) y / sizeY * (node.maxY - node.minY);
            for (int x = 0; x <= sizeX; x++) {
                double pointX = node.minX
                        + (double) x / sizeX * (node.maxX - node.minX);
                transf.toCartesian(pointX, pointY, 0, pointWorld);
                projection.toUnitVector(pointWorld.x, pointWorld.y, pointWorld.z, normalWorld);
                double cosine = centerNormalWorld.x * normalWorld.x
                        + centerNormalWorld.y * normalWorld.y + centerNormalWorld.z
                        * normalWorld.z;
                minCosine = Math.min(minCosine, cosine);
                minX = Math.min(pointWorld.x, minX);
                minY = Math.min(pointWorld.y, minY);
                minZ = Math.min(pointWorld.z, minZ);
                maxX = Math.max(pointWorld.x, maxX);
                maxY = Math.max(pointWorld.y, maxY);
                maxZ = Math.max(pointWorld.z, maxZ);
            }
        }
        // Near-flat tiles (cosine above 0.9999) get angle 0. Otherwise, for example, minCosine 0.5
        // gives acos = 1.047 rad, widened by 10% to 1.152 and capped at pi.
        float viewAngle = minCosine > 0.9999 ? 0 : (float) Math.acos(MathUtils.clamp(minCosine, -1.0, 1.0));
        // also extend the angle a bit
        viewAngle = Math.min(1.1f*viewAngle, (float)Math.PI);

        return new ViewFrustumBox(minX, minY, minZ, maxX, maxY,
                maxZ, new Point3D(centerPointWorld),new Vector3D(centerNormalWorld), viewAngle);
    }

    private ViewFrustumBox cachedBounds(LongKeyHashMap cache, QuadNode node) {
        ViewFrustumBox bounds = null;
        // Only levels 0 to 4 are cached, so the caches stay small. Deeper nodes are recomputed on
        // every visit.
        if (node.level < 5) {
            bounds = (ViewFrustumBox) cache.get(node.key);
            if (bounds == null) {
                bounds = computeBounds(node);
                cache.put(node.key, bounds);
            }
        } else {
            bounds = computeBounds(node);
        }
        return bounds;
    }

    private List createRootTiles(LongKeyHashMap cache, MapPos center) {
        List list = new ArrayList();

        Bounds bounds = view.getBounds();
        // Root grid follows the view's aspect ratio: a view twice as wide as tall gives 2 columns
        // and 1 row, and a square view gives 1 by 1.
        int columnCount = Math.max(1, (int) Math.round(bounds.getWidth()
                / bounds.getHeight()));
        int rowCount = Math.max(1, (int) Math.round(bounds.getHeight()
                / bounds.getWidth()));
        for (int y = 0; y < rowCount; y++) {
            for (int x = 0; x < columnCount; x++) {
                Bounds extent = getTileExtent(x, y, 0);
                // Root keys are y*columnCount + x + columnCount*rowCount - 1. For 2 columns and 1
                // row that gives keys 1 and 2, and a single root gets key 0.
                QuadNode node = new QuadNode(this, center, extent, x, y, y
                        * columnCount + x + columnCount * rowCount - 1);
                node.bounds = cachedBounds(cache, node);
                list.add(node);
            }
        }

        return list;
    }

    private void applyState(ViewState state) {
        matrix = state.viewProjectionData;
        eye = state.eye;
        center = state.target;
        // Adding 0.001 before truncation keeps a float sum such as 2.9995 at level 3 instead of 2.
        screenMaxLevel = (int) (state.zoom + zoomOffset + renderParams.getZoom() + 0.001f);

        // The camera target is converted to map coordinates and then to view coordinates;
        // traverseTile clamps this screen-space center into each tile.
        projection.toLatLon(center.x, center.y, center.z, centerWorldPoint);
        view.projectInto(centerWorldPoint.x, centerWorldPoint.y, 0, centerScreenPoint);
        frustum = new Frustum(state.projectionData, state.modelViewData);

        if (!useScaledFrustum) {
            scaledFrustum = frustum;
        } else {
            // Widen the projection so that more tiles around the view are included
            float[] scaledProjMatrix = state.projectionData.clone();
            // Scale is at least 1, so the scaled frustum is never narrower than the real one.
            // Projection entries 0 and 5 (x and y scale) and 8 and 9 are divided by it together,
            // which widens the field of view.
            float scale = Math.max(1,renderParams.getFovTangent()/RenderConstants.FOV_SCALE);
            scaledProjMatrix[0] /= scale;
            scaledProjMatrix[5] /= scale;
            scaledProjMatrix[8] /= scale;
            scaledProjMatrix[9] /= scale;
            scaledFrustum = new Frustum(scaledProjMatrix, state.modelViewData);
        }
    }

    /**
     * Recursively decides whether to split a node or keep it. A kept node goes into visibleTiles
     * if it is in the real frustum, or into fallbackVisibleTiles if it is only in the scaled one.
     */
    private void traverseTile(LongKeyHashMap cache, QuadNode node, List visibleTiles, List fallbackVisibleTiles) {
        // Stop subdivision at the maximum level
        if (node.level > 24) {
            return;
        }

        // First, check if the node bounds intersect the scaled view frustum at all
        if (!node.bounds.isVisible(scaledFrustum, eye)) {
            return;
        }

        // Compute screen position
        double centerX = MathUtils.clamp(centerScreenPoint.x, node.minX, node.maxX);
        double centerY = MathUtils.clamp(centerScreenPoint.y, node.minY, node.maxY);

        view.unprojectInto(centerX, centerY, 0, scratchScreenPoint);
        projection
                .toCartesian(scratchScreenPoint.x, scratchScreenPoint.y, 0, scratchWorldPoint);
        boolean visible = node.bounds.isVisible(frustum, eye);

        double screenSize;
        boolean subdivide;
        if (visible) {
            // Estimate the screen size from the projected depth of the point
            screenSize = (scratchWorldPoint.x * matrix[3] + scratchWorldPoint.y * matrix[7]
                    + scratchWorldPoint.z * matrix[11] + matrix[15])
                    * Math.pow(2.0, node.level - zoomOffset - renderParams.getZoom());
        } else {
            // Estimate the screen size from the distance to the eye
            double dx = scratchWorldPoint.x - eye.x, dy = scratchWorldPoint.y - eye.y, dz = scratchWorldPoint.z - eye.z;
            
            // Off-screen tiles use straight-line eye distance doubled, so they reach the split
            // threshold sooner and stay coarser.
            screenSize = Math.sqrt(dx * dx + dy * dy + dz * dz) * Math.pow(2.0, node.level - zoomOffset - renderParams.getZoom()) * 2;
        }
        // A node splits while its estimate is under 1e6 * scaleFactor * sqrt(2). minLevel forces a
        // split, and maxLevel or screenMaxLevel stops it, with minLevel checked first.
        subdivide = screenSize < 1.0E6F * controller.getScaleFactor() * Math.sqrt(2.0);
        if (minLevel > node.level) {
            subdivide = true;
        } else if (maxLevel <= node.level || screenMaxLevel <= node.level) {
            subdivide = false;
        }
        // All four children are built even when the node is kept, because halveChildCounts writes
        // split counts into child0 to child3 of every listed tile.
        node.child0 = new QuadNode(this, node, 0);
        node.child0.bounds = cachedBounds(cache, node.child0);
        node.child1 = new QuadNode(this, node, 1);
        node.child1.bounds = cachedBounds(cache, node.child1);
        node.child2 = new QuadNode(this, node, 2);
        node.child2.bounds = cachedBounds(cache, node.child2);
        node.child3 = new QuadNode(this, node, 3);
        node.child3.bounds = cachedBounds(cache, node.child3);
        if (subdivide) {
            traverseTile(cache, node.child0, visibleTiles, fallbackVisibleTiles);
            traverseTile(cache, node.child1, visibleTiles, fallbackVisibleTiles);
            traverseTile(cache, node.child2, visibleTiles, fallbackVisibleTiles);
            traverseTile(cache, node.child3, visibleTiles, fallbackVisibleTiles);
        } else if (!visibleTiles.contains(node)) {
            // height is the planar distance in map coordinates between the clamped point and the
            // view center. The scratch values still belong to this node here, since no recursive
            // call ran.
            double dx = scratchScreenPoint.x - centerWorldPoint.x;
            double dy = scratchScreenPoint.y - centerWorldPoint.y;
            node.height = (float) Math.sqrt(dx * dx + dy * dy);
            if (visible) {
                visibleTiles.add(node);
            } else {
                fallbackVisibleTiles.add(node);
            }
        }
    }

    private void updateTileLevels(List tiles) {
        for (Iterator iterator = tiles.iterator(); iterator.hasNext(); ) {
            QuadNode node = (QuadNode) iterator.next();
            // sizeY receives the axis-0 (x-direction) split count and sizeX the axis-1 count;
            // buildTileMesh relies on this, stepping x columns by sizeY and y rows by sizeX.
            node.sizeY = controller.getSplitCount(view, node.level, 0);
            node.sizeX = controller.getSplitCount(view, node.level, 1);
        }
    }

    private void traverseRoots(List visibleTiles, List fallbackVisibleTiles) {
        // Compute root level tiles
        for (Iterator iterator = createRootTiles(centerCache, new MapPos(0, 0))
                .iterator(); iterator.hasNext();) {
            QuadNode node = (QuadNode) iterator.next();
            traverseTile(centerCache, node, visibleTiles, fallbackVisibleTiles);
        }

        // Wrap world
        if (controller.isWrapping() && view == referenceView) {
            for (Iterator iterator = createRootTiles(leftCache,
                    new MapPos(-view.getBounds().getWidth(), 0)).iterator(); iterator
                    .hasNext();) {
                QuadNode node = (QuadNode) iterator.next();
                traverseTile(leftCache, node, visibleTiles, fallbackVisibleTiles);
            }
            for (Iterator iterator = createRootTiles(rightCache,
                    new MapPos(view.getBounds().getWidth(), 0)).iterator(); iterator
                    .hasNext();) {
                QuadNode node = (QuadNode) iterator.next();
                traverseTile(rightCache, node, visibleTiles, fallbackVisibleTiles);
            }
        }
    }

    /**
     * Raises each tile's counts so that a tile spanning another's range along an axis has at least
     * as many segments as that tile scaled by the size ratio. For example, a tile twice as wide as
     * one with sizeY 8 gets sizeY of at least 16. Comparing a tile with itself gives ratio 1 and
     * leaves it unchanged. The pairwise loops are quadratic in the list size.
     */
    private void unifyTileCounts(List tiles) {
        // Unify tile split counts
        for (Iterator iterator1 = tiles.iterator(); iterator1.hasNext(); ) {
            QuadNode node1 = (QuadNode) iterator1.next();
    
            for (Iterator iterator2 = tiles.iterator(); iterator2.hasNext(); ) {
                QuadNode node2 = (QuadNode) iterator2.next();
                if (node1.minX <= node2.minX && node1.maxX >= node2.maxX) {
                    int size = (int) Math
                            .round((node1.maxX - node1.minX)
                                    / (node2.maxX - node2.minX));
                    node1.sizeY = Math.max(node1.sizeY, size * node2.sizeY);
                }
                if (node1.minY <= node2.minY && node1.maxY >= node2.maxY) {
                    int size = (int) Math
                            .round((node1.maxY - node1.minY)
                                    / (node2.maxY - node2.minY));
                    node1.sizeX = Math.max(node1.sizeX, size * node2.sizeX);
                }
            }
        }
        for (Iterator iterator = tiles.iterator(); iterator.hasNext();) {
            QuadNode node = (QuadNode) iterator.next();
            // Capped at 128 per axis, so a visible tile mesh has at most 129*129 = 16641 vertices,
            // which fits the signed 16-bit indices used by buildTileMesh.
            node.sizeY = Math.min(node.sizeY, 128);
            node.sizeX = Math.min(node.sizeX, 128);
        }
    
    }
    /**
     * Children get half the node's counts, floored at 1 (16 becomes 8, and 1 becomes 1). Every
     * ancestor up to the root is then set to this node's counts, so when tiles share ancestors,
     * the tile processed last decides their values.
     */
    private void halveChildCounts(List tiles) {
        for (Iterator iterator = tiles.iterator(); iterator.hasNext();) {
            QuadNode node = (QuadNode) iterator.next();
            int size_y = Math.max(1, node.sizeY >> 1);
            int size_x = Math.max(1, node.sizeX >> 1);
            node.child3.sizeY = size_y;
            node.child3.sizeX = size_x;
            node.child2.sizeY = size_y;
            node.child2.sizeX = size_x;
            node.child0.sizeY = size_y;
            node.child0.sizeX = size_x;
            node.child1.sizeY = size_y;
            node.child1.sizeX = size_x;
            // Propagate the counts up through all ancestors
            for (QuadNode n = node; n.parent != null; n = n.parent) {
                n.parent.sizeY = n.sizeY;
                n.parent.sizeX = n.sizeX;
            }
        }
    }

    public Bounds getTileExtent(int x, int y, int level) {
        Bounds extent = view.getBounds();
        // Grid width and height at a level are the root column and row counts times 2^level,
        // matching createRootTiles.
        int width = Math.max(1, (int) Math.round(extent.getWidth()
                / extent.getHeight()))
                * (1 << level);
        int height = Math.max(1, (int) Math.round(extent.getHeight()
                / extent.getWidth()))
                * (1 << level);
        double minX = extent.left
                + (double) (x + 0) / width * extent.getWidth();
        // Rows are counted from the top: with height 1, y = 0 gives minY = top and maxY = bottom.
        // minY is the upper edge, not the smaller value.
        double minY = extent.bottom
                + (1.0 - (double) (y + 0) / height) * extent.getHeight();
        double maxX = extent.left
                + (double) (x + 1) / width * extent.getWidth();
        double maxY = extent.bottom
                + (1.0 - (double) (y + 1) / height) * extent.getHeight();
        return new Bounds(minX, minY, maxX, maxY);
    }

    public Projection getView() {
        // Returns referenceView, not the view used for the geometry.
        return referenceView;
    }

    public VertexData buildTileMesh(NodeKey node) {
        QuadNode quadNode = node.node;
        // A grid of (sizeY+1) by (sizeX+1) vertices with two triangles per cell; for example, 4 by
        // 2 cells gives 15 vertices and 16 triangles.
        int vertexCount = (quadNode.sizeY + 1) * (quadNode.sizeX + 1);
        MeshBuilder builder = MeshData.create(vertexCount, vertexCount,
                vertexCount, 2 * quadNode.sizeY * quadNode.sizeX);
        CoordinateTransform transf = projection.getTransform(view);
        MutablePoint3D pointWorld = new MutablePoint3D();
        MutableVector3D normalWorld = new MutableVector3D();
        for (int y = 0; y <= quadNode.sizeX; y++) {
            float offsetY = (float) y / quadNode.sizeX;
            // The texture v coordinate runs opposite to the mesh row index, and the node's offset
            // and scale pick its sub-rectangle of the texture.
            float textureOffsetY = node.offsetY + node.scale * (1.0f-offsetY);
            double pointY = (1.0f - offsetY) * quadNode.minY
                    + (offsetY) * quadNode.maxY;
            for (int x = 0; x <= quadNode.sizeY; x++) {
                float offsetX = (float) x / quadNode.sizeY;
                float textureOffsetX = node.offsetX + node.scale * offsetX;

                double pointX = (1.0f - offsetX) * quadNode.minX
                        + (offsetX) * quadNode.maxX;

                transf.toCartesian(pointX, pointY, 0, pointWorld);
                projection.toUnitVector(pointWorld.x, pointWorld.y, pointWorld.z, normalWorld);
        
                builder.addVertex(pointWorld.x, pointWorld.y, pointWorld.z);
                builder.addNormal(normalWorld.x, normalWorld.y, normalWorld.z);

                builder.addTexCoord(textureOffsetX, textureOffsetY);
            }
        }
        for (int y = 0; y < quadNode.sizeX; y++) {
            for (int x = 0; x < quadNode.sizeY; x++) {
                // Row-major indices with a stride of sizeY+1 vertices per row, matching the order
                // in which vertices were added above.
                int i00 = x + 0 + (y + 0) * (quadNode.sizeY + 1);
                int i01 = x + 0 + (y + 1) * (quadNode.sizeY + 1);
                int i10 = x + 1 + (y + 0) * (quadNode.sizeY + 1);
                int i11 = x + 1 + (y + 1) * (quadNode.sizeY + 1);

                builder.addIndices(i00, i10, i01);
                builder.addIndices(i10, i11, i01);
            }
        }
        MeshData data = builder.build();
        // 32*n/8 is 4 bytes per float. Native order and a direct buffer suit graphics API uploads,
        // and resetting the position to 0 lets readers start at the first element.
        FloatBuffer texCoords = ByteBuffer.allocateDirect(
                32 * data.getTexCoords().length / 8).order(
                ByteOrder.nativeOrder()).asFloatBuffer();
        texCoords.put(data.getTexCoords());
        ((Buffer) texCoords).position(0);
        // 16*n/8 is 2 bytes per short index.
        ShortBuffer indices = ByteBuffer.allocateDirect(
                16 * data.getIndices().length / 8).order(ByteOrder.nativeOrder())
                .asShortBuffer();
        indices.put(data.getIndices());
        ((Buffer) indices).position(0);
        return new VertexData(node, data.getVertices(), data.getNormals(), texCoords, indices);
    }

    /**
     * The calls must run in this order. The state must be applied before traversal, and traversal
     * must fill the lists before counts are set. updateTileLevels overwrites counts, so unifying
     * and halving must come after it. Fallback tiles skip unification and the 128 cap.
     */
    public void update(ViewState state, List visibleTiles, List fallbackVisibleTiles) {
        applyState(state);
        traverseRoots(visibleTiles, fallbackVisibleTiles);
        updateTileLevels(visibleTiles);
        unifyTileCounts(visibleTiles);
        halveChildCounts(visibleTiles);
        updateTileLevels(fallbackVisibleTiles);
        halveChildCounts(fallbackVisibleTiles);
    }
}
