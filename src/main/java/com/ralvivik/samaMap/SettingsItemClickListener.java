package com.ralvivik.samaMap;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

/**
 * Positions 0, 1 and 2 mean reload, title 5 and title 4; any other position does nothing.
 */
class SettingsItemClickListener implements AdapterView.OnItemClickListener {
    final TransparentMapAdvancePortlet portlet;

    SettingsItemClickListener(TransparentMapAdvancePortlet portlet) {
        this.portlet = portlet;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (position == 0) {
            portlet.reloadGeoObjects();
            Toast.makeText(portlet.context, "در حال بروزرسانی", Toast.LENGTH_SHORT).show();
        }
        if (position == 1) {
            portlet.setTitleResource(5);
        }
        if (position == 2) {
            portlet.setTitleResource(4);
        }
    }
}
