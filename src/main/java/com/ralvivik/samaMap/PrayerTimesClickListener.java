package com.ralvivik.samaMap;

import android.view.View;

/**
 * Sets title resource 2; QiblaClickListener passes 3 instead.
 */
class PrayerTimesClickListener implements View.OnClickListener {
    final TransparentMapAdvancePortlet portlet;

    PrayerTimesClickListener(TransparentMapAdvancePortlet portlet) {
        this.portlet = portlet;
    }

    @Override
    public void onClick(View v) {
        portlet.setTitleResource(2);
    }
}
