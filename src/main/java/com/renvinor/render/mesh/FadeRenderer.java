/*
 * Cross-fades between successive tile sets of a raster layer. init, called before drawing,
 * compares the layer revision with the last one loaded. On a change it keeps the old list as
 * previousTiles, takes the new one as currentTiles, and records the keys found in both. It
 * restarts fadeAlpha at 0 (at 1 for the first list), then raises it by 0.1 per call until it
 * reaches 1, unless fading is disabled. The public drawLayer draws the previous tiles at full
 * opacity under the current tiles, which are drawn with fadeAlpha, and the private drawLayer
 * shades and draws one tile mesh. isReady reports whether the fade has finished.
 */
package com.renvinor.render.mesh;

import com.renvinor.geometry.Color;
import com.renvinor.geometry.MapContext;
import com.renvinor.geometry.MapSettings;
import com.renvinor.geometry.MutableVector3D;
import com.renvinor.geometry.Point3D;
import com.renvinor.geometry.ViewState;
import com.renvinor.math.FloatList;
import com.renvinor.projection3.Projection;
import com.renvinor.raster.RasterLayer;
import com.renvinor.cache.TileTextureCache;
import com.renvinor.renderer.scene.VertexData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

public class FadeRenderer implements Layer {
    /**
     * Opacity of tiles that are new in currentTiles; it stays below 1.0 while a fade is in
     * progress, which also makes isReady return false.
     */
    private float fadeAlpha;
    private List currentTiles;
    private List previousTiles;
    /**
     * Revision of the layer last loaded; it starts at 0, so tiles are first taken once getRevision
     * returns some other value.
     */
    private long lastVersion;
    private final RasterLayer rasterLayer;
    private final Projection projection;
    private final TileTextureCache textureCache;
    private final MapSettings settings;
    /**
     * Unit vector at the view target, refreshed in the public drawLayer and read by the shading in
     * the private one.
     */
    private MutableVector3D targetNormal = new MutableVector3D();
    /**
     * Keys of tiles present in both the previous and current lists; each of these is drawn once,
     * at full opacity.
     */
    private Set sharedKeys = new HashSet();

    public FadeRenderer(RasterLayer rasterLayer, Projection projection, TileTextureCache textureCache, MapSettings settings) {
        this.rasterLayer = rasterLayer;
        this.projection = projection;
        this.textureCache = textureCache;
        this.settings = settings;
    }

    /**
     * Scratch arrays grow to the largest mesh seen and are then reused, so a frame allocates only
     * when a larger tile appears.
     */
    private float[] tempVertices = new float[0];
    private FloatList vertexBuffer = new FloatList();
    private float[] tempColors = new float[0];
    private FloatList colorBuffer = new FloatList();

