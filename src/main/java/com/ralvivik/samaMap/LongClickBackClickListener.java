package com.ralvivik.samaMap;

import android.view.View;

/**
 * A tap beside the long-click menu hides it.
 */
class LongClickBackClickListener implements View.OnClickListener {
    final TransparentMapAdvancePortlet portlet;

    LongClickBackClickListener(TransparentMapAdvancePortlet portlet) {
        this.portlet = portlet;
    }

    @Override
    public void onClick(View v) {
        portlet.hideLongClickMenu();
    }
}
