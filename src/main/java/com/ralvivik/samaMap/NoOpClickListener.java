package com.ralvivik.samaMap;

import android.view.View;

/**
 * Ignores every click; the stored portlet is never read.
 */
class NoOpClickListener implements View.OnClickListener {
    final TransparentMapAdvancePortlet portlet;

    NoOpClickListener(TransparentMapAdvancePortlet portlet2) {
        portlet = portlet2;
    }

    @Override
    public void onClick(View v) {
    }
}
