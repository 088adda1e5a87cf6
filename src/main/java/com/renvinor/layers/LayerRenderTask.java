/*
 * Task that computes a layer's visible elements for one frame and stores them. run collects the
 * elements, sets each one's zoom to the frame's zoom level, then passes the list to setElements,
 * which increments the layer version and tells the renderer. isReady is always true, and cancel
 * does nothing.
 */
package com.renvinor.layers;

import com.renvinor.element.VectorElement;
import com.renvinor.geometry.MapFrame;
import com.renvinor.tasks.Task;

import java.util.Iterator;
import java.util.List;

class LayerRenderTask implements Task {

    final AbstractLayer layer;
  
    private final MapFrame frame;

    public LayerRenderTask(AbstractLayer layer, MapFrame frame) {
        this.layer = layer;
        this.frame = frame;

    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void cancel() {

    }

    @Override
    public void run() {
        List elements = layer.collectVisibleElements(frame);
        for (Iterator it = elements.iterator(); it.hasNext();) {
            VectorElement element = (VectorElement) it.next();
            // Zoom is set before the list is published, so the stored elements already carry this
            // frame's zoom.
            element.setZoom(frame.zoomLevel);
        }
        
        // store visible elements in layer
        layer.setElements(elements);
    }

}
