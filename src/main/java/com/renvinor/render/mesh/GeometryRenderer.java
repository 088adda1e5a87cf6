/*
 * Draws the elements of one layer as batched GL triangles, grouped by their style. init regroups
 * elements into per-style LayerState batches only when the layer version changes. It also drops
 * empty batches, reserves buffer space and clears each batch's cached eye point so the next draw
 * rebuilds. drawLayer lazily rebuilds polygon, textured line and icon geometry for each batch,
 * following a style's groupStyle chain so one batch can carry several kinds, and issues chunked
 * draws. drawOverlay rebuilds untextured picking triangles on every call and tags each element's
 * vertices with a color obtained from the picking buffer. Positions are stored relative to the eye
 * at build time, and textured draws translate by the stored eye minus the current eye.
 */
package com.renvinor.render.mesh;

import com.renvinor.cache.TextureCache;
import com.renvinor.element.Polygon;
import com.renvinor.element.PolygonData;
import com.renvinor.element.Ring;
import com.renvinor.element.Segment;
import com.renvinor.element.StatefulElement;
import com.renvinor.element.Vertex;
import com.renvinor.element.VertexGroup;
import com.renvinor.element.VectorElement;
import com.renvinor.geometry.Color;
import com.renvinor.geometry.Point3D;
import com.renvinor.geometry.Texture;
import com.renvinor.geometry.ViewState;
import com.renvinor.layers.SimpleLayer;
import com.renvinor.math.ColorUtils;
import com.renvinor.math.FloatList;
import com.renvinor.math.GlUtils;
import com.renvinor.math.MathUtils;
import com.renvinor.projection3.Projection;
import com.renvinor.renderer.scene.PickingBuffer;
import com.renvinor.style.IconStyle;
import com.renvinor.style.LineStyle;
import com.renvinor.style.PolygonStyle;
import com.renvinor.style.Style;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * Both draw methods return at once unless the pass is LayerType.BASE, so all geometry here goes
 * into the base pass only. init has to run after a layer change before the draw methods see the
 * new grouping.
 */
public class GeometryRenderer implements BillboardRenderer {

    /**
     * Used in place of the element list when the layer is hidden or returns null, so the grouping
     * loop needs no null check; the shown code only reads it.
     */
    private static final List emptyList = new ArrayList();

    /**
     * Maps each Style, by that style's own equals and hashCode, to the LayerState holding its
     * elements and cached vertex buffers; init removes styles left with no elements and release
     * empties it.
     */
    private Map batches;
    /**
     * Layer version seen at the last regroup; init does nothing while the layer reports the same
     * version. It starts at 0, so a layer whose first version is 0 is not grouped until its
     * version changes.
     */
    private long lastVersion;

    private final SimpleLayer layer;
    private final TextureCache textureCache;
    /**
     * When true, lines with tiled textures are tested against the view frustum segment by segment,
     * which forces those lines to rebuild on every draw.
     */
    private final boolean clipEnabled;

    /**
     * Scratch for the four color bytes ColorUtils.encode writes per element during picking, reused
     * across elements and calls.
     */
    private byte[] colorBytes;

    /**
     * Scratch endpoints handed to the frustum segment test, so no arrays are allocated per
     * segment.
     */
    private double[] tmpPointA;
    private double[] tmpPointB;

    /**
     * Allocates only the scratch arrays and an empty batch map; batches are filled later by init.
     */
    public GeometryRenderer(SimpleLayer layer, Projection projection, TextureCache textureCache, boolean enableClipping) {
        this.layer = layer;
        this.textureCache = textureCache;
        this.clipEnabled = enableClipping;

        this.batches = new HashMap();
        this.colorBytes = new byte[4];
        this.tmpPointA = new double[3];
        this.tmpPointB = new double[3];
    }

