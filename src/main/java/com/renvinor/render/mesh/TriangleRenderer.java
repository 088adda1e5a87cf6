/*
 * Draws the polygons of a plain layer as flat-colored triangles. On every draw call, prepare
 * rebuilds the eye-relative vertices and the per-vertex RGBA bytes from each polygon's style and
 * shading, plus one pick color per vertex when a picking buffer is given. Both draw methods then
 * send these in batches sized by GlUtils.getBatchSize during the overlay pass. drawLayer uses the
 * style colors and drawOverlay the pick colors. Nothing is cached, so init and release do nothing
 * and isReady is always true.
 */
package com.renvinor.render.mesh;

import com.renvinor.element.Polygon3D;
import com.renvinor.element.VectorElement;
import com.renvinor.geometry.Color;
import com.renvinor.geometry.Point3D;
import com.renvinor.geometry.ViewState;
import com.renvinor.layers.PlainLayer;
import com.renvinor.math.ByteList;
import com.renvinor.math.FloatList;
import com.renvinor.math.GlUtils;
import com.renvinor.math.ColorUtils;
import com.renvinor.style.PolygonStyle;
import com.renvinor.projection3.Projection;
import com.renvinor.renderer.scene.PickingBuffer;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class TriangleRenderer implements BillboardRenderer {
    private FloatList vertices = new FloatList();
    private ByteList colors = new ByteList();
    private ByteList selectionColors = new ByteList();
    private byte[] selectionColor = new byte[4]; // tmp for render method
    private final PlainLayer source;

    public TriangleRenderer(PlainLayer source, Projection spec) {
        this.source = source;
    }

    private void prepare(ViewState state, PickingBuffer pick) {
        List<Polygon3D> polygons = source.getElements();

        // A missing list is treated as empty, so nothing is drawn.
        if (polygons == null) {
            polygons = new ArrayList<Polygon3D>(0);
        }

        Point3D eye = state.eye;

        vertices.clear();
        colors.clear();
        selectionColors.clear();

        for (Polygon3D poly : polygons) {
            PolygonStyle style = (PolygonStyle) poly.getPolygonState().style;
            // Polygons without a style are skipped and add no vertices, which keeps the vertex and
            // color lists aligned.
            if (style == null) {
                continue;
            }

            // Polygon vertices are stored relative to the polygon origin; the origin is moved
            // relative to the eye in double precision before narrowing to float.
            Point3D origin = poly.getPolygonState().mapPos;
            float ox = (float) (origin.x - eye.x);
            float oy = (float) (origin.y - eye.y);
            float oz = (float) (origin.z - eye.z);

            float[] v = poly.getPolygonState().vertices;
            // Only complete x, y, z triples are read.
            for (int i = 0; (i + 3) <= v.length; i += 3) {
                vertices.add(ox + v[i + 0], oy + v[i + 1], oz + v[i + 2]);
            }

            Color col = style.color;
            float shade[] = poly.getPolygonState().colors;
            for (int i = 0; (i < shade.length); i += 3) {
                // Colors are premultiplied by the style alpha and scaled to 0..255: shade 1.0,
                // alpha 0.5 and red 1.0 give 127.5, stored as 127, with an alpha byte of 127;
                // values above 127 wrap to negative bytes, which GL reads back as unsigned.
                float r = shade[i + 0] * col.alpha * 255;
                float g = shade[i + 1] * col.alpha * 255;
                float b = shade[i + 2] * col.alpha * 255;
                float a = col.alpha;

                colors.add((byte) (r * col.red), (byte) (g * col.green), (byte) (b * col.blue), (byte) (a * 255));
            }

            if (pick != null) {
                // Each polygon gets its own key from the picking buffer, encoded into the shared
                // four-byte scratch color and repeated once per vertex.
                int key = pick.addItem(poly);
                ColorUtils.encode(key, selectionColor);
                for (int i = 0; (i < shade.length); i += 3) {
                    selectionColors.add(selectionColor[0], selectionColor[1], selectionColor[2], selectionColor[3]);
                }
            }
        }
    }

    @Override
    public Point3D transformAnchor(VectorElement el, ViewState state, Point3D mapPos) {
        return mapPos;
    }

    @Override
    public void init(GL10 gl) {

    }

    @Override
    public void drawOverlay(GL10 gl, ViewState state, PickingBuffer pick, LayerType layer) {
        if (layer != LayerType.OVERLAY) {
            return;
        }
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);

        this.prepare(state, pick);

        int count = GlUtils.getBatchSize(gl);
        // n counts vertices; with 10 vertices and a batch size of 6, the draws cover vertices 0-5
        // and then 6-9, using offsets n*3 into the positions and n*4 into the colors.
        for (int n = 0; n < vertices.size() / 3; n += count) {
            int len = Math.min(count, (vertices.size() / 3) - n);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices
                    .subBuffer(n * 3, len * 3));
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

            gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, selectionColors
                    .subBuffer(n * 4, len * 4));
            gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

            gl.glDrawArrays(GL10.GL_TRIANGLES, 0, len);
        }
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
    }

    @Override
    public void drawLayer(GL10 gl, ViewState state, LayerType layer) {
        if (layer != LayerType.OVERLAY) {
            return;
        }
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);

        this.prepare(state, null);

        int count = GlUtils.getBatchSize(gl);
        for (int n = 0; n < vertices.size() / 3; n += count) {
            int len = Math.min(count, (vertices.size() / 3) - n);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices.subBuffer(n * 3, len * 3));
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

            gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, colors.subBuffer(n * 4, len * 4));
            gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

            gl.glDrawArrays(GL10.GL_TRIANGLES, 0, len);
        }
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void release(GL10 gl) {
    }
}
