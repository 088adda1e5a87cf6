/*
 * When the sliding menu closes, sets the geo objects button image to map_close_menu;
 * MenuOpenedIconListener sets map_open_menu on open.
 */
package com.ralvivik.samaMap;

import android.widget.ImageButton;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

class MenuClosedListener implements SlidingMenu.OnClosedListener {
    final TransparentMapAdvancePortlet portlet;

    MenuClosedListener(TransparentMapAdvancePortlet portlet) {
        this.portlet = portlet;
    }

    @Override // SlidingMenu.OnClosedListener
    public void onClosed() {
        ((ImageButton) portlet.findViewById(R.id.btnShowGeoObjects)).setImageResource(R.drawable.map_close_menu);
    }
}
