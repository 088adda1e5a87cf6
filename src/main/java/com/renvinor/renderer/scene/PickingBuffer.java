/*
 * Gives drawn elements sequential ids so a pixel read from an id-coloured render resolves back to
 * an element. Items are appended in id order, so an id indexes items directly; ids from
 * addPickable also map to a decoder that gets a second pass. clear wipes the GL colour and depth
 * buffers and restarts ids at zero, so it must precede each picking render.
 */
package com.renvinor.renderer.scene;

import com.renvinor.element.VectorElement;
import com.renvinor.math.ColorUtils;
import com.renvinor.math.IntObjectMap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class PickingBuffer {
    private int nextId;
    private List items;
    private IntObjectMap colorMap;
    
    public PickingBuffer() {
        this.nextId = 0;
        this.items = new ArrayList();
        this.colorMap = new IntObjectMap();
    }

    /**
     * The caller sets the id colour itself, as MarkerLayer does through idToColor.
     */
    public int addItem(VectorElement element) {
        // Just add the item to the list and return its id
        items.add(element);
        return nextId++;
    }

    public int addItemWithColor(GL10 gl, VectorElement element) {
        float[] colors = ColorUtils.idToColor(nextId);
        // Only the first three id colour components are used; alpha is fixed at 1.
        gl.glColor4f(colors[0], colors[1], colors[2], 1);
        items.add(element);
        return nextId++;
    }
    
    public int addPickable(GL10 gl, PickDecoder decoder) {
        float[] colors = ColorUtils.idToColor(nextId);
        gl.glColor4f(colors[0], colors[1], colors[2], 1);
        // A null placeholder keeps items aligned with ids; pick checks the decoder map before
        // reading it.
        items.add(null);
        colorMap.put(nextId, decoder);
        return nextId++;
    }
    
    public VectorElement pick(GL10 gl, int x, int y) {
        // Perform a pick operation
        ByteBuffer buffer = ByteBuffer.allocateDirect(4);
        buffer.order(ByteOrder.nativeOrder());
        gl.glReadPixels(x, y, 1, 1, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
        byte[] bytes = new byte[4];
        buffer.get(bytes);
        int id = ColorUtils.colorToId(bytes);
        // Ids at or beyond the number handed out since the last clear give null.
        if (id >= items.size()) {
            return null;
        } else {
            PickDecoder decoder = (PickDecoder)colorMap.get(id);
            if (decoder != null) {
                // This drops every registered id, then draws only the decoder's content and reads
                // the same pixel again.
                clear(gl);
                decoder.renderPick(gl);
                buffer.position(0);
                gl.glReadPixels(x, y, 1, 1, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
                buffer.get(bytes);
                return decoder.decode(bytes);
            } else {
                return (VectorElement)items.get(id);
            }
        }
    }
    
    public void clear(GL10 gl) {
        // Clear all items in the picking buffer
        gl.glClearColor(1, 1, 1, 1);
        gl.glClear(GL10.GL_DEPTH_BUFFER_BIT | GL10.GL_COLOR_BUFFER_BIT);
        nextId = 0;
        items.clear();
        colorMap.clear();
    }
}
