/*
 * Opens the portlet's destination dialog on any click, without inspecting the clicked view.
 */
package com.ralvivik.samaMap;

import android.view.View;

class SendLocationClickListener implements View.OnClickListener {
    final TransparentMapAdvancePortlet portlet;

    SendLocationClickListener(TransparentMapAdvancePortlet portlet) {
        this.portlet = portlet;
    }

    @Override
    public void onClick(View v) {
        portlet.showDestinationDialog();
    }
}
