package com.ralvivik.samaMap;

import android.widget.ImageButton;

/**
 * Looks the button up on each call; a missing view throws NullPointerException.
 */
class MenuClosedListener implements com.jeremyfeinstein.slidingmenu.lib.o {
    final TransparentMapAdvancePortlet portlet;

    MenuClosedListener(TransparentMapAdvancePortlet portlet2) {
        portlet = portlet2;
    }

    @Override // com.jeremyfeinstein.slidingmenu.lib.o
    public void a() {
        ((ImageButton) portlet.findViewById(R.id.btnShowGeoObjects)).setImageResource(R.drawable.map_close_menu);
    }
}
