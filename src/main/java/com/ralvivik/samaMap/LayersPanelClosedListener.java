/*
 * Each panel close refreshes the portlet's geoObjectManager, so that field must be set before the
 * panel first closes.
 */
package com.ralvivik.samaMap;

import sama.framework.app.transparentPortlet.PanelClosedListener;

/**
 * Same refresh as LayersMenuClosedListener, reached through onPanelClosed.
 */
class LayersPanelClosedListener implements PanelClosedListener {
    final TransparentMapAdvancePortlet portlet;

    LayersPanelClosedListener(TransparentMapAdvancePortlet portlet) {
        this.portlet = portlet;
    }

    @Override // sama.framework.app.transparentPortlet.PanelClosedListener
    public void onPanelClosed() {
        // The field is read at call time, so a manager assigned after construction is the one
        // refreshed.
        portlet.geoObjectManager.refresh();
    }
}
