package com.ralvivik.samaMap;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
/**
 * Refreshes the geo object manager each time onClosed() is invoked.
 */
class LayersMenuClosedListener implements SlidingMenu.OnClosedListener {
    final TransparentMapAdvancePortlet portlet;

    LayersMenuClosedListener(TransparentMapAdvancePortlet portlet) {
        this.portlet = portlet;
    }

    @Override // SlidingMenu.OnClosedListener
    public void onClosed() {
        portlet.geoObjectManager.refresh();
    }
}
