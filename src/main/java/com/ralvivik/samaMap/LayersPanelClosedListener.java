package com.ralvivik.samaMap;

import sama.framework.app.transparentPortlet.MenuOpenListener;

/**
 * Same refresh as LayersMenuClosedListener, reached through onMenuOpened.
 */
class LayersPanelClosedListener implements MenuOpenListener {
    final TransparentMapAdvancePortlet portlet;

    LayersPanelClosedListener(TransparentMapAdvancePortlet portlet2) {
        portlet = portlet2;
    }

    @Override // sama.framework.app.transparentPortlet.MenuOpenListener
    public void onMenuOpened() {
        portlet.geoObjectManager.refresh();
    }
}
