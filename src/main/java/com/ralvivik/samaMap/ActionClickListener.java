package com.ralvivik.samaMap;

import android.view.View;

/**
 * Any click on the bound view opens the destination dialog.
 */
class ActionClickListener implements View.OnClickListener {
    final TransparentMapAdvancePortlet portlet;

    ActionClickListener(TransparentMapAdvancePortlet portlet2) {
        portlet = portlet2;
    }

    @Override
    public void onClick(View v) {
        portlet.showDestinationDialog();
    }
}
