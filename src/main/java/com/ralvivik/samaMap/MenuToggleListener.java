package com.ralvivik.samaMap;

import sama.framework.app.transparentPortlet.MenuOpenListener;

/**
 * Same refresh as MenuOpenedListener, reached through onMenuOpened.
 */
class MenuToggleListener implements MenuOpenListener {
    final TransparentMapAdvancePortlet portlet;

    MenuToggleListener(TransparentMapAdvancePortlet portlet2) {
        portlet = portlet2;
    }

    @Override // sama.framework.app.transparentPortlet.MenuOpenListener
    public void onMenuOpened() {
        portlet.geoObjectManager.refresh();
    }
}
