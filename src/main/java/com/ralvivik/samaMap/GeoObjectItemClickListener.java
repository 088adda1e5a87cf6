/*
 * Passes the position of a tapped list row to the portlet's selectGeoObject, ignoring the row view
 * and the row id.
 */
package com.ralvivik.samaMap;

import android.view.View;
import android.widget.AdapterView;

class GeoObjectItemClickListener implements AdapterView.OnItemClickListener {
    final TransparentMapAdvancePortlet portlet;

    GeoObjectItemClickListener(TransparentMapAdvancePortlet portlet) {
        this.portlet = portlet;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        portlet.selectGeoObject(position);
    }
}
