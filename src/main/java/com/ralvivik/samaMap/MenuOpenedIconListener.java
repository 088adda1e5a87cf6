package com.ralvivik.samaMap;

import android.widget.ImageButton;

/**
 * Mirror of MenuClosedListener, setting the open-menu icon on the same button.
 */
class MenuOpenedIconListener implements com.jeremyfeinstein.slidingmenu.lib.m {
    final TransparentMapAdvancePortlet portlet;

    MenuOpenedIconListener(TransparentMapAdvancePortlet portlet2) {
        portlet = portlet2;
    }

    @Override // com.jeremyfeinstein.slidingmenu.lib.m
    public void a() {
        ((ImageButton) portlet.findViewById(R.id.btnShowGeoObjects)).setImageResource(R.drawable.map_open_menu);
    }
}
