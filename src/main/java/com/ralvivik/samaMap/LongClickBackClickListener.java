package com.ralvivik.samaMap;

import android.view.View;

/**
 * A tap beside the long-click menu hides it.
 */
class LongClickBackClickListener implements View.OnClickListener {
    final TransparentMapAdvancePortlet portlet;

    LongClickBackClickListener(TransparentMapAdvancePortlet portlet2) {
        portlet = portlet2;
    }

    @Override
    public void onClick(View v) {
        portlet.hideLongClickMenu();
    }
}
