package com.ralvivik.samaMap;

import android.view.View;

/**
 * Forwards every click to geoObjectsPanel.toggle(); the view is ignored.
 */
class GeoObjectsButtonClickListener implements View.OnClickListener {
    final TransparentMapAdvancePortlet portlet;

    GeoObjectsButtonClickListener(TransparentMapAdvancePortlet portlet2) {
        portlet = portlet2;
    }

    @Override
    public void onClick(View v) {
        portlet.geoObjectsPanel.toggle();
    }
}
