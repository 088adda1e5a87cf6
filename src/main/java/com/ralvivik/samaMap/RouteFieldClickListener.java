/*
 * Centers the map on the route start or end when the matching route field row is clicked; clicks
 * on any other view do nothing.
 */
package com.ralvivik.samaMap;

import android.view.View;

class RouteFieldClickListener implements View.OnClickListener {
    final TransparentMapAdvancePortlet portlet;

    RouteFieldClickListener(TransparentMapAdvancePortlet portlet) {
        this.portlet = portlet;
    }

    @Override
    public void onClick(View v) {
        if (v == portlet.routeFromLayout) {
            portlet.focusPoint(portlet.startX, portlet.startY, false);
        }
        if (v == portlet.routeToLayout) {
            portlet.focusPoint(portlet.endX, portlet.endY, false);
        }
    }
}
