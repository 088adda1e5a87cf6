package com.ralvivik.samaMap;

import android.view.View;

/**
 * A tap beside the long-click menu hides it.
 */
class NoOpClickListener implements View.OnClickListener {
    final TransparentMapAdvancePortlet portlet;

    NoOpClickListener(TransparentMapAdvancePortlet portlet2) {
        portlet = portlet2;
    }

    @Override
    public void onClick(View v) {
        portlet.hideLongClickMenu();
    }
}
