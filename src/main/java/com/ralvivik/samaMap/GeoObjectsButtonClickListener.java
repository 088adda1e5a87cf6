package com.ralvivik.samaMap;

import android.view.View;

/**
 * Forwards every click to geoObjectsPanel.toggle(); the view is ignored.
 */
class GeoObjectsButtonClickListener implements View.OnClickListener {
    final TransparentMapAdvancePortlet portlet;

    GeoObjectsButtonClickListener(TransparentMapAdvancePortlet portlet) {
        this.portlet = portlet;
    }

    @Override
    public void onClick(View v) {
        portlet.geoObjectsPanel.toggle();
    }
}
