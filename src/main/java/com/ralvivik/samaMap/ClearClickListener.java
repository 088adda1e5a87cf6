package com.ralvivik.samaMap;

import android.view.View;

/**
 * Forwards every click to geoObjectsPanel.toggle(); the view is ignored.
 */
class ClearClickListener implements View.OnClickListener {
    final TransparentMapAdvancePortlet portlet;

    ClearClickListener(TransparentMapAdvancePortlet portlet2) {
        portlet = portlet2;
    }

    @Override
    public void onClick(View v) {
        portlet.geoObjectsPanel.toggle();
    }
}
