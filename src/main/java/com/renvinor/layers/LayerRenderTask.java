package com.renvinor.layers;

import com.renvinor.element.VectorElement;
import com.renvinor.geometry.MapFrame;
import com.renvinor.tasks.Task;

import java.util.Iterator;
import java.util.List;

/**
 * One-shot task that collects the visible elements for a frame. It is always ready, and cancel
 * does nothing.
 */
class LayerRenderTask implements Task {

    final AbstractLayer layer;
  
    private final MapFrame bounds;

    public LayerRenderTask(AbstractLayer layer, MapFrame viewState) {
        this.layer = layer;
        this.bounds = viewState;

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
        // Sets each element's zoom to the frame zoom, then publishes the list, which bumps the
        // layer version.
        List elements = layer.collectVisibleElements(bounds);
        for (Iterator it = elements.iterator(); it.hasNext();) {
            VectorElement element = (VectorElement) it.next();
            element.setZoom(bounds.zoomLevel);
        }
        
        // store visible elements in layer
        layer.setElements(elements);
    }

}
