package com.ralvivik.samaMap;

import android.view.View;

/**
 * Sets title resource 2; Mode3ClickListener passes 3 instead.
 */
class Mode2ClickListener implements View.OnClickListener {
    final TransparentMapAdvancePortlet portlet;

    Mode2ClickListener(TransparentMapAdvancePortlet portlet2) {
        portlet = portlet2;
    }

    @Override
    public void onClick(View v) {
        portlet.setTitleResource(2);
    }
}
