/*
 * Turns element-source events into layer refreshes: both a bulk refresh and a single element
 * change make the layer ask its map to refresh it, so the changed element itself is not used.
 */
package com.renvinor.layers;

import com.renvinor.element.VectorElement;
import com.renvinor.elements.ElementListener;

public class LayerRefreshListener implements ElementListener {

    final AbstractLayer layer;
    
    protected LayerRefreshListener(AbstractLayer layer) {
        this.layer = layer;
    }

    @Override
    public void onRefresh() {
        layer.refresh();
    }

    @Override
    public void onElementChanged(VectorElement element) {
        layer.refresh();
    }

}
