/*
 * When the sliding menu opens, sets the geo objects button image to map_open_menu, the reverse of
 * MenuClosedListener, looking the button up each time.
 */
package com.ralvivik.samaMap;

import android.widget.ImageButton;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

class MenuOpenedIconListener implements SlidingMenu.OnOpenedListener {
    final TransparentMapAdvancePortlet portlet;

    MenuOpenedIconListener(TransparentMapAdvancePortlet portlet) {
        this.portlet = portlet;
    }

    @Override // SlidingMenu.OnOpenedListener
    public void onOpened() {
        ((ImageButton) portlet.findViewById(R.id.btnShowGeoObjects)).setImageResource(R.drawable.map_open_menu);
    }
}
