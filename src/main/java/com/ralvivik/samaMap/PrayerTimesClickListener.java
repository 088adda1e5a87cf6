package com.ralvivik.samaMap;

import android.view.View;

/**
 * Runs the map page's command 2; QiblaClickListener runs 3 instead.
 */
class PrayerTimesClickListener implements View.OnClickListener {
    final TransparentMapAdvancePortlet portlet;

    PrayerTimesClickListener(TransparentMapAdvancePortlet portlet) {
        this.portlet = portlet;
    }

    @Override
    public void onClick(View v) {
        portlet.runCommand(2);
    }
}
