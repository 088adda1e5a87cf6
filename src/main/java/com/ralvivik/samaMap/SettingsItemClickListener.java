/*
 * Sends taps on the settings list to portlet actions by row position, so the list's row order must
 * match these indices.
 */
package com.ralvivik.samaMap;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

/**
 * Positions 0, 1 and 2 mean reload, command 5 and command 4; any other position does nothing.
 */
class SettingsItemClickListener implements AdapterView.OnItemClickListener {
    final TransparentMapAdvancePortlet portlet;

    SettingsItemClickListener(TransparentMapAdvancePortlet portlet) {
        this.portlet = portlet;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The checks are independent, but a position equals at most one value, so at most one
        // action runs.
        if (position == 0) {
            portlet.reloadGeoObjects();
            // The toast uses the portlet's context and appears after reloadGeoObjects returns.
            Toast.makeText(portlet.context, "در حال بروزرسانی", Toast.LENGTH_SHORT).show();
        }
        if (position == 1) {
            portlet.runCommand(5);
        }
        if (position == 2) {
            portlet.runCommand(4);
        }
    }
}