    /**
     * Euclidean length of (x, y, z) narrowed to float; for example (3, 4, 0) gives 5.
     */
    private static float length3(double x, double y, double z) {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * Adds a square end cap as two triangles. d is +1 for the start of a line, centring the cap on
     * startX..Z and pushing it r units back against dirX..Z, or -1 for the end, centring it on
     * endX..Z and pushing it forward. r is half the texture width in pixels over the view scale,
     * the same half-width as the line body, so the cap is exactly as wide as the line.
     */
    private static void addFlatCap(LayerState batchData, Segment segment, LineStyle style, float d, ViewState state) {
        Texture texture = style.texture;
        float cx = (float) ((d > 0 ? segment.startX : segment.endX) - state.eye.x);
        float cy = (float) ((d > 0 ? segment.startY : segment.endY) - state.eye.y);
        float cz = (float) ((d > 0 ? segment.startZ : segment.endZ) - state.eye.z);

        float u0 = texture.getU0();
        float u1 = texture.getU1();
        // V is constant over the cap: V0 at the start, V1 at the end, matching the first and last
        // edge of an untiled line body.
        float v1 = (d > 0 ? texture.getV0() : texture.getV1());

        float r = 0.5f * texture.width / state.scale;
        // a is the cap's far centre, r beyond the line end; b and d lie either side of the end
        // point, and c2 and e either side of a, each r along the normal. Vertices on the +d normal
        // side take U0 and those on the -d side take U1.
        float ax = d * segment.dirX * -r + cx;
        float ay = d * segment.dirY * -r + cy;
        float az = d * segment.dirZ * -r + cz;
        float bx = d * segment.normalX * r + cx;
        float by = d * segment.normalY * r + cy;
        float bz = d * segment.normalZ * r + cz;
        float cx2 = d * segment.normalX * r + ax;
        float cy2 = d * segment.normalY * r + ay;
        float cz2 = d * segment.normalZ * r + az;
        float dx = -d * segment.normalX * r + cx;
        float dy = -d * segment.normalY * r + cy;
        float dz = -d * segment.normalZ * r + cz;
        float ex = -d * segment.normalX * r + ax;
        float ey = -d * segment.normalY * r + ay;
        float ez = -d * segment.normalZ * r + az;

        // Triangles (b, d, c2) and (d, e, c2) together cover the r by 2r square.
        batchData.lineVertices.addVec3(bx, by, bz);
        batchData.lineTexCoords.addVec2(u0, v1);
        batchData.lineVertices.addVec3(dx, dy, dz);
        batchData.lineTexCoords.addVec2(u1, v1);
        batchData.lineVertices.addVec3(cx2, cy2, cz2);
        batchData.lineTexCoords.addVec2(u0, v1);

        batchData.lineVertices.addVec3(dx, dy, dz);
        batchData.lineTexCoords.addVec2(u1, v1);
        batchData.lineVertices.addVec3(ex, ey, ez);
        batchData.lineTexCoords.addVec2(u1, v1);
        batchData.lineVertices.addVec3(cx2, cy2, cz2);
        batchData.lineTexCoords.addVec2(u0, v1);
    }

    /**
     * Fills the batch's line buffers with one textured quad per segment of every ring of every
     * Polygon in styleData, plus optional joins and caps, relative to the current eye. The buffers
     * are reused while the inputs still match. A rebuild happens only if no cache exists, the
     * scale differs from scaleB, or a tiled texture is used with clipping on, since the clipping
     * result depends on the view.
     */
    private void buildTexturedLines(LayerState batchData, List styleData, LineStyle style, ViewState state) {
        Point3D eye = state.eye;
        Texture texture = style.texture;
        // Half the line width in world units: half the texture width in pixels over the view
        // scale. Example: a 16 pixel wide texture at scale 4 gives width 2, so the line is 4 units
        // wide.
        float width = 0.5f * texture.width / state.scale;
        float spanV = texture.getSpanV();
        // A texture more than one pixel tall is repeated along the line by distance; a one pixel
        // tall texture is stretched once over each segment from V0 to V1.
        boolean tiled = texture.bitmap.getHeight() > 1;
        if (batchData.pointB == null || batchData.scaleB != state.scale || (tiled && clipEnabled)) {
            batchData.lineVertices.clear();
            batchData.lineTexCoords.clear();
            // pointB records the eye these buffers are relative to, and drawLayer translates by
            // it.
            batchData.pointB = eye;
            batchData.scaleB = state.scale;

            Iterator elementIter = styleData.iterator();

            while (elementIter.hasNext()) {
                StatefulElement element = (StatefulElement) elementIter.next();
                Polygon polygon = (Polygon) element.getTypedState();
                Ring[] rings = polygon.rings;

                int ringCount = rings.length;

                for (int ringIndex = 0; ringIndex < ringCount; ++ringIndex) {
                    Ring ring = rings[ringIndex];
                    Segment[] segments = ring.segments;

                    if (segments.length != 0) {
                        // Kept for the closing join, which links the last segment back to the
                        // first, and for the cap test after the loop.
                        Segment startSegment = segments[0];
                        // Distance walked along this ring so far, reset per ring, so the tiled
                        // pattern restarts on each ring.
                        float totalLength = 0.0F;

                        for (int i = 0; i < segments.length; ++i) {
                            Segment segment = segments[i];
                            float ax = (float) (segment.startX - eye.x);
                            float ay = (float) (segment.startY - eye.y);
                            float az = (float) (segment.startZ - eye.z);
                            float bx = (float) (segment.endX - eye.x);
                            float by = (float) (segment.endY - eye.y);
                            float bz = (float) (segment.endZ - eye.z);
                            // Defaults for an untiled texture: U0 on the left edge, U1 on the
                            // right, V0 at the segment start and V1 at its end.
                            float au = texture.getU0();
                            float av = texture.getV0();
                            float bu = texture.getU1();
                            float bv = texture.getV1();

                            // repeating texture: V follows the distance along the ring
                            if (tiled) {
                                tmpPointA[0] = segment.startX;
                                tmpPointA[1] = segment.startY;
                                tmpPointA[2] = segment.startZ;
                                tmpPointB[0] = segment.endX;
                                tmpPointB[1] = segment.endY;
                                tmpPointB[2] = segment.endZ;
                                // The ring length grows before the visibility test, so a skipped
                                // segment still advances the texture pattern for the segments
                                // after it. This segment's V starts at the length before it.
                                float segmentStart = totalLength;
                                totalLength += length3(tmpPointB[0] - tmpPointA[0], tmpPointB[1] - tmpPointA[1], tmpPointB[2] - tmpPointA[2]);
                                // A segment that fails the test, which also receives the
                                // half-width, is skipped together with its join.
                                if (clipEnabled && !state.frustum.isSegmentVisible(tmpPointA, tmpPointB, width)) {
                                    continue;
                                }

                                ax = (float) (tmpPointA[0] - eye.x);
                                ay = (float) (tmpPointA[1] - eye.y);
                                az = (float) (tmpPointA[2] - eye.z);
                                bx = (float) (tmpPointB[0] - eye.x);
                                by = (float) (tmpPointB[1] - eye.y);
                                bz = (float) (tmpPointB[2] - eye.z);
                                // Offsets run from the segment start to the points left in
                                // tmpPointA and tmpPointB after the visibility test; when those
                                // still equal the segment ends, the offsets are 0 and the segment
                                // length. V is distance times spanV over the full width 2 * width,
                                // so V grows by spanV per line width of length. Example: width
                                // 0.5, spanV 1, segmentStart 3 and a 1.5 long segment give startV
                                // 3 and endV 4.5.
                                float startOffset = length3(tmpPointA[0] - segment.startX, tmpPointA[1] - segment.startY, tmpPointA[2] - segment.startZ);
                                float startV = (startOffset + segmentStart) * spanV / width / 2.0F;
                                float endOffset = length3(tmpPointB[0] - segment.startX, tmpPointB[1] - segment.startY, tmpPointB[2] - segment.startZ);
                                float endV = (endOffset + segmentStart) * spanV / width / 2.0F;
                                // Both ends drop the whole part of startV, so av stays in [0, 1)
                                // while bv - av keeps the span; in the example av becomes 0 and bv
                                // becomes 1.5.
                                bv = endV - (float) Math.floor(startV);
                                av = startV - (float) Math.floor(startV);
                            }

                            // Quad corners: the start and end points moved width along the segment
                            // normal, to the left (negative) and right (positive) side.
                            float startLeftX = -width * segment.normalX + ax;
                            float startLeftY = -width * segment.normalY + ay;
                            float startLeftZ = -width * segment.normalZ + az;
                            float startRightX = width * segment.normalX + ax;
                            float startRightY = width * segment.normalY + ay;
                            float startRightZ = width * segment.normalZ + az;
                            float endLeftX = -width * segment.normalX + bx;
                            float endLeftY = -width * segment.normalY + by;
                            float endLeftZ = -width * segment.normalZ + bz;
                            float endRightX = width * segment.normalX + bx;
                            float endRightY = width * segment.normalY + by;
                            float endRightZ = width * segment.normalZ + bz;
                            // Two triangles per segment, (startLeft, startRight, endLeft) and
                            // (startRight, endRight, endLeft), six vertices, the count init
                            // reserves and picking repeats.
                            batchData.lineVertices.addVec3(startLeftX, startLeftY, startLeftZ);
                            batchData.lineTexCoords.addVec2(au, av);
                            batchData.lineVertices.addVec3(startRightX, startRightY, startRightZ);
                            batchData.lineTexCoords.addVec2(bu, av);
                            batchData.lineVertices.addVec3(endLeftX, endLeftY, endLeftZ);
                            batchData.lineTexCoords.addVec2(au, bv);
                            batchData.lineVertices.addVec3(startRightX, startRightY, startRightZ);
                            batchData.lineTexCoords.addVec2(bu, av);
                            batchData.lineVertices.addVec3(endRightX, endRightY, endRightZ);
                            batchData.lineTexCoords.addVec2(bu, bv);
                            batchData.lineVertices.addVec3(endLeftX, endLeftY, endLeftZ);
                            batchData.lineTexCoords.addVec2(au, bv);

                            // A nonzero joinType fills the gap at the end point b between this
                            // segment and the next. Type 1 adds one triangle and any other value
                            // adds a fan of steps triangles.
                            if (style.joinType != 0) {
                                Segment nextSegment;

                                if (i + 1 < segments.length) {
                                    nextSegment = segments[i + 1];
                                } else {
                                    // Past the last segment a join is made only if the ring
                                    // closes, that is the last end equals the first start exactly.
                                    // An open ring skips the join here, and since this is the last
                                    // segment the loop then ends.
                                    if (segment.endX != startSegment.startX || segment.endY != startSegment.startY || segment.endZ != startSegment.startZ) {
                                        continue;
                                    }

                                    nextSegment = startSegment;
                                }

                                Segment prevSegment;
                                float sign;

                                // join on the outer side of the turn
                                if (segment.dirX * nextSegment.normalX + segment.dirY * nextSegment.normalY + segment.dirZ * nextSegment.normalZ < 0.0F) {
                                    // With the swap the fan starts on nextSegment's offset edge
                                    // with sign -width, so both branches sweep from prevSegment's
                                    // normal to nextSegment's on the chosen side.
                                    prevSegment = nextSegment;
                                    sign = -width;
                                    nextSegment = segment;
                                } else {
                                    prevSegment = segment;
                                    sign = width;
                                }

                                // pozA is the end point b pushed out along the first normal. Each
                                // join triangle is (pozA, pozB, b), and in the fan each pozB
                                // becomes the next pozA, so neighbouring triangles share an edge.
                                float pozAx = prevSegment.normalX * sign + bx;
                                float pozAy = prevSegment.normalY * sign + by;
                                float pozAz = prevSegment.normalZ * sign + bz;

                                if (style.joinType == 1) {
                                    float pozBx = nextSegment.normalX * sign + bx;
                                    float pozBy = nextSegment.normalY * sign + by;
                                    float pozBz = nextSegment.normalZ * sign + bz;
                                    batchData.lineVertices.addVec3(pozAx, pozAy, pozAz);
                                    // Outer join corners take (U1, V1) and the centre takes the
                                    // middle of U, all at the segment end's V.
                                    batchData.lineTexCoords.addVec2(bu, bv);
                                    batchData.lineVertices.addVec3(pozBx, pozBy, pozBz);
                                    batchData.lineTexCoords.addVec2(bu, bv);
                                    batchData.lineVertices.addVec3(bx, by, bz);
                                    batchData.lineTexCoords.addVec2((au + bu) / 2.0F, bv);
                                } else {
                                    // angle is the turn between the two normals in radians.
                                    // Clamping the dot product to [-1, 1] keeps float rounding
                                    // from pushing acos out of its domain, where it would return
                                    // NaN.
                                    float angle = (float) Math.acos(MathUtils.clamp(prevSegment.normalX * nextSegment.normalX + prevSegment.normalY
                                            * nextSegment.normalY + prevSegment.normalZ * nextSegment.normalZ, -1.0D, 1.0D));
                                    // Steps grow with the turn in degrees and with texture width.
                                    // ceil gives any nonzero turn at least one step, and a zero
                                    // turn adds no triangles. Example: a 90 degree turn with a
                                    // 1000 pixel texture gives 90 * 1000 * 4e-7 = 0.036, so one
                                    // step.
                                    int steps = (int) Math.ceil(angle * 57.29578F * texture.width * 4.0E-7F);

                                    for (int j = 0; j < steps; ++j) {
                                        // t runs from 1/steps up to 1. The blended normal is
                                        // renormalised so every fan point lies exactly width from
                                        // b. Example: with two steps and perpendicular normals, t
                                        // = 0.5 gives the diagonal (0.5, 0.5), scaled to length
                                        // width.
                                        float t = (float) (j + 1) / steps;
                                        float qx = nextSegment.normalX * t + prevSegment.normalX * (1.0F - t);
                                        float qy = nextSegment.normalY * t + prevSegment.normalY * (1.0F - t);
                                        float qz = nextSegment.normalZ * t + prevSegment.normalZ * (1.0F - t);
                                        float qLen = (float) Math.sqrt(qx * qx + qy * qy + qz * qz);
                                        float pozBx = qx * sign / qLen + bx;
                                        float pozBy = qy * sign / qLen + by;
                                        float pozBz = qz * sign / qLen + bz;
                                        batchData.lineVertices.addVec3(pozAx, pozAy, pozAz);
                                        batchData.lineTexCoords.addVec2(bu, bv);
                                        batchData.lineVertices.addVec3(pozBx, pozBy, pozBz);
                                        batchData.lineTexCoords.addVec2(bu, bv);
                                        batchData.lineVertices.addVec3(bx, by, bz);
                                        batchData.lineTexCoords.addVec2((au + bu) / 2.0F, bv);
                                        pozAx = pozBx;
                                        pozAy = pozBy;
                                        pozAz = pozBz;
                                    }
                                }
                            }
                        }

                        // capType 1 adds square caps and any other nonzero value adds round caps,
                        // at the first segment's start and the last segment's end; a closed ring
                        // gets none.
                        if (style.capType != 0) {
                            Segment lastSegment = segments[segments.length - 1];

                            // caps only for open rings
                            if (startSegment.startX != lastSegment.endX || startSegment.startY != lastSegment.endY || startSegment.startZ != lastSegment.endZ) {
                                if (style.capType == 1) {
                                    addFlatCap(batchData, startSegment, style, 1.0F, state);
                                    addFlatCap(batchData, lastSegment, style, -1.0F, state);
                                } else {
                                    addRoundCap(batchData, startSegment, style, 1.0F, state);
                                    addRoundCap(batchData, lastSegment, style, -1.0F, state);
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Fills the icon buffers with one camera-facing quad per Vertex of every VertexGroup in
     * styleData, sized from the texture's pixel size over the view scale. It rebuilds only when no
     * cache exists or the scale differs from scaleA, and keeps the eye it used in pointA for
     * drawLayer's translation.
     */
    private void buildIconQuads(LayerState batchData, List styleData, IconStyle style, ViewState state) {
        if (batchData.pointA == null || batchData.scaleA != state.scale) {
            Point3D eye = state.eye;
            Texture texture = style.texture;
            // Half extents in world units: localX..Z spans the quad's width and axisX..Z its
            // height around each vertex position.
            float width = 0.5f * texture.width / state.scale;
            float height = 0.5f * texture.height / state.scale;
            float au = texture.getU0();
            float av = texture.getV0();
            float bu = texture.getU1();
            float bv = texture.getV1();
            float cu = texture.getU0();
            float cv = texture.getV0();
            float du = texture.getU1();
            float dv = texture.getV1();
            batchData.iconVertices.clear();
            batchData.iconTexCoords.clear();
            batchData.pointA = eye;
            batchData.scaleA = state.scale;

            for (Iterator it = styleData.iterator(); it.hasNext(); ) {
                StatefulElement element = (StatefulElement) it.next();
                VertexGroup group = (VertexGroup) element.getTypedState();
                Vertex[] vertices = group.vertices;
                int len = vertices.length;

                for (int i = 0; i < len; ++i) {
                    Vertex vertex = vertices[i];
                    float cx = (float) (vertex.posX - eye.x);
                    float cy = (float) (vertex.posY - eye.y);
                    float cz = (float) (vertex.posZ - eye.z);
                    // Corners: a = -local -axis, d = +local -axis, b = -local +axis, c2 = +local
                    // +axis, textured (U0, V0), (U1, V0), (U0, V1) and (U1, V1). Triangles (a, d,
                    // b) and (d, c2, b) cover the quad.
                    float ax = -width * vertex.localX - height * vertex.axisX + cx;
                    float ay = -width * vertex.localY - height * vertex.axisY + cy;
                    float az = -width * vertex.localZ - height * vertex.axisZ + cz;
                    float bx = -width * vertex.localX + height * vertex.axisX + cx;
                    float by = -width * vertex.localY + height * vertex.axisY + cy;
                    float bz = -width * vertex.localZ + height * vertex.axisZ + cz;
                    float dx = vertex.localX * width - height * vertex.axisX + cx;
                    float dy = vertex.localY * width - height * vertex.axisY + cy;
                    float dz = vertex.localZ * width - height * vertex.axisZ + cz;
                    float cx2 = vertex.localX * width + height * vertex.axisX + cx;
                    float cy2 = vertex.localY * width + height * vertex.axisY + cy;
                    float cz2 = vertex.localZ * width + height * vertex.axisZ + cz;
                    batchData.iconVertices.addVec3(ax, ay, az);
                    batchData.iconTexCoords.addVec2(au, av);
                    batchData.iconVertices.addVec3(dx, dy, dz);
                    batchData.iconTexCoords.addVec2(bu, cv);
                    batchData.iconVertices.addVec3(bx, by, bz);
                    batchData.iconTexCoords.addVec2(cu, bv);
                    batchData.iconVertices.addVec3(dx, dy, dz);
                    batchData.iconTexCoords.addVec2(bu, cv);
                    batchData.iconVertices.addVec3(cx2, cy2, cz2);
                    batchData.iconTexCoords.addVec2(du, dv);
                    batchData.iconVertices.addVec3(bx, by, bz);
                    batchData.iconTexCoords.addVec2(cu, bv);
                }
            }

        }
    }

    /**
     * Copies every PolygonData's vertices into the polygon buffer, offset by its origin relative
     * to the eye, with optional texture coordinates. Unlike the other builders it caches on zoom,
     * not scale. It rebuilds only when no cache exists or the integer part of zoom changes, so
     * zoom 3.2 and 3.9 share one build.
     */
    private void buildMarkerQuads(LayerState batchData, List styleData, PolygonStyle style, ViewState state) {
        if (batchData.pointC == null || (int) batchData.scaleC != (int) state.zoom) {
            Point3D eye = state.eye;
            batchData.polygonVertices.clear();

            // Texture coordinates exist only once some element has supplied them, so the list may
            // still be null here.
            if (batchData.polygonTexCoords != null) {
                batchData.polygonTexCoords.clear();
            }

            batchData.pointC = eye;
            batchData.scaleC = state.zoom;

            for (Iterator it = styleData.iterator(); it.hasNext(); ) {
                StatefulElement element = (StatefulElement) it.next();
                PolygonData polyData = (PolygonData) element.getTypedState();
                // Texture coordinates are multiplied by 2 to the integer zoom. Example: zoom 3.7
                // gives factor 8, so a coordinate of 0.25 becomes 2.
                float factor = (float) Math.pow(2.0D, (int) state.zoom);
                float x = (float) (polyData.origin.x - eye.x);
                float y = (float) (polyData.origin.y - eye.y);
                float z = (float) (polyData.origin.z - eye.z);
                // normals holds three floats per vertex, each the offset from origin, and colors
                // holds two floats per vertex that are used as texture coordinates.
                float[] normalsCopy = polyData.normals;
                float[] uvsCopy = polyData.colors;

                if (uvsCopy != null) {
                    if (batchData.polygonTexCoords == null) {
                        batchData.polygonTexCoords = new FloatList();
                    }

                    batchData.polygonTexCoords.reserve(batchData.polygonTexCoords.size() + uvsCopy.length);
                }

                // Integer division drops any trailing floats that do not make a whole vertex.
                int len = normalsCopy.length / 3;

                for (int i = 0; i < len; ++i) {
                    batchData.polygonVertices.addVec3(normalsCopy[i * 3 + 0] + x, normalsCopy[i * 3 + 1] + y, normalsCopy[i * 3 + 2] + z);

                    if (uvsCopy != null) {
                        batchData.polygonTexCoords.addVec2(uvsCopy[i * 2 + 0] * factor, uvsCopy[i * 2 + 1] * factor);
                    }
                }
            }

        }
    }

    /**
     * Builds untextured picking triangles for every element in styleData, colored from the value
     * pickingBuffer.addItem returns. It keeps no cache, so it runs on every drawOverlay and
     * registers each element with the picking buffer again each time. It checks only the batch's
     * key style and does not follow groupStyle.
     */
    private void buildTriangleBuffers(LayerState batchData, List styleData, Style style, ViewState state, PickingBuffer pickingBuffer) {
        Point3D eye = state.eye;
        // Buffer sizes count floats, so dividing by three gives vertices. pickColors needs four color
        // bytes per vertex.
        int maxCount = Math.max(Math.max(batchData.iconVertices.size(), batchData.lineVertices.size()), batchData.polygonVertices.size()) / 3;
        // Cleared on every call, so picking geometry always matches the current eye and scale.
        batchData.pickVertices.clear();
        batchData.pickColors.clear();
        batchData.pickVertices.reserve(maxCount * 3);
        batchData.pickColors.reserve(maxCount * 4);

        for (StatefulElement element : (List<StatefulElement>) styleData) {
            int vertexCount = 0;

            // Polygon positions are the normals offsets plus origin, as in buildMarkerQuads,
            // without texture coordinates.
            if (style instanceof PolygonStyle) {
                PolygonData polyData = (PolygonData) element.getTypedState();
                Point3D origin = polyData.origin;
                float x = (float) (origin.x - eye.x);
                float y = (float) (origin.y - eye.y);
                float z = (float) (origin.z - eye.z);
                float[] coords = polyData.normals;
                vertexCount = coords.length / 3;

                for (int i = 0; i < vertexCount; ++i) {
                    batchData.pickVertices.addVec3(coords[i * 3 + 0] + x, coords[i * 3 + 1] + y, coords[i * 3 + 2] + z);
                }
            }

            if (style instanceof LineStyle) {
                LineStyle lineStyle = (LineStyle) style;
                Polygon polygon = (Polygon) element.getTypedState();
                // Picking lines use lineStyle.width rather than the texture width used when
                // drawing. No picking geometry is made for joins or caps.
                float width = lineStyle.width * 0.5F / state.scale;

                for (Ring ring : polygon.rings) {
                    for (Segment segment : ring.segments) {
                        float ax = (float) (segment.startX - eye.x);
                        float ay = (float) (segment.startY - eye.y);
                        float az = (float) (segment.startZ - eye.z);
                        float bx = (float) (segment.endX - eye.x);
                        float by = (float) (segment.endY - eye.y);
                        float bz = (float) (segment.endZ - eye.z);
                        float startLeftX = -width * segment.normalX + ax;
                        float startLeftY = -width * segment.normalY + ay;
                        float startLeftZ = -width * segment.normalZ + az;
                        float endLeftX = -width * segment.normalX + bx;
                        float endLeftY = -width * segment.normalY + by;
                        float endLeftZ = -width * segment.normalZ + bz;
                        float startRightX = ax + segment.normalX * width;
                        float startRightY = ay + segment.normalY * width;
                        float startRightZ = az + segment.normalZ * width;
                        float endRightX = bx + segment.normalX * width;
                        float endRightY = by + segment.normalY * width;
                        float endRightZ = segment.normalZ * width + bz;
                        batchData.pickVertices.addVec3(startLeftX, startLeftY, startLeftZ);
                        batchData.pickVertices.addVec3(startRightX, startRightY, startRightZ);
                        batchData.pickVertices.addVec3(endLeftX, endLeftY, endLeftZ);
                        batchData.pickVertices.addVec3(startRightX, startRightY, startRightZ);
                        batchData.pickVertices.addVec3(endRightX, endRightY, endRightZ);
                        batchData.pickVertices.addVec3(endLeftX, endLeftY, endLeftZ);
                    }

                    // Six vertices per segment, matching the quads added above, summed over every
                    // ring of the element.
                    vertexCount += ring.segments.length * 6;
                }
            }

            if (style instanceof IconStyle) {
                IconStyle iconStyle = (IconStyle) style;
                VertexGroup group = (VertexGroup) element.getTypedState();

                for (Vertex vertex : group.vertices) {
                    // Picking icons are square, side iconStyle.size over scale, whatever the
                    // texture's shape.
                    float width = 0.5F * iconStyle.size / state.scale;
                    float height = 0.5F * iconStyle.size / state.scale;
                    float cx = (float) (vertex.posX - eye.x);
                    float cy = (float) (vertex.posY - eye.y);
                    float cz = (float) (vertex.posZ - eye.z);
                    float ax = -width * vertex.localX - vertex.axisX * height + cx;
                    float ay = -width * vertex.localY - vertex.axisY * height + cy;
                    float az = -width * vertex.localZ - vertex.axisZ * height + cz;
                    float bx = -width * vertex.localX + vertex.axisX * height + cx;
                    float by = -width * vertex.localY + vertex.axisY * height + cy;
                    float bz = -width * vertex.localZ + vertex.axisZ * height + cz;
                    float dx = vertex.localX * width - vertex.axisX * height + cx;
                    float dy = vertex.localY * width - vertex.axisY * height + cy;
                    float dz = vertex.localZ * width - vertex.axisZ * height + cz;
                    float cx2 = cx + (vertex.localX * width + vertex.axisX * height);
                    float cy2 = cy + (vertex.localY * width + vertex.axisY * height);
                    float cz2 = vertex.axisZ * height + width * vertex.localZ + cz;
                    batchData.pickVertices.addVec3(ax, ay, az);
                    batchData.pickVertices.addVec3(dx, dy, dz);
                    batchData.pickVertices.addVec3(bx, by, bz);
                    batchData.pickVertices.addVec3(dx, dy, dz);
                    batchData.pickVertices.addVec3(cx2, cy2, cz2);
                    batchData.pickVertices.addVec3(bx, by, bz);
                }

                // Six vertices per Vertex, matching the two triangles added above.
                vertexCount = group.vertices.length * 6;
            }

            // every vertex of the element gets its picking color
            ColorUtils.encode(pickingBuffer.addItem(element), this.colorBytes);

            // vertexCount must equal the number of positions added for this element so that pickColors
            // and pickVertices stay aligned vertex for vertex.
            for (int i = 0; i < vertexCount; ++i) {
                batchData.pickColors.addColor(this.colorBytes[0], this.colorBytes[1], this.colorBytes[2], this.colorBytes[3]);
            }
        }

    }

    /**
     * Adds a half-disc end cap as a fan of 2 * steps triangles around the line end, radius r equal
     * to the line half-width. d is +1 for the start and -1 for the end, as in addFlatCap. The fan
     * starts on the -d normal side, passes through the direction pointing away from the line, and
     * ends on the +d normal side.
     */
    private static void addRoundCap(LayerState batchData, Segment segment, LineStyle style, float d, ViewState state) {
        Texture texture = style.texture;
        float cx = (float) ((d > 0 ? segment.startX : segment.endX) - state.eye.x);
        float cy = (float) ((d > 0 ? segment.startY : segment.endY) - state.eye.y);
        float cz = (float) ((d > 0 ? segment.startZ : segment.endZ) - state.eye.z);
        float au = texture.getU0();
        float bu = texture.getU1();
        float bv = (d > 0 ? texture.getV0() : texture.getV1());
        float r = 0.5f * style.texture.width / state.scale;
        float ex = -d * segment.normalX * r + cx;
        float ey = -d * segment.normalY * r + cy;
        float ez = -d * segment.normalZ * r + cz;
        // Steps depend only on texture width. ceil gives any positive width at least one step, so
        // at least two triangles, while a width of zero adds none.
        int steps = (int) Math.ceil(90.0F * style.texture.width * 4.0E-7F);

        for (int i = 0; i < steps * 2; ++i) {
            // t1 climbs to 1 at i = steps - 1 and then folds back toward 0, while t0 keeps falling
            // to -1. Example with steps 1: i = 0 gives t1 1 and t0 0, the outward direction -d *
            // dir; i = 1 gives t1 0 and t0 -1, the +d normal side.
            float t0 = 1.0f - (float) (i + 1) / steps;
            float t1 = (float) (i + 1) / steps;

            if (t1 > 1.0f) {
                t1 = 2.0f - t1;
            }

            float a = -d * (segment.dirX * t1 + segment.normalX * t0);
            float b = (segment.dirY * t1 + segment.normalY * t0) * -d;
            float c = (t1 * segment.dirZ + t0 * segment.normalZ) * -d;
            // Normalising puts every fan point exactly r from the centre, whatever the blend.
            float abLen = (float) Math.sqrt(a * a + b * b + c * c);
            float ax = a * r / abLen + cx;
            float ay = r * b / abLen + cy;
            float az = c * r / abLen + cz;

            // Each triangle is (previous rim point, new rim point, centre); the rim carries U1 and
            // the centre the middle of U.
            batchData.lineVertices.addVec3(ex, ey, ez);
            batchData.lineTexCoords.addVec2(bu, bv);
            batchData.lineVertices.addVec3(ax, ay, az);
            batchData.lineTexCoords.addVec2(bu, bv);
            batchData.lineVertices.addVec3(cx, cy, cz);
            batchData.lineTexCoords.addVec2((au + bu) / 2.0f, bv);

            ex = ax;
            ey = ay;
            ez = az;
        }
    }

    /**
     * Returns the given anchor unchanged.
     */
    @Override
    public Point3D transformAnchor(VectorElement source, ViewState state, Point3D d) {
        return d;
    }

    /**
     * Regroups the layer's elements by style and prepares each batch's buffers when the layer
     * version differs from lastVersion; otherwise it does nothing.
     */
    @Override
    public void init(GL10 gl) {
        long newVersion = this.layer.getVersion();

        if (newVersion != this.lastVersion) {
            // A hidden layer is treated as an empty one, so all its batches are removed below.
            List newItems = this.layer.isVisible() ? this.layer.getElements() : null;
            if (newItems == null) {
                newItems = emptyList;
            }

            if (newItems.isEmpty() && !this.batches.isEmpty()) {
                this.batches.clear();
            }

            // prepare style containers
            for (LayerState batch : (Collection<LayerState>) this.batches.values()) {
                // Existing batches are emptied rather than replaced, keeping their buffers; those
                // still empty after regrouping are removed in the next loop.
                batch.items.clear();
            }
            for (StatefulElement element : (List<StatefulElement>) newItems) {
                // Elements whose state has no style are skipped and are neither drawn nor picked.
                Style s = element.getTypedState().style;
                if (s != null) {
                    LayerState batch = (LayerState) this.batches.get(s);
                    if (batch == null) {
                        batch = new LayerState();
                        this.batches.put(s, batch);
                    }

                    batch.items.add(element);
                }
            }

            // compute vertex storage size
            Iterator entries = this.batches.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                Style style = (Style) entry.getKey();
                LayerState batch = (LayerState) entry.getValue();
                if (batch.items.isEmpty()) {
                    // Removing through the iterator drops the entry without disturbing the ongoing
                    // walk over the map.
                    entries.remove();
                    continue;
                }

                if (style instanceof PolygonStyle) {
                    PolygonStyle markerStyle = (PolygonStyle) style;
                    int vertexCount = 0;

                    for (StatefulElement element : (List<StatefulElement>) batch.items) {
                        // Three floats of normals per vertex, summed over the batch.
                        vertexCount = ((PolygonData) element.getTypedState()).normals.length / 3 + vertexCount;
                    }

                    // Clearing the cached point forces the matching builder to rebuild on the next
                    // drawLayer, even if scale or zoom is unchanged.
                    batch.pointC = null;
                    batch.polygonVertices.reserve(vertexCount * 3);
                    // Following groupStyle lets the same batch also carry line and icon geometry,
                    // reserved by the checks below.
                    style = markerStyle.groupStyle;
                }

                if (style instanceof LineStyle) {
                    LineStyle lineStyle = (LineStyle) style;
                    Iterator itemIter = batch.items.iterator();
                    int vertexCount = 0;

                    while (itemIter.hasNext()) {
                        for (Ring ring : ((Polygon) ((StatefulElement) itemIter.next()).getTypedState()).rings) {
                            // Each segment needs six vertices for its quad and, with joins, three
                            // more for a one-triangle join. Example: a ring of 4 segments with
                            // joins reserves 36 vertices, that is 108 position floats and 72
                            // texture floats.
                            vertexCount += ring.segments.length * 6;
                            if (lineStyle.joinType != 0) {
                                vertexCount += ring.segments.length * 3;
                            }
                        }
                    }

                    batch.pointB = null;
                    batch.lineVertices.reserve(vertexCount * 3);
                    batch.lineTexCoords.reserve(vertexCount * 2);
                    style = lineStyle.groupStyle;
                }

                if (style instanceof IconStyle) {
                    int vertexCount = 0;

                    for (StatefulElement element : (List<StatefulElement>) batch.items) {
                        vertexCount = ((VertexGroup) element.getTypedState()).vertices.length * 6 + vertexCount;
                    }

                    batch.pointA = null;
                    batch.iconVertices.reserve(vertexCount * 3);
                    batch.iconTexCoords.reserve(vertexCount * 2);
                }
            }

            this.lastVersion = newVersion;
        }
    }

    /**
     * Draws the picking pass for the BASE pass only: untextured triangles colored per element.
     * Texturing and the texture coordinate array are turned off first, and the color array is
     * turned off at the end.
     */
    @Override
    public void drawOverlay(GL10 gl, ViewState state, PickingBuffer itemBuffer, LayerType passType) {
        if (passType != LayerType.BASE || this.batches.isEmpty()) {
            return;
        }

        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        // Draws are split into chunks of at most maxVertices vertices. Example: with a limit of
        // 1000 and 2500 vertices the loop draws 1000, 1000 and 500.
        int maxVertices = GlUtils.getMaxVertexCount(gl);
        Iterator entries = this.batches.entrySet().iterator();

        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            Style style = (Style) entry.getKey();
            LayerState buffer = (LayerState) entry.getValue();
            this.buildTriangleBuffers(buffer, buffer.items, style, state, itemBuffer);

            for (int k = 0; k < buffer.pickVertices.size() / 3; k += maxVertices) {
                int cnt = Math.min(maxVertices, buffer.pickVertices.size() / 3 - k);
                // No translation is applied, unlike drawLayer, because buildTriangleBuffers has
                // just rebuilt the positions relative to the current eye.
                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, buffer.pickVertices.view(k * 3, cnt * 3));
                gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                // Colors are four unsigned bytes per vertex, read from the same vertex offset k as
                // the positions.
                gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, buffer.pickColors.view(k * 4, cnt * 4));
                gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
                gl.glDrawArrays(GL10.GL_TRIANGLES, 0, cnt);
            }
        }

        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
    }

    /**
     * Draws every batch for the BASE pass, rebuilding geometry through the matching builder first.
     * A batch keyed by a PolygonStyle draws its polygons, then moves to the groupStyle for lines,
     * then to that style's groupStyle for icons; a LineStyle key starts at the line step.
     * Afterwards the color is reset and the texture coordinate array disabled.
     */
    @Override
    public void drawLayer(GL10 gl, ViewState state, LayerType passType) {
        if (passType != LayerType.BASE || this.batches.isEmpty()) {
            return;
        }

        int maxVertices = GlUtils.getMaxVertexCount(gl);
        Iterator entries = this.batches.entrySet().iterator();

        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            Style style = (Style) entry.getKey();
            LayerState buffer = (LayerState) entry.getValue();

            int k;
            if (style instanceof PolygonStyle) {
                PolygonStyle markerStyle = (PolygonStyle) style;
                this.buildMarkerQuads(buffer, buffer.items, markerStyle, state);
                Color color = markerStyle.color;
                gl.glPushMatrix();
                // Geometry was built relative to the eye stored in pointC. Translating by that eye
                // minus the current eye places it correctly when a build from an earlier eye is
                // reused.
                gl.glTranslatef((float) (buffer.pointC.x - state.eye.x), (float) (buffer.pointC.y - state.eye.y), (float) (buffer.pointC.z - state.eye.z));
                // The color is premultiplied by alpha; example: red 1 with alpha 0.5 is sent as
                // (0.5, 0, 0, 0.5).
                gl.glColor4f(color.red * color.alpha, color.green * color.alpha, color.blue * color.alpha, color.alpha);
                // Without a texture, texturing is switched off, but polygon texture coordinates
                // are still bound if any element supplied them.
                if (markerStyle.texture != null) {
                    gl.glEnable(GL10.GL_TEXTURE_2D);
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureCache.getTexture(gl, markerStyle.texture));
                } else {
                    gl.glDisable(GL10.GL_TEXTURE_2D);
                }

                for (k = 0; k < buffer.polygonVertices.size() / 3; k += maxVertices) {
                    int cnt = Math.min(maxVertices, buffer.polygonVertices.size() / 3 - k);
                    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, buffer.polygonVertices.view(k * 3, cnt * 3));
                    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                    if (buffer.polygonTexCoords != null) {
                        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, buffer.polygonTexCoords.view(k * 2, cnt * 2));
                        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                    } else {
                        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                    }

                    gl.glDrawArrays(GL10.GL_TRIANGLES, 0, cnt);
                }

                gl.glPopMatrix();
                // The same batch's line and icon buffers are then drawn with the group style.
                style = markerStyle.groupStyle;
            }

            if (style instanceof LineStyle) {
                LineStyle lineStyle = (LineStyle) style;
                this.buildTexturedLines(buffer, buffer.items, lineStyle, state);
                Color color = lineStyle.color;
                gl.glPushMatrix();
                // Same translation as for polygons, using the eye stored in pointB by
                // buildTexturedLines.
                gl.glTranslatef((float) (buffer.pointB.x - state.eye.x), (float) (buffer.pointB.y - state.eye.y), (float) (buffer.pointB.z - state.eye.z));
                gl.glColor4f(color.red * color.alpha, color.green * color.alpha, color.blue * color.alpha, color.alpha);
                gl.glEnable(GL10.GL_TEXTURE_2D);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureCache.getTexture(gl, lineStyle.texture));

                for (k = 0; k < buffer.lineVertices.size() / 3; k += maxVertices) {
                    int cnt = Math.min(maxVertices, buffer.lineVertices.size() / 3 - k);
                    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, buffer.lineVertices.view(k * 3, cnt * 3));
                    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, buffer.lineTexCoords.view(k * 2, cnt * 2));
                    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                    gl.glDrawArrays(GL10.GL_TRIANGLES, 0, cnt);
                }

                gl.glPopMatrix();
                style = lineStyle.groupStyle;
            }

