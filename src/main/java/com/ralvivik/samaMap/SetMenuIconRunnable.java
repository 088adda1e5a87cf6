/*
 * Sets the given button's image to map_open_menu when run, so the change can be posted to run
 * later.
 */
package com.ralvivik.samaMap;

import android.widget.ImageButton;

class SetMenuIconRunnable implements Runnable {
    final ImageButton menuButton;
    final TransparentMapAdvancePortlet portlet;

    SetMenuIconRunnable(TransparentMapAdvancePortlet portlet, ImageButton imageButton) {
        this.portlet = portlet;
        menuButton = imageButton;
    }

    @Override
    public void run() {
        menuButton.setImageResource(R.drawable.map_open_menu);
    }
}
