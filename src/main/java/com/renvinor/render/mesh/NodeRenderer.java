/*
 * Keeps the textured 3D models of an elevation layer loaded and draws those whose textures are all
 * uploaded. nodeMap holds a NodeState per element id and meshMap a GeometryEntry per texture
 * reference id, so models naming the same texture id share one entry. init, run each frame before
 * drawing, rebuilds the visible and referenced flags from the layer, uploads textures within a
 * memory budget and updates readiness. It then keeps ready related nodes shown as substitutes,
 * removes unflagged nodes and deletes unreferenced textures. drawLayer draws ready models,
 * drawOverlay draws them for picking through NodePickDecoder, and isReady reports whether every
 * visible node is ready.
 */
package com.renvinor.render.mesh;

import com.renvinor.element.ElementRef;
import com.renvinor.element.NMLModel;
import com.renvinor.element.NMLModelData;
import com.renvinor.element.NMLModelProxy;
import com.renvinor.element.VectorElement;
import com.renvinor.geometry.Point3D;
import com.renvinor.geometry.ViewState;
import com.renvinor.layers.ElevationLayer;
import com.renvinor.math.LongKeyHashMap;
import com.renvinor.math.LruListEntry;
import com.renvinor.math.MatrixUtil;
import com.renvinor.projection3.Projection;
import com.renvinor.render.DrawMode;
import com.renvinor.render.RenderGroup;
import com.renvinor.render.Texture;
import com.renvinor.renderer.scene.PickingBuffer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class NodeRenderer implements BillboardRenderer {

    // node states keyed by element id, texture entries keyed by texture reference id.
    // a node is ready once all of its textures are uploaded.
    private final ElevationLayer layerSource;
    /**
     * Element id to NodeState; entries whose visible flag is not set are removed at the end of
     * init.
     */
    private final LongKeyHashMap nodeMap;
    /**
     * Texture reference id to GeometryEntry; entries not referenced during an init call have their
     * texture deleted.
     */
    private final LongKeyHashMap meshMap;

    /**
     * Alpha test function and reference, saved before drawLayer changes them and restored
     * afterwards.
     */
    private int[] savedAlphaFunc = new int[1];
    private float[] savedAlphaRef = new float[1];

    /**
     * Scratch matrices reused for every model: modelMatrix holds the eye-relative double copy, and
     * glMatrix its float form for glMultMatrixf.
     */
    private double[] modelMatrix = new double[16];
    private float[] glMatrix = new float[16];

    /**
     * Sets referenced on every texture of the node and visible on the node, so the cleanup at the
     * end of init keeps both; it is called only on nodes that are already ready, so isReady is
     * unaffected.
     */
    private void markUsed(NodeState s) {
        // keep the node and all of its textures alive
        for (ElementRef e : (Collection<ElementRef>) s.node.getModelData().nodeMap.values()) {
            GeometryEntry geom = (GeometryEntry) meshMap.get(e.id);
            if (geom != null) {
                geom.referenced = true;
            }
        }
        s.visible = true;
    }

    public NodeRenderer(ElevationLayer config, Projection proj) {
        this.layerSource = config;
        nodeMap = new LongKeyHashMap();
        meshMap = new LongKeyHashMap();
    }


    @Override
    public Point3D transformAnchor(VectorElement el, ViewState state, Point3D mapPos) {
        // Proxies anchor at their own position and models at their model data position; any other
        // element keeps the given mapPos.
        if (el instanceof NMLModelProxy) {
            NMLModelProxy m = (NMLModelProxy) el;
            return m.getData().position;
        }
        if (el instanceof NMLModel) {
            NMLModel m = (NMLModel) el;
            return m.getModelData().mapPos;
        }

        return mapPos;
    }

    @Override
    public void init(GL10 gl) {
        // clear visibility flags; readiness is kept
        for (Iterator it = nodeMap.entries(); it.hasNext();) {
            final LruListEntry go = (LruListEntry) it.next();
            final NodeState state = (NodeState) go.getValue();

            state.visible = false;
        }

        // clear used flags
        for (Iterator it = meshMap.entries(); it.hasNext();) {
            final LruListEntry go = (LruListEntry) it.next();
            final GeometryEntry geom = (GeometryEntry) go.getValue();
            geom.referenced = false;
        }

        // A hidden layer yields no visible nodes, so the later passes drop every node and delete
        // every texture in this same call.
        final List<NMLModel> visible;

        if (layerSource.isVisible()) {
            visible = layerSource.getElements();
        } else {
            visible = null;
        }

        for (NMLModel one : (visible == null) ? new ArrayList<NMLModel>(0) : visible) {
            NodeState state = (NodeState) nodeMap.get(one.getId());
            // A node seen for the first time gets a state with visible and ready both false.
            if (state == null) {
                state = new NodeState(one);
                nodeMap.put(one.getId(), state);
            }

            final RenderGroup mesh = state.node.getModelData().mesh;

            // set textures, creating entries for the ones not known yet
            for (Map.Entry e : (Set<Map.Entry>) state.node.getModelData().nodeMap.entrySet()) {
                final String name = (String) e.getKey();
                final ElementRef tex = (ElementRef) e.getValue();
                GeometryEntry geom = (GeometryEntry) meshMap.get(tex.id);
                if (geom == null) {
                    Texture t = new Texture(tex.element);
                    geom = new GeometryEntry(t);
                    meshMap.put(tex.id, geom);
                }

                // The mesh is pointed at the shared texture even before upload; the readiness
                // check below keeps it from being drawn until then.
                mesh.setTexture(name, geom.texture);

                // mark used and enforce dependency
                geom.referenced = true;
                // An entry that is not yet uploaded, such as a newly created one, clears ready, so
                // the node is rechecked after the uploads.
                if (!geom.uploaded) {
                    state.ready = false;
                }
            }

            // mark visible
            state.visible = true;
        }

        // upload referenced textures within a memory budget
        final int maxmem = 512 * 1024;
        int used = maxmem;
        uploads:
        for (Iterator it = meshMap.entries(); it.hasNext();) {
            final LruListEntry go = (LruListEntry) it.next();
            final GeometryEntry geom = (GeometryEntry) go.getValue();

            if (geom.referenced && !geom.uploaded) {
                Texture buffered = geom.texture;
                buffered.bind(gl);
                geom.uploaded = true;

                used -= buffered.getMemorySize();
                used -= 128 * 1024; // per-texture overhead

                if (used < 0) {
                    break uploads;
                }
            }
        }


        // a visible node becomes ready once all of its textures are uploaded
        for (Iterator it = nodeMap.entries(); it.hasNext();) {
            final LruListEntry go = (LruListEntry) it.next();
            final NodeState state = (NodeState) go.getValue();

            if (state.visible) {
                if (!state.ready) {
                    boolean complete = true;
                    for (Map.Entry e : (Set<Map.Entry>) state.node.getModelData().nodeMap.entrySet()) {
                        final GeometryEntry geom = (GeometryEntry) meshMap.get(((ElementRef) e.getValue()).id);
                        complete &= (geom != null) && (geom.uploaded);
                    }
                    state.ready = complete;
                }
            }
        }



        // for a visible but incomplete node, keep the first ready related node shown
        for (Iterator it = nodeMap.entries(); it.hasNext();) {
            final LruListEntry go = (LruListEntry) it.next();
            final NodeState state = (NodeState) go.getValue();

            if (state.visible) {
                if (!state.ready) {
                    final long[] ids = state.node.getChildIds();
                    ancestor:
                    for (int i = 0; i < ids.length; i++) {
                        final NodeState child = (NodeState) nodeMap.get(ids[i]);
                        if (child != null && child.ready) {
                            markUsed(child);
                            break ancestor;
                        }
                    }
                }
            }
        }


        // keep a ready but hidden node shown while a related visible node is not ready yet
        for (Iterator it = nodeMap.entries(); it.hasNext();) {
            final LruListEntry go = (LruListEntry) it.next();
            final NodeState state = (NodeState) go.getValue();

            if (!state.visible) {
                if (state.ready) {
                    final long[] ids = state.node.getChildIds();

                    ancestor:
                    for (int i = 0; i < ids.length; i++) {
                        NodeState child = (NodeState) nodeMap.get(ids[i]);
                        if (child != null) {
                            if (child.ready) {
                                break ancestor;
                            }
                            if (child.visible) {
                                markUsed(state);
                                break ancestor;
                            }
                        }
                    }
                }
            }
        }


        // clear and release all unused
        for (Iterator it = nodeMap.entries(); it.hasNext();) {
            final LruListEntry go = (LruListEntry) it.next();
            final NodeState state = (NodeState) go.getValue();

            if (!state.visible) {
                it.remove();
            }
        }

        // The GL texture is deleted before the entry is dropped; a later init recreates the entry,
        // not yet uploaded, if a node names it again.
        for (Iterator it = meshMap.entries(); it.hasNext();) {
            final LruListEntry go = (LruListEntry) it.next();
            final GeometryEntry geom = (GeometryEntry) go.getValue();

            if (!geom.referenced) {
                geom.texture.delete(gl);
                it.remove();
            }
        }
    }

    @Override
    public void drawOverlay(GL10 gl, ViewState state, final PickingBuffer picking, final LayerType layer) {
        if (layer == LayerType.OVERLAY) {
            gl.glDisable(GL10.GL_CULL_FACE);
            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);

            final Point3D eye = state.eye;

            for (Iterator it = nodeMap.entries(); it.hasNext();) {
                final LruListEntry go = (LruListEntry) it.next();
                final NodeState mod = (NodeState) go.getValue();
                if (mod.ready) {
                    final NMLModelData model = mod.node.getModelData();

                    // model matrix translated relative to the eye
                    for (int k = 0; k < 16; k++) {
                        // Elements 12 to 14 hold the translation in OpenGL's column-major layout;
                        // subtracting the eye keeps float precision near the viewer.
                        modelMatrix[k] = model.matrix[k];
                    }
                    modelMatrix[12] -= eye.x;
                    modelMatrix[13] -= eye.y;
                    modelMatrix[14] -= eye.z;

                    double dx = modelMatrix[8];
                    double dy = modelMatrix[9];
                    double dz = modelMatrix[10];
                    double mx = model.mapPos.x - eye.x;
                    double my = model.mapPos.y - eye.y;
                    double mz = model.mapPos.z - eye.z;

                    // Dot product of the model's third axis with the eye-to-model vector; for axis
                    // (0,0,1) and a model 10 units along z from the eye it is 10, so that model is
                    // skipped.
                    double dot = dx * mx + dy * my + dz * mz;

                    // skip models facing away from the eye
                    if (dot > 0) {
                        continue;
                    }


                    MatrixUtil.copyToFloat(this.glMatrix, 0, modelMatrix, 0);

                    // push model matrix
                    gl.glPushMatrix();
                    gl.glMultMatrixf(this.glMatrix, 0);

                    final NMLModel node = mod.node;
                    // register a pickable that resolves picked ids to this node
                    if (picking != null) {
                        picking.addPickable(gl, new NodePickDecoder(this, state, layer, node));
                    }

                    model.mesh.draw(gl, picking != null ? DrawMode.DRAW_CONST : DrawMode.DRAW_VERTEX_IDS);

                    // pop matrix
                    gl.glPopMatrix();
                }
            }

            // reset color
            gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
            gl.glEnable(GL10.GL_CULL_FACE);
            gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
            gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        }
    }

    @Override
    public void drawLayer(GL10 gl, ViewState state, LayerType layer) {
        if (layer == LayerType.OVERLAY) {
            gl.glDisable(GL10.GL_CULL_FACE);
            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);

            // Querying alpha test state needs GL11, so without it the alpha function is neither
            // changed nor restored.
            if (gl instanceof GL11) {
                final GL11 gl11 = (GL11) gl;
                gl11.glGetIntegerv(GL11.GL_ALPHA_TEST_FUNC, savedAlphaFunc, 0);
                gl11.glGetFloatv(GL11.GL_ALPHA_TEST_REF, savedAlphaRef, 0);
                // While models are drawn, only fragments whose alpha is above the layer's
                // elevation value pass.
                gl.glAlphaFunc(GL10.GL_GREATER, layerSource.getElevation());
            }

            final Point3D eye = state.eye;

            for (Iterator it = nodeMap.entries(); it.hasNext();) {
                final LruListEntry go = (LruListEntry) it.next();
                final NodeState mod = (NodeState) go.getValue();
                if (mod.ready) {
                    final NMLModelData model = mod.node.getModelData();

                    // model matrix translated relative to the eye
                    for (int k = 0; k < 16; k++) {
                        modelMatrix[k] = model.matrix[k];
                    }
                    modelMatrix[12] -= eye.x;
                    modelMatrix[13] -= eye.y;
                    modelMatrix[14] -= eye.z;

                    double dx = modelMatrix[8];
                    double dy = modelMatrix[9];
                    double dz = modelMatrix[10];
                    double mx = model.mapPos.x - eye.x;
                    double my = model.mapPos.y - eye.y;
                    double mz = model.mapPos.z - eye.z;

                    double dot = dx * mx + dy * my + dz * mz;

                    // skip models facing away from the eye
                    if (dot > 0) {
                        continue;
                    }

                    MatrixUtil.copyToFloat(this.glMatrix, 0, modelMatrix, 0);

                    // push model matrix
                    gl.glPushMatrix();
                    gl.glMultMatrixf(this.glMatrix, 0);

                    model.mesh.draw(gl, DrawMode.DRAW_NORMAL);

                    // pop matrix
                    gl.glPopMatrix();
                }
            }

            // reset color
            gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
            gl.glEnable(GL10.GL_CULL_FACE);
            if (gl instanceof GL11) {
                gl.glAlphaFunc(savedAlphaFunc[0], savedAlphaRef[0]);
            }
            gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
            gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        }
    }

    @Override
    public boolean isReady() {
        // every visible node is ready
        boolean done = true;
        for (Iterator it = nodeMap.entries(); it.hasNext();) {
            final LruListEntry go = (LruListEntry) it.next();
            final NodeState state = (NodeState) go.getValue();

            if (state.visible && !state.ready) {
                done = false;
                break;
            }
        }
        return done;
    }

    @Override
    public void release(GL10 gl) {
        // Deletes every texture regardless of its flags and forgets all nodes; a later init starts
        // from empty maps.
        for (GeometryEntry g : (Collection<GeometryEntry>) meshMap.values()) {
            g.texture.delete(gl);
        }

        nodeMap.clear();
        meshMap.clear();
    }
}