            if (style instanceof IconStyle) {
                IconStyle iconStyle = (IconStyle) style;
                this.buildIconQuads(buffer, buffer.items, iconStyle, state);
                Color color = iconStyle.color;
                gl.glPushMatrix();
                // Same translation, using the eye stored in pointA by buildIconQuads.
                gl.glTranslatef((float) (buffer.pointA.x - state.eye.x), (float) (buffer.pointA.y - state.eye.y), (float) (buffer.pointA.z - state.eye.z));
                gl.glColor4f(color.red * color.alpha, color.green * color.alpha, color.blue * color.alpha, color.alpha);
                gl.glEnable(GL10.GL_TEXTURE_2D);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureCache.getTexture(gl, iconStyle.texture));

                for (k = 0; k < buffer.iconVertices.size() / 3; k += maxVertices) {
                    int cnt = Math.min(maxVertices, buffer.iconVertices.size() / 3 - k);
                    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, buffer.iconVertices.view(k * 3, cnt * 3));
                    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, buffer.iconTexCoords.view(k * 2, cnt * 2));
                    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                    gl.glDrawArrays(GL10.GL_TRIANGLES, 0, cnt);
                }

                gl.glPopMatrix();
            }
        }

        // Restores opaque white so later drawing is not tinted by the last style's color.
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }

    /**
     * Always reports ready, since geometry is built on demand while drawing.
     */
    @Override
    public boolean isReady() {
        return true;
    }

    /**
     * Drops all batches and their buffers. lastVersion is left as it is, so init regroups only
     * after the layer version changes again.
     */
    @Override
    public void release(GL10 gl) {
        this.batches.clear();
    }

}
