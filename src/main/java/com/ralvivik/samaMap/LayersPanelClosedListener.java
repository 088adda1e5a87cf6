package com.ralvivik.samaMap;

import sama.framework.app.transparentPortlet.MenuOpenListener;

/**
 * Same refresh as LayersMenuClosedListener, reached through onMenuOpened.
 */
class LayersPanelClosedListener implements MenuOpenListener {
    final TransparentMapAdvancePortlet portlet;

    LayersPanelClosedListener(TransparentMapAdvancePortlet portlet) {
        this.portlet = portlet;
    }

    @Override // sama.framework.app.transparentPortlet.MenuOpenListener
    public void onMenuOpened() {
        portlet.geoObjectManager.refresh();
    }
}
