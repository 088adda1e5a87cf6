/*
 * Draws an interactive layer's markers as textured, vertex-coloured triangles, either for display
 * or into a picking buffer. Each pass keeps only ready markers (depth-sorted for overlay layers),
 * then groups consecutive markers that share a bitmap into bounded batches; drawBatch gets each
 * marker's geometry from PathRenderer and issues one glDrawArrays per batch. The vertex, texture,
 * colour, marker and batch buffers are fields reused across calls, so draws on one instance must
 * not overlap. transformAnchor maps a marker corner back to model space through the inverse
 * model-view.
 */
package com.renvinor.render.mesh;

import android.graphics.Bitmap;

import com.renvinor.cache.BitmapCache;
import com.renvinor.element.Marker;
import com.renvinor.element.MarkerState;
import com.renvinor.element.VectorElement;
import com.renvinor.geometry.Color;
import com.renvinor.geometry.Point3D;
import com.renvinor.geometry.ViewState;
import com.renvinor.layers.InteractiveLayer;
import com.renvinor.math.ColorUtils;
import com.renvinor.math.FloatList;
import com.renvinor.math.MatrixUtil;
import com.renvinor.projection3.Projection;
import com.renvinor.renderer.PathRenderer;
import com.renvinor.renderer.scene.PickingBuffer;
import com.renvinor.style.MarkerStyle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class MarkerLayer extends BaseLayer {
    // Depth comparator for marker ordering
    private final DepthComparator depthSorter;

    private final InteractiveLayer layer;
    private final PathRenderer placer;
    private final BitmapCache bitmapCache;

    /**
     * Reused RGBA output of ColorUtils.idToColor in picking batches.
     */
    private final float[] tmpColor;
    /**
     * Per-batch scratch lists cleared at the start of each drawBatch; colors gets one RGBA entry
     * for every xyz triple appended to vertices.
     */
    private final FloatList vertices;
    private final FloatList texCoords;
    private final FloatList colors;
    /**
     * Ready markers from the latest pass in draw order, replaced only when the ready count
     * changes.
     */
    private Marker[] markers;
    private ArrayList visibleMarkers;

    /**
     * Consecutive markers sharing one bitmap that await drawBatch; it is emptied after every
     * flush.
     */
    private ArrayList batch;

    public MarkerLayer(InteractiveLayer layer, Projection projection, BitmapCache bitmapCache) {
        super(projection);
        this.depthSorter = new DepthComparator(this);
        this.tmpColor = new float[4];
        this.vertices = new FloatList();
        this.texCoords = new FloatList();
        this.colors = new FloatList();
        this.markers = new Marker[0];
        this.visibleMarkers = new ArrayList();
        this.batch = new ArrayList();

        this.layer = layer;
        this.placer = new PathRenderer(projection);
        this.bitmapCache = bitmapCache;
    }

    /**
     * Only ready markers are kept. The array is reallocated only when the count changes, so
     * toArray fills it exactly with no trailing stale entries. Depth sorting happens only when
     * isOverlay is true; otherwise list order is kept.
     */
    private void sortMarkers(List markers, ViewState frame) {
        // Collect ready markers, sort them for depth only if necessary
        visibleMarkers.clear();
        for (Iterator it = markers.iterator(); it.hasNext(); ) {
            Marker m = (Marker)it.next();
            if (m.getMarkerState().ready) visibleMarkers.add(m);
        }
        if(this.markers.length != visibleMarkers.size()) {
            this.markers = new Marker[visibleMarkers.size()];
        }
        visibleMarkers.toArray(this.markers);
        if (this.layer.isOverlay()) {
            // The comparator reads this frame during the sort, so it must be set first.
            this.depthSorter.frame = frame;
            java.util.Arrays.sort(this.markers, this.depthSorter);
        }
    }

    /**
     * Markers with no style, or for which drawPath returns false, are skipped; frag records where
     * each marker's vertices began so the colour loop fills exactly the floats that marker
     * appended.
     */
    private void drawBatch(GL10 gl, List markers, Bitmap bitmap, ViewState frame, PickingBuffer pickingBuffer) {
        vertices.clear();
        texCoords.clear();
        colors.clear();

        // Reserve allowed space for the data
        vertices.reserve(markers.size() * 6 * 3);
        // Sized for six vertices per marker, as for vertices above: 10 markers reserve 180 vertex,
        // 120 texcoord and 240 colour floats.
        texCoords.reserve(markers.size() * 6 * 2);
        colors.reserve(markers.size() * 6 * 4);

        for(Iterator it = markers.iterator(); it.hasNext(); ) {
            Marker marker = (Marker)it.next();
            MarkerStyle style = (MarkerStyle)marker.getMarkerState().style;
            if(style == null) {
                continue;
            }
            MarkerState state = marker.getMarkerState();

            int frag = vertices.size();
            // In picking mode the pickingImage, not image, is passed to drawPath for texture
            // coordinates.
            boolean ok = placer.drawPath(marker, style, state.anchor, state.coords, state.angle, this.vertices, pickingBuffer != null ? style.pickingImage : style.image, this.texCoords);

            if(!ok) {
                continue;
            }
            if(pickingBuffer != null) {
                // Encode the picking id of the marker as its vertex color
                ColorUtils.idToColor(pickingBuffer.addItem(marker), tmpColor);

                // All vertices of one marker share its single id colour, so any of its pixels maps
                // back to that marker.
                while(frag < vertices.size()) {
                    colors.add(tmpColor[0], tmpColor[1], tmpColor[2], tmpColor[3]);
                    frag += 3;
                }
            } else {
                // Vertex color premultiplied by the alpha value
                Color color = style.color;

                while(frag < vertices.size()) {
                    // For example colour (1, 0.5, 0) with alpha 0.5 becomes (0.5, 0.25, 0, 0.5).
                    colors.add(color.red * color.alpha, color.green * color.alpha, color.blue * color.alpha, color.alpha);
                    frag += 3;
                }
            }
        }
        // Both branches bind the bitmap's texture from the cache; picking also switches that
        // texture to nearest filtering so texels are not interpolated.
        if(pickingBuffer == null) {
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, this.bitmapCache.getTexture(gl, bitmap));
        } else {
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, this.bitmapCache.getTexture(gl, bitmap));
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        }
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertices.getBuffer(0, this.vertices.size()));
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoords.getBuffer(0, this.texCoords.size()));
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, this.colors.getBuffer(0, this.colors.size()));
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        // The vertex count is floats divided by three, e.g. 180 floats draw 60 vertices as 20
        // triangles.
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, this.vertices.size() / 3);
    }

    /**
     * Returns the corner at minus half the style width and height, mapped by the marker matrix and
     * then by the inverse of the frame's model-view; non-markers return the given anchor and a
     * failed matrix computation returns null.
     */
    @Override
    public Point3D transformAnchor(VectorElement element, ViewState frame, Point3D anchor) {
        if(!(element instanceof Marker)) {
            return anchor;
        }
        Marker marker = (Marker)element;
        MarkerStyle style = (MarkerStyle)marker.getMarkerState().style;

        double[] transform = new double[16];
        // setView changes the shared placer's view, the same call the draw passes make.
        this.placer.setView(frame);
        if (!this.placer.computeMarkerMatrix(marker, style, marker.getMarkerState().anchor, marker.getMarkerState().coords, 0.0f, style.image.width, style.image.height, transform)) {
            return null;
        }

        double[] m = new double[16];
        MatrixUtil.invert(m, 0, frame.modelViewData, 0);

        // First four values hold the input point, the last four the intermediate result
        double[] src = {-style.width * 0.5, -style.height * 0.5, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0};
        // Each product writes into the half it does not read: the marker matrix reads 0-3 into
        // 4-7, the inverse reads 4-7 back into 0-3.
        MatrixUtil.multiplyMV(src, 4, transform, 0, src, 0);
        MatrixUtil.multiplyMV(src, 0, m, 0, src, 4);

        return new Point3D(src[0], src[1], src[2]);
    }

    /**
     * Nothing is set up here; GL textures come from bitmapCache when a batch draws.
     */
    @Override
    public void init(GL10 gl) {
    }

    /**
     * Picking pass: same batching as drawLayer but keyed on pickingImage, skipping markers without
     * one, with every batch assigning ids in pickingBuffer.
     */
    @Override
    public void drawOverlay(GL10 gl, ViewState frame, PickingBuffer pickingBuffer, LayerType layerType) {
        // Parsed as (layerType == OVERLAY) == isOverlay(): markers draw in the overlay pass when
        // isOverlay is true, otherwise in the base pass.
        if(layerType == LayerType.OVERLAY == layer.isOverlay()) {

            List elements = this.layer.getElements();
            if(elements == null || elements.isEmpty()) {
                return;
            }
            sortMarkers(elements, frame);
            this.placer.setView(frame);

            gl.glPushMatrix();
            // drawPath output is drawn under an identity model-view, so it must already include
            // the view transform; push and pop restore the caller's matrix.
            gl.glLoadIdentity();
            Bitmap lastBitmap = null;

            for(int i = 0; i < this.markers.length; i++) {
                Marker marker = this.markers[i];
                MarkerStyle style = (MarkerStyle)marker.getMarkerState().style;
                if(style == null || style.pickingImage == null) {
                    continue;
                }

                // Flush the batch if the image has changed or the batch has many items
                boolean change = style.pickingImage.bitmap != lastBitmap && lastBitmap != null;

                // The check precedes the add, so a batch can hold 2049 markers: it flushes only
                // once 2049 are queued.
                if(batch.size() > 2048) {
                    change = true;
                }
                if(change) {
                    drawBatch(gl, batch, lastBitmap, frame, pickingBuffer);
                    batch.clear();
                }
                batch.add(marker);
                lastBitmap = style.pickingImage.bitmap;
            }
            // Draws the partial batch left after the loop.
            if(lastBitmap != null) {
                drawBatch(gl, batch, lastBitmap, frame, pickingBuffer);
                batch.clear();
            }
            gl.glPopMatrix();

            // Only the texture-coordinate and colour arrays are disabled; the vertex array stays
            // enabled.
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        }
    }

    /**
     * Same flow as drawOverlay for display: batches keyed on style.image, and drawBatch gets a
     * null picking buffer so vertex colours come from style.color.
     */
    @Override
    public void drawLayer(GL10 gl, ViewState frame, LayerType layerType) {
        if(layerType == LayerType.OVERLAY == layer.isOverlay()) {
            List elements = this.layer.getElements();
            if(elements == null || elements.isEmpty()) {
                return;
            }
            sortMarkers(elements, frame);
            this.placer.setView(frame);

            gl.glPushMatrix();
            gl.glLoadIdentity();
            Bitmap lastBitmap = null;

            for(int i = 0; i < this.markers.length; i++) {
                Marker marker = this.markers[i];
                MarkerStyle style = (MarkerStyle)marker.getMarkerState().style;
                if(style == null) {
                    continue;
                }

                // Flush the batch if the image has changed or the batch has many items
                boolean change = style.image.bitmap != lastBitmap && lastBitmap != null;

                if(batch.size() > 2048) {
                    change = true;
                }
                if(change) {
                    drawBatch(gl, batch, lastBitmap, frame, null);
                    batch.clear();
                }
                batch.add(marker);
                lastBitmap = style.image.bitmap;
            }
            if(lastBitmap != null) {
                drawBatch(gl, batch, lastBitmap, frame, null);
                batch.clear();
            }
            gl.glPopMatrix();

            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        }
	}
	
    /**
     * Always true; textures are fetched from bitmapCache on demand in drawBatch rather than loaded
     * ahead.
     */
    @Override
    public boolean isReady() {
        return true;
    }

    /**
     * Nothing is freed here; this layer creates no GL objects of its own.
     */
    @Override
    public void release(GL10 gl) {
    }

}
