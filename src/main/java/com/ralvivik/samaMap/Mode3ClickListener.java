package com.ralvivik.samaMap;

import android.view.View;

/**
 * Sets title resource 3; Mode2ClickListener passes 2 instead.
 */
class Mode3ClickListener implements View.OnClickListener {
    final TransparentMapAdvancePortlet portlet;

    Mode3ClickListener(TransparentMapAdvancePortlet portlet2) {
        portlet = portlet2;
    }

    @Override
    public void onClick(View v) {
        portlet.setTitleResource(3);
    }
}
