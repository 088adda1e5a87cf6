package com.ralvivik.samaMap;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
/**
 * Refreshes the geo object manager each time onClosed() is invoked.
 */
class LayersMenuClosedListener implements SlidingMenu.OnClosedListener {
    final TransparentMapAdvancePortlet portlet;

    LayersMenuClosedListener(TransparentMapAdvancePortlet portlet2) {
        portlet = portlet2;
    }

    @Override // SlidingMenu.OnClosedListener
    public void onClosed() {
        portlet.geoObjectManager.refresh();
    }
}