    /**
     * Draws one tile only if its texture is already in the cache (peekTexture returns nonzero) and
     * its node bounds are visible from the eye; otherwise the tile is skipped for this frame.
     */
    private void drawLayer(GL10 gl, VertexData data, ViewState state, Color tint, float alpha) {
        int texture = textureCache.peekTexture(data.key.id);
        if (texture != 0 && data.key.node.bounds.isVisible(state.frustum, state.eye)) {
            Point3D eye = state.eye;
            double[] geometry = data.vertices;
            if (tempVertices.length < geometry.length) {
                tempVertices = new float[geometry.length];
            }

            // Vertices are made relative to the eye in double precision before narrowing to float,
            // which keeps large world coordinates precise near the viewer.
            float tv[] = tempVertices;
            double ex = eye.x;
            double ey = eye.y;
            double ez = eye.z;
            for (int k = 0; k < geometry.length; k += 3) {
                tv[k + 0] = (float) (geometry[k + 0] - ex);
                tv[k + 1] = (float) (geometry[k + 1] - ey);
                tv[k + 2] = (float) (geometry[k + 2] - ez);
            }

            vertexBuffer.clear();
            vertexBuffer.add(tv, geometry.length);

            // Alpha is premultiplied into the color: tint alpha 1.0 and fade 0.4 give a = 0.4 and
            // r = red * 0.4.
            float a = tint.alpha * alpha;
            float r = tint.red * a;
            float g = tint.green * a;
            float b = tint.blue * a;

            float[] normals = data.normals;
            // One RGBA color per vertex: three normal components map to four color floats, so 30
            // normal floats (10 vertices) need 40.
            if (tempColors.length < (normals.length * 4 / 3)) {
                tempColors = new float[normals.length * 4 / 3];
            }

            // simple directional shading from the normals
            float ts[] = tempColors;
            float rdx = (float) (targetNormal.x);
            float rdy = (float) (targetNormal.y);
            float rdz = (float) (targetNormal.z);
            for (int src = 0, dst = 0; src < normals.length; src += 3, dst += 4) {
                // Brightness is 0.45 plus 0.55 times the dot of normal and targetNormal. With unit
                // vectors it is 1.0 when they are parallel and 0.45 at right angles. Colors are
                // premultiplied by a.
                float s = 0.45f + (0.55f * ((normals[src + 0] * rdx) + (normals[src + 1] * rdy) + (normals[src + 2] * rdz)));
                ts[dst + 0] = s * r;
                ts[dst + 1] = s * g;
                ts[dst + 2] = s * b;
                ts[dst + 3] = a;
            }

            colorBuffer.clear();
            colorBuffer.add(ts, normals.length * 4 / 3);

            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer.subBuffer(0, vertexBuffer.size()));
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, data.texCoordBuffer);
            gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer.subBuffer(0, colorBuffer.size()));
            gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);

            // The index buffer's capacity is used as the index count, so the whole buffer is
            // drawn.
            gl.glDrawElements(GL10.GL_TRIANGLES, data.indexBuffer.capacity(), GL10.GL_UNSIGNED_SHORT, data.indexBuffer);
        }
    }

    @Override
    public void init(GL10 gl) {
        // Runs once per frame before drawing; only a changed revision swaps the tile lists, but
        // every call advances the fade.
        long nextVersion = rasterLayer.getRevision();
        if (nextVersion != lastVersion) {
            final List tiles = rasterLayer.getTiles();
            // A first tile list has nothing to fade from, so it starts fully opaque; every later
            // list starts at 0.
            fadeAlpha = (currentTiles != null) ? 0.0f : 1.0f;
            previousTiles = currentTiles;
            currentTiles = tiles;

            // keys present in both the previous and the current set are not faded
            sharedKeys.clear();
            if (currentTiles != null && previousTiles != null) {
                // Keys are matched through a hash map of the previous tiles, so matching relies on
                // the key's equals and hashCode.
                Map keys = new HashMap();
                for (Iterator iter = previousTiles.iterator(); iter.hasNext();) {
                    VertexData obj = (VertexData) iter.next();
                    keys.put(obj.key, obj);
                }
                for (Iterator iter = currentTiles.iterator(); iter.hasNext();) {
                    VertexData obj = (VertexData) iter.next();
                    if (keys.containsKey(obj.key)) {
                        sharedKeys.add(obj.key);
                    }
                }
            }

            lastVersion = nextVersion;
        }

        // Each call adds 0.1, so a fade takes about ten calls; the clamp keeps float rounding from
        // leaving the value just above 1.
        if (fadeAlpha < 1.0f) {
            fadeAlpha += 0.1f;
        }
        if (fadeAlpha > 1.0f) {
            fadeAlpha = 1.0f;
        }

        // Fading is skipped, leaving tiles fully opaque at once, when labels are hidden, the layer
        // cache is off, the tint is translucent, or the layer is not the map's base layer.
        if (!settings.isLabelsVisible() || !rasterLayer.getCacheEnabled()) {
            fadeAlpha = 1.0f;
        }

        Color tint = rasterLayer.getColor();
        if (tint.alpha < 1.0f) {
            fadeAlpha = 1.0f;
        }

        MapContext mapContext = rasterLayer.getMap();

        if (mapContext != null) {
            if (mapContext.layers.getBaseLayer() != rasterLayer) {
                fadeAlpha = 1.0f;
            }
        }
    }

    @Override
    public void drawLayer(GL10 gl, ViewState state, LayerType layer) {
        // Draws only in the base pass.
        if (layer != LayerType.BASE) {
            return;
        }
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnable(GL10.GL_TEXTURE_2D);

        Color tint = rasterLayer.getColor();

        // targetNormal, the unit normal at the target, is refreshed before drawing because the shading
        // reads it.
        projection.toUnitVector(state.target.x, state.target.y, state.target.z, this.targetNormal);

        // Old tiles are drawn first at full opacity, skipping shared keys, so the new tiles fade
        // in over them; once the fade ends the old list is no longer drawn.
        if (fadeAlpha < 1.0f && previousTiles != null) {
            for (Iterator c = previousTiles.iterator(); c.hasNext();) {
                VertexData element = (VertexData) c.next();
                if (sharedKeys.contains(element.key)) {
                    continue;
                }
                drawLayer(gl, element, state, tint, 1.0f);
            }
        }

        if (currentTiles != null) {
            for (Iterator c = currentTiles.iterator(); c.hasNext();) {
                VertexData element = (VertexData) c.next();
                // Shared tiles get full opacity, so a tile present in both lists does not dim
                // during the fade.
                drawLayer(gl, element, state, tint, sharedKeys.contains(element.key) ? 1.0f : fadeAlpha);
            }
        }

        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
    }

    @Override
    public boolean isReady() {
        // True when no fade is running.
        return fadeAlpha >= 1.0f;
    }

    @Override
    public void release(GL10 gl) {
    }

}
