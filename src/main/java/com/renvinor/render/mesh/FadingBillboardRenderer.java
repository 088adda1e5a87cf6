/*
 * Draws the text labels of a toggleable overlay layer as textured billboards that fade in and out.
 * The textures map, keyed by each Text element, holds a TextureEntry for every label that has a GL
 * texture. init runs once per frame: it uploads new or changed label textures, at most four per
 * frame, and moves every entry's alpha toward 1 or 0 over 400 ms. drawLayer then draws the
 * textured quads built by PathRenderer.drawPath, and drawOverlay draws the same geometry
 * untextured into a PickingBuffer. isReady stays false while uploads are deferred or any fade is
 * unfinished, and release frees every GL texture.
 */
package com.renvinor.render.mesh;

import com.renvinor.element.LabelPlacement;
import com.renvinor.element.Text;
import com.renvinor.element.TextLabel;
import com.renvinor.element.VectorElement;
import com.renvinor.geometry.Point3D;
import com.renvinor.geometry.Texture;
import com.renvinor.geometry.ViewState;
import com.renvinor.renderer.PathRenderer;
import com.renvinor.layers.ToggleLayer;
import com.renvinor.math.GlUtils;
import com.renvinor.math.MatrixUtil;
import com.renvinor.math.FloatList;
import com.renvinor.style.TextStyle;
import com.renvinor.projection3.Projection;
import com.renvinor.renderer.scene.PickingBuffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class FadingBillboardRenderer extends BaseLayer {
    /**
     * Shared empty list used in place of a layer with no elements, so init's loop needs no null
     * check.
     */
    private static final List EMPTY_BILLBOARDS = new ArrayList();
    /**
     * Scratch buffers reused for every billboard; both are cleared before each drawPath call, so
     * they only hold the billboard being drawn.
     */
    private final FloatList vertices = new FloatList();
    private final FloatList texCoords = new FloatList();
    /**
     * Maps each Text billboard to its TextureEntry; an entry stays here after its element leaves
     * the layer until its fade-out reaches 0.
     */
    private Map textures = new HashMap();
    /**
     * Recomputed by each init call: true only when no upload was deferred and no entry is still
     * between alpha 0 and 1.
     */
    private boolean ready = false;
    private final ToggleLayer layer;
    private final PathRenderer projector;

    public FadingBillboardRenderer(ToggleLayer layer, Projection projector) {
        super(projector);
        this.layer = layer;
        // Wraps the projection; every caller runs setView before using it, so it always works with
        // the current frame's view.
        this.projector = new PathRenderer(projector);
    }

    /**
     * Returns anchor unchanged for elements that are not Text, and null when the marker matrix
     * cannot be computed for the label. Otherwise it maps the label corner through the marker
     * matrix and then the modelview.
     */
    @Override
    public Point3D transformAnchor(VectorElement billboard, ViewState view, Point3D anchor) {
        if (!(billboard instanceof Text)) {
            return anchor;
        }
        Text labelBillboard = (Text) billboard;
        TextStyle style = (TextStyle) labelBillboard.getTextState().style;
        TextLabel texture = labelBillboard.getTextState().label;
        double[] markerMatrix =  new double[16];
        projector.setView(view);
        // A false result here means the label has no placement for this view, which callers
        // receive as a null point.
        if (!projector.computeMarkerMatrix(labelBillboard, style, labelBillboard.getTextState().anchor, labelBillboard.getTextState().coords, 0.0f, texture.width, texture.height,
                markerMatrix)) {
            return null;
        }
        // The point below is the label's lower-left corner relative to its centre; for example, a
        // 40 by 10 style starts at (-20, -5, 0, 1). The marker matrix maps it into point[4..7],
        // and the modelview maps that back into point[0..3].
        double[] viewMatrix = new double[16];
        // The modelview is copied so the view state stays unchanged.
        MatrixUtil.copyMatrix(viewMatrix, 0, view.modelViewData, 0);

        // transform the anchor by the marker and view matrices
        double[] point = new double[8];
        // anchor
        point[0] = -style.width * 0.5;
        point[1] = -style.height * 0.5;
        point[2] = 0;
        // homogeneous coordinate; elements 4..7 hold the intermediate result
        point[3] = 1;
        point[4] = 0;
        point[5] = 0;
        point[6] = 0;
        point[7] = 0;

        // apply the marker matrix
        MatrixUtil.transformVector(point, 4, markerMatrix, 0, point, 0);
        // apply the view (modelview) matrix
        MatrixUtil.transformVector(point, 0, viewMatrix, 0, point, 4);

        // Only x, y and z are returned, with no division by the fourth component.
        return new Point3D(point[0], point[1], point[2]);
    }

    /**
     * Must run once per frame before drawing, because the fade step uses the time since each
     * entry's lastUpdate. Calls to this method share a budget of four texture uploads, counted in
     * added.
     */
    @Override
    public void init(GL10 gl) {
        List billboards;
        // A layer reporting no elements is treated like an empty list, so every existing entry
        // goes unused and fades out.
        if (layer.hasElements()) {
            billboards = this.layer.getElements();
        } else {
            billboards = null;
        }
        if (billboards == null) {
            billboards = EMPTY_BILLBOARDS;
        }

        long now = System.currentTimeMillis();
        // Every entry starts the frame unused; only billboards found below set used back to true,
        // and the rest fade out in the second loop.
        Iterator i = this.textures.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry e = (Map.Entry) i.next();
            TextureEntry entry = (TextureEntry) e.getValue();
            entry.used = false;
        }

        // Set to true before the scan, then cleared whenever an upload is deferred or a fade is
        // still in progress.
        this.ready = true;
        boolean enabled = this.layer.isEnabled();
        int added = 0;

        for (Iterator it = billboards.iterator(); it.hasNext();) {
            // Every element of the layer must be a Text, or this cast throws.
            Text billboard = (Text) it.next();
            // A billboard with no style, or one not yet marked ready, gets no entry this frame, so
            // an existing entry for it fades out.
            if (billboard.getTextState().style != null && billboard.getTextState().ready) {
                TextLabel texture = billboard.getTextState().label;
                if (texture != null) {
                    TextureEntry existingEntry = (TextureEntry) this.textures.get(billboard);
                    float prevAlpha = 0.0f;
                    // A new billboard starts at alpha 0 with prevTime equal to now, so its first
                    // dt is 0 and its fade-in begins on the next frame.
                    long prevTime = now;
                    TextureEntry entry;
                    if (existingEntry != null) {
                        entry = existingEntry;
                        prevAlpha = entry.alpha;
                        prevTime = entry.lastUpdate;
                        // check if we have to update
                        if (!texture.equals(entry.label)) {
                            // at most 4 textures are uploaded per frame
                            if (added < 4) {
                                // A changed label is replaced only while the upload budget allows
                                // it. Otherwise the old entry and texture stay in use until a
                                // later frame.
                                GlUtils.deleteTexture(gl, entry.glTexture);
                                entry = null;
                            }
                        }
                    } else {
                        entry = null;
                    }

                    if (entry == null) {
                        // Uploads beyond four per frame are skipped. The billboard gets no entry
                        // yet and ready is cleared, so a later frame retries it.
                        if (added < 4) {
                            // recreate texture
                            Texture labelTexture = texture.render();
                            int glTexture = GlUtils.loadTexture(gl, labelTexture.bitmap);
                            // Clamping keeps the edges of the label texture from wrapping onto the
                            // opposite side when sampled.
                            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
                            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
                            entry = new TextureEntry(texture, glTexture, labelTexture);
                            this.textures.put(billboard, entry);
                            // The bitmap is recycled once it is uploaded, and the GL texture is
                            // what gets drawn. The entry still keeps the Texture object, which
                            // drawPath receives.
                            labelTexture.bitmap.recycle();
                            added++;
                        } else {
                            // The skipped billboard is left out of the map, so it is neither
                            // marked used nor drawn this frame.
                            this.ready = false;
                            continue;
                        }
                    }

                    entry.used = true;
                    // A replacement entry inherits the alpha and timestamp of the one it replaces,
                    // so a label change does not restart the fade from 0.
                    entry.alpha = prevAlpha;
                    entry.lastUpdate = prevTime;
                }
            }
        }

        i = this.textures.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry e = (Map.Entry) i.next();
            TextureEntry entry = (TextureEntry) e.getValue();

            // The elapsed milliseconds since this entry's last step are taken before lastUpdate is
            // moved to now.
            float dt = now - entry.lastUpdate;
            entry.lastUpdate = now;

            if (entry.used) {
                if (enabled) {
                    // update fading
                    entry.alpha += dt / 400.0f;
                    // Alpha rises by dt/400 per frame, so a 0-to-1 fade takes 400 ms. For example,
                    // at 100 ms per frame alpha goes 0.25, 0.5, 0.75 and then 1, clamped, and
                    // ready stays false until the last step.
                    if (entry.alpha < 1.0f) {
                        this.ready = false;
                    } else {
                        entry.alpha = 1.0f;
                    }
                } else {
                    // With the layer disabled there is no fade: used entries jump straight to 1.
                    entry.alpha = 1.0f;
                }
            } else {
                if (enabled) {
                    // Fade-out mirrors fade-in. An entry at alpha 0.3 with dt of 200 ms drops to
                    // -0.2, which is clamped to 0 and then removed.
                    entry.alpha -= dt / 400.0f;
                    if (entry.alpha > 0.0f) {
                        this.ready = false;
                    } else {
                        entry.alpha = 0.0f;
                    }
                } else {
                    entry.alpha = 0.0f;
                }

                // Entries that reach 0 lose their GL texture and are removed through the iterator,
                // which is required to remove during the walk.
                if (entry.alpha == 0.0f) {
                    GlUtils.deleteTexture(gl, entry.glTexture);
                    i.remove();
                }
            }
        }
    }

    /**
     * Draws each visible label's untextured geometry, registering the billboard with the pick
     * buffer just before its triangles are drawn. It runs only in the pass whose type matches the
     * layer's overlay flag.
     */
    @Override
    public void drawOverlay(GL10 gl, ViewState view, PickingBuffer pickBuffer, LayerType type) {
        // draw only in the pass that matches the layer's overlay setting
        if ((type == LayerType.OVERLAY) == this.layer.isOverlay()) {
            projector.setView(view);
            // Texturing and texture coordinates are switched off because only the geometry is
            // drawn for picking.
            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glPushMatrix();
            // The modelview is set to identity so the vertices from drawPath are used as given;
            // the pop below restores the caller's matrix.
            gl.glLoadIdentity();

            for (Iterator i = this.textures.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry) i.next();
                Text billboard = (Text) e.getKey();
                TextureEntry entry = (TextureEntry) e.getValue();
                // The style comes from the label captured when the texture was uploaded, while the
                // position comes from the billboard's current placement.
                TextStyle style = (TextStyle) entry.label.style;
                if (style != null && style.visible) {
                    LabelPlacement placement = billboard.getTextState();
                    this.vertices.clear();
                    this.texCoords.clear();

                    if (this.projector.drawPath(billboard, style, placement.anchor, placement.coords, placement.angle, this.vertices, entry.bitmap,
                            this.texCoords)) {
                        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertices.asBuffer(0, this.vertices.size()));
                        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                        pickBuffer.addItemWithColor(gl, billboard);
                        // drawPath emits three floats per vertex, so the vertex count is size / 3,
                        // for example 18 floats make 6 vertices, or two triangles.
                        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, this.vertices.size() / 3);
                    }
                }
            }
            gl.glPopMatrix();
        }
    }

    /**
     * Draws every entry's textured quads, faded by its alpha, in the pass that matches the layer's
     * overlay flag. Unlike drawOverlay, style.visible is not checked here.
     */
    @Override
    public void drawLayer(GL10 gl, ViewState view, LayerType type) {
        if ((type == LayerType.OVERLAY) == this.layer.isOverlay()) {
            // With no entries there is nothing to draw, so no GL state is changed at all.
            if (textures.isEmpty()) {
                return;
            }
            projector.setView(view);
            gl.glColor4f(1, 1, 1, 1);
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glPushMatrix();
            gl.glLoadIdentity();

            for (Iterator i = this.textures.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry) i.next();
                Text billboard = (Text) e.getKey();
                TextureEntry entry = (TextureEntry) e.getValue();
                TextStyle style = (TextStyle) entry.label.style;
                if (style != null) {
                    LabelPlacement placement = billboard.getTextState();
                    this.vertices.clear();
                    this.texCoords.clear();

                    if (this.projector.drawPath(billboard, style, placement.anchor, placement.coords, placement.angle, this.vertices, entry.bitmap,
                            this.texCoords)) {
                        // Each billboard binds its own texture, so the draw calls cannot be merged
                        // across billboards.
                        gl.glBindTexture(GL10.GL_TEXTURE_2D, entry.glTexture);
                        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertices.asBuffer(0, this.vertices.size()));
                        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoords.asBuffer(0, this.texCoords.size()));
                        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                        // fade by the entry's alpha
                        gl.glColor4f(entry.alpha, entry.alpha, entry.alpha, entry.alpha);
                        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, this.vertices.size() / 3);
                    }
                }
            }
            gl.glPopMatrix();
            // Colour is reset to opaque white and the texture-coordinate array is disabled, so
            // later layers do not inherit the last billboard's fade or arrays.
            gl.glColor4f(1, 1, 1, 1);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        }
    }

    /**
     * Reports init's last result: false while uploads are pending or fades are still running.
     */
    @Override
    public boolean isReady() {
        return this.ready;
    }

    /**
     * Deletes every GL texture and empties the map, so the next init re-uploads all labels,
     * subject to the four-per-frame budget.
     */
    @Override
    public void release(GL10 gl) {
        Iterator i = this.textures.values().iterator();
        while (i.hasNext()) {
            TextureEntry e = (TextureEntry) i.next();
            GlUtils.deleteTexture(gl, e.glTexture);
        }
        this.textures.clear();
    }
}
