/*
 * Renders a vector tile layer for one frame at a time. init swaps the two batch maps and rebuilds
 * the layer-wide billboard renderers whenever the overlay-list reference changes. It then builds
 * or reuses one TileBatch per visible tile with data, giving each batch one GeometryRenderer per
 * SimpleLayer, and releases batches for tiles that dropped out. drawLayer draws each
 * frustum-visible tile's geometry; in the BASE pass a per-tile stencil mask clips it to the tile.
 * The tiles' billboard renderers are drawn next, and the layer-wide billboard renderers last. init
 * must run before drawLayer, because visibleTiles is null until then.
 */
package com.renvinor.render.mesh;

import com.renvinor.cache.BitmapCache;
import com.renvinor.cache.TextureCache;
import com.renvinor.geometry.Point3D;
import com.renvinor.geometry.ViewState;
import com.renvinor.layers.InteractiveLayer;
import com.renvinor.layers.SimpleLayer;
import com.renvinor.layers.ToggleLayer;
import com.renvinor.layers.VectorTileLayer;
import com.renvinor.layers.VisibilityLayer;
import com.renvinor.log.DebugLog;
import com.renvinor.math.FloatList;
import com.renvinor.projection3.Projection;
import com.renvinor.renderer.scene.VertexData;
import com.renvinor.vectortiles.CacheValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class VectorTileLayerRenderer implements Layer {
    /**
     * Shared empty list used when the layer reports no visible tiles.
     */
    private static final List EMPTY_TILES = new ArrayList();
    private final VectorTileLayer layer;
    private final Projection camera;
    private final TextureCache textureCache;
    private final BitmapCache bitmapCache;
    /**
     * Set by init from the layer; drawLayer iterates it, so drawLayer cannot run before the first
     * init.
     */
    private List visibleTiles = null;
    /**
     * Batches whose tile passed the frustum test in the current drawLayer call; they are refilled
     * on every call and reused for the billboard pass.
     */
    private List stencilTiles = new ArrayList();
    /**
     * Double-buffered maps keyed by VertexData. Between init calls pendingBatches is always empty;
     * during init it holds the previous frame's batches for reuse.
     */
    private Map activeBatches = new HashMap();
    private Map pendingBatches = new HashMap();
    /**
     * Identity of the overlay list the billboard renderers were built from; null forces a rebuild.
     */
    private List lastLayers = new ArrayList();
    private List billboardRenderers = new ArrayList();
    /**
     * Scratch buffer for the stencil mask vertices, cleared on each use.
     */
    private FloatList vertexBuffer = new FloatList();

    public VectorTileLayerRenderer(VectorTileLayer layer, Projection camera, TextureCache textureCache, BitmapCache bitmapCache) {
        this.layer = layer;
        this.camera = camera;
        this.textureCache = textureCache;
        this.bitmapCache = bitmapCache;
    }

    /**
     * Draws the tile's triangles into the stencil buffer only. Vertices are converted to positions
     * relative to the eye, then indexed with unsigned shorts.
     */
    private void drawStencilMask(GL10 gl, VertexData tile, ViewState view) {
        this.vertexBuffer.clear();
        double[] vertices = tile.vertices;
        Point3D eye = view.eye;
        for (int i = 0; i < vertices.length; i += 3) {
            // Subtracting the eye in double precision before narrowing to float keeps nearby
            // geometry exact even when world coordinates are large.
            float x = (float) (vertices[i + 0] - eye.x);
            float y = (float) (vertices[i + 1] - eye.y);
            float z = (float) (vertices[i + 2] - eye.z);
            this.vertexBuffer.add(x, y, z);
        }
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertexBuffer.asBuffer(0, this.vertexBuffer.size()));
        // The index count is the capacity of the index buffer, so the whole buffer must hold valid
        // unsigned-short indices.
        gl.glDrawElements(GL10.GL_TRIANGLES, tile.indexBuffer.capacity(), GL10.GL_UNSIGNED_SHORT, tile.indexBuffer);
        // Texturing is re-enabled afterwards whatever its state was before the call.
        gl.glEnable(GL10.GL_TEXTURE_2D);
    }

    /**
     * Per-frame setup. It swaps the maps, rebuilds the billboard renderers if needed, initialises
     * them, then builds, reuses, releases and initialises the tile batches, in that order.
     */
    @Override
    public void init(GL10 gl) {
        // After the swap, pendingBatches holds last frame's batches and activeBatches is the empty
        // map cleared at the end of the previous init.
        Map oldBatches = this.pendingBatches;
        this.pendingBatches = this.activeBatches;
        this.activeBatches = oldBatches;

        List layers = this.layer.getOverlayLayers();
        // This is a reference comparison. Renderers are rebuilt only when a different list object
        // is returned (or after release), not when the same list changes its contents.
        if (layers != this.lastLayers) {
            Iterator i = this.billboardRenderers.iterator();
            while (i.hasNext()) {
                BaseLayer renderer = (BaseLayer) i.next();
                renderer.release(gl);
            }
            this.billboardRenderers.clear();
            i = layers.iterator();
            while (i.hasNext()) {
                VisibilityLayer vo = (VisibilityLayer) i.next();
                BaseLayer renderer = null;
                // InteractiveLayer is tested first, so a layer that is both kinds gets a
                // MarkerLayer; layers of neither kind are logged and skipped.
                if (vo instanceof InteractiveLayer) {
                    renderer = new MarkerLayer((InteractiveLayer) vo, this.camera, this.bitmapCache);
                } else if (vo instanceof ToggleLayer) {
                    renderer = new FadingBillboardRenderer((ToggleLayer) vo, this.camera);
                }
                if (renderer != null) {
                    this.billboardRenderers.add(renderer);
                } else {
                    DebugLog.error("VectorTileLayerRenderer: unknown billboard layer type");
                }
            }
            this.lastLayers = layers;
        }
        // Billboard renderers are initialised every frame, not only when rebuilt, because their
        // init does per-frame work such as fading.
        Iterator i = this.billboardRenderers.iterator();
        while (i.hasNext()) {
            BaseLayer renderer = (BaseLayer) i.next();
            renderer.init(gl);
        }

        // query visible tiles
        this.visibleTiles = this.layer.getVisibleTiles();
        if (this.visibleTiles == null) {
            this.visibleTiles = EMPTY_TILES;
        }

        i = this.visibleTiles.iterator();
        while (i.hasNext()) {
            VertexData tile = (VertexData) i.next();
            // A visible tile whose data is not cached yet gets no batch this frame, so any batch
            // it had is released below.
            CacheValue dataTile = this.layer.getTile(tile.key.node);

            if (dataTile != null) {
                // A tile seen last frame keeps its batch and renderers, while a new tile gets
                // fresh GeometryRenderers, one per layer of its data.
                TileBatch batch = (TileBatch) this.pendingBatches.get(tile);
                if (batch == null) {
                    // new tile batch, create renderers
                    List layerRenderers = new ArrayList();
                    Iterator n = dataTile.getLayers().iterator();
                    while (n.hasNext()) {
                        SimpleLayer geomLayer = (SimpleLayer) n.next();
                        layerRenderers.add(new GeometryRenderer(geomLayer, this.camera, this.textureCache, false));
                    }
                    // New batches start with an empty billboard list.
                    List billboardRenderers = new ArrayList();
                    batch = new TileBatch(dataTile, layerRenderers, billboardRenderers);
                }

                this.activeBatches.put(tile, batch);
            }
        }

        // release old batches
        i = this.pendingBatches.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry e = (Map.Entry) i.next();
            VertexData key = (VertexData) e.getKey();
            TileBatch batch = (TileBatch) e.getValue();
            // Only batches not carried into activeBatches are released; reused batches are shared
            // by both maps at this point.
            if (!this.activeBatches.containsKey(key)) {
                Iterator n = batch.geometryRenderers.iterator();
                while (n.hasNext()) {
                    GeometryRenderer renderer = (GeometryRenderer) n.next();
                    renderer.release(gl);
                }
                n = batch.billboardRenderers.iterator();
                while (n.hasNext()) {
                    BaseLayer renderer = (BaseLayer) n.next();
                    renderer.release(gl);
                }
            }
        }

        // init batches
        i = this.activeBatches.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry e = (Map.Entry) i.next();
            TileBatch batch = (TileBatch) e.getValue();
            Iterator n = batch.geometryRenderers.iterator();
            while (n.hasNext()) {
                GeometryRenderer renderer = (GeometryRenderer) n.next();
                renderer.init(gl);
            }
            n = batch.billboardRenderers.iterator();
            while (n.hasNext()) {
                BaseLayer renderer = (BaseLayer) n.next();
                renderer.init(gl);
            }
        }

        // Clearing the old map restores the rule that pendingBatches is empty between frames.
        this.pendingBatches.clear();
    }

    /**
     * Draws tile geometry for the given pass, then the per-tile billboards, then the layer-wide
     * billboard renderers, so the overlays land on top of the tiles.
     */
    @Override
    public void drawLayer(GL10 gl, ViewState view, LayerType type) {
        if (type == LayerType.BASE) {
            // This method turns the stencil test on only for the BASE pass, so the stencil calls
            // below take effect only then.
            gl.glEnable(GL10.GL_STENCIL_TEST);
        }
        Iterator i;

        this.stencilTiles.clear();

        i = this.visibleTiles.iterator();
        while (i.hasNext()) {
            VertexData tile = (VertexData) i.next();
            TileBatch batch = (TileBatch) this.activeBatches.get(tile);
            if (batch == null) {
                continue;
            }

            // Tiles outside the view frustum are skipped entirely, both for geometry and for their
            // billboards.
            if (tile.key.node.bounds.isVisible(view.frustum, view.eye)) {
                this.stencilTiles.add(batch);

                if (type == LayerType.BASE) {
                    // Each tile restarts its mask. The whole stencil buffer is set to 0xFF, then
                    // the tile's footprint is overwritten with 0 while colour writes are off.
                    gl.glClearStencil(0xFF);
                    gl.glClear(GL10.GL_STENCIL_BUFFER_BIT);
                    gl.glColorMask(false, false, false, false);
                    gl.glStencilFunc(GL10.GL_ALWAYS, 0, 0);
                    gl.glStencilOp(GL10.GL_REPLACE, GL10.GL_REPLACE, GL10.GL_REPLACE);

                    drawStencilMask(gl, tile, view);
                    gl.glColorMask(true, true, true, true);
                }

                // Each geometry renderer in a batch gets the next stencil value, starting at 1.
                int drawValue = 0;
                Iterator n = batch.geometryRenderers.iterator();
                while (n.hasNext()) {
                    GeometryRenderer renderer = (GeometryRenderer) n.next();
                    drawValue++;
                    // A pixel passes when drawValue is greater than its stencil value, and on pass
                    // it is set to drawValue. Outside the tile (0xFF) nothing passes. Inside (0),
                    // renderer 1 draws each pixel once, since 1 > 1 fails on a repeat, and
                    // renderer 2 can still draw over it (2 > 1).
                    gl.glStencilFunc(GL10.GL_GREATER, drawValue, 0xFF);
                    gl.glStencilOp(GL10.GL_KEEP, GL10.GL_KEEP, GL10.GL_REPLACE);

                    renderer.drawLayer(gl, view, type);
                }
            }
        }

        if (type == LayerType.BASE) {
            gl.glDisable(GL10.GL_STENCIL_TEST);
        }

        // Billboards are drawn after the stencil test is off, so they are not clipped to their
        // tile.
        i = this.stencilTiles.iterator();
        while (i.hasNext()) {
            TileBatch batch = (TileBatch) i.next();
            Iterator n = batch.billboardRenderers.iterator();
            while (n.hasNext()) {
                BaseLayer renderer = (BaseLayer) n.next();
                renderer.drawLayer(gl, view, type);
            }
        }

        // The layer-wide renderers are drawn last, on top of all tiles.
        i = this.billboardRenderers.iterator();
        while (i.hasNext()) {
            BaseLayer renderer = (BaseLayer) i.next();
            renderer.drawLayer(gl, view, type);
        }
    }

    /**
     * True only when every layer-wide billboard renderer and every renderer in every active batch
     * is ready. It returns false at the first one that is not, and true when there are none.
     */
    @Override
    public boolean isReady() {
        Iterator i;
        Iterator n;
        i = this.billboardRenderers.iterator();
        while (i.hasNext()) {
            BaseLayer renderer = (BaseLayer) i.next();
            if (!renderer.isReady()) {
                return false;
            }
        }
        i = this.activeBatches.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry e = (Map.Entry) i.next();
            TileBatch batch = (TileBatch) e.getValue();
            n = batch.geometryRenderers.iterator();
            while (n.hasNext()) {
                GeometryRenderer renderer = (GeometryRenderer) n.next();
                if (!renderer.isReady()) {
                    return false;
                }
            }
            n = batch.billboardRenderers.iterator();
            while (n.hasNext()) {
                BaseLayer renderer = (BaseLayer) n.next();
                if (!renderer.isReady()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Releases every active batch and the layer-wide billboard renderers and empties both
     * collections. pendingBatches is already empty between inits, so it has nothing to release.
     */
    @Override
    public void release(GL10 gl) {
        Iterator i = this.activeBatches.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry e = (Map.Entry) i.next();
            TileBatch batch = (TileBatch) e.getValue();
            Iterator n = batch.geometryRenderers.iterator();
            while (n.hasNext()) {
                GeometryRenderer renderer = (GeometryRenderer) n.next();
                renderer.release(gl);
            }
            n = batch.billboardRenderers.iterator();
            while (n.hasNext()) {
                BaseLayer renderer = (BaseLayer) n.next();
                renderer.release(gl);
            }
        }
        this.activeBatches.clear();
        i = this.billboardRenderers.iterator();
        while (i.hasNext()) {
            BaseLayer renderer = (BaseLayer) i.next();
            renderer.release(gl);
        }
        this.billboardRenderers.clear();
        // A null lastLayers makes the next init rebuild the billboard renderers from the current
        // overlay list.
        this.lastLayers = null;
    }
}
