package com.ralvivik.samaMap;

import android.view.View;

/**
 * Runs the map page's command 3; PrayerTimesClickListener runs 2 instead.
 */
class QiblaClickListener implements View.OnClickListener {
    final TransparentMapAdvancePortlet portlet;

    QiblaClickListener(TransparentMapAdvancePortlet portlet) {
        this.portlet = portlet;
    }

    @Override
    public void onClick(View v) {
        portlet.runCommand(3);
    }
}
