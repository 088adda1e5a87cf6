package com.ralvivik.samaMap;

/**
 * Refreshes the geo object manager each time a() is invoked.
 */
class LayersMenuClosedListener implements com.jeremyfeinstein.slidingmenu.lib.o {
    final TransparentMapAdvancePortlet portlet;

    LayersMenuClosedListener(TransparentMapAdvancePortlet portlet2) {
        portlet = portlet2;
    }

    @Override // com.jeremyfeinstein.slidingmenu.lib.o
    public void a() {
        portlet.geoObjectManager.refresh();
    }
}
