package com.ralvivik.samaMap;

import android.view.View;

/**
 * Sets title resource 3; PrayerTimesClickListener passes 2 instead.
 */
class QiblaClickListener implements View.OnClickListener {
    final TransparentMapAdvancePortlet portlet;

    QiblaClickListener(TransparentMapAdvancePortlet portlet) {
        this.portlet = portlet;
    }

    @Override
    public void onClick(View v) {
        portlet.setTitleResource(3);
    }
}
