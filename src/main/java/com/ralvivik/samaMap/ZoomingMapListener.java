package com.ralvivik.samaMap;

import android.os.Handler;

import com.renvinor.callout.MapEventListener;
import com.ralvivik.samaMap.listener.PickClickListener;

class ZoomingMapListener extends MapEventListener {
    final TransparentMapAdvancePortlet portlet;

    ZoomingMapListener(TransparentMapAdvancePortlet portlet2, PickClickListener pickClickListener, DefaultMapListener defaultListener) {
        super(pickClickListener, defaultListener);
        portlet = portlet2;
    }

    @Override // com.renvinor.callout.MapEventListener
    public void onMapLongClicked(double lon, double lat) {
        // The menu gets the coordinates returned by this call, not the raw lon/lat.
        com.renvinor.b.i originalPos = new com.renvinor.i.a_2().b(lon, lat);
        double newX = originalPos.a;
        double newY = originalPos.b;
        portlet.showLongClickMenu(newX, newY);
    }

    @Override // com.renvinor.callout.MapEventListener
    public void onRouteModeSelected(int i) {
        portlet.setRouteMode(i);
    }

    /**
     * Runs only when the superclass left the tap unconsumed.
     */
    @Override
    public void a(final com.renvinor.d.ag element, final double x, final double y, final boolean b) {
        super.a(element, x, y, b);
        if (!consumed) {
            final float currentTilt = portlet.mapView.getTilt();
            // Difference between 60 and the current tilt, e.g. tilt 80 gives -20.
            final float n2 = 60.0f - currentTilt;
            // The target is the larger of minRoutingZoom - 1 and the current zoom; the restore
            // runnable receives it.
            float minAccpetableZoom = TransparentMapAdvancePortlet.minRoutingZoom - 1;

            if (portlet.mapView.getZoom() > minAccpetableZoom) {
                minAccpetableZoom = portlet.mapView.getZoom();
            }

            // Difference from zoom 5, never below -1: zoom 4 gives 1, zoom 8 gives -1.
            float zoom2 = 5.0f - portlet.mapView.getZoom();
            if (zoom2 < -1.0f) {
                zoom2 = -1.0f;
            }

            com.renvinor.b.i p = new com.renvinor.b.i(x, y);
            portlet.mapView.a(p, 2000);
            portlet.mapView.c(zoom2, 1000);
            portlet.mapView.b(n2, 1000);
            // Handler() binds to the calling thread's looper, so the restore runs there after one
            // second.
            new Handler().postDelayed(new ZoomRestoreRunnable(this, minAccpetableZoom), 1000L);
        }
    }

    @Override
    public void g() {
        // The cast truncates, so zoom 12.9 is treated as level 12.
        int zoomLevel = (int) portlet.mapView.getZoom();
        portlet.updateZoomLevel(zoomLevel);
        portlet.checkVisibleArea();
        // Status text and messages change only when the integer level changes.
        if (portlet.zoomLevel != zoomLevel) {
            portlet.zoomLevel = zoomLevel;
            String msg = zoomLevel < TransparentMapAdvancePortlet.minRoutingZoom ? " (آفلاین)" : " (آنلاین)";
            portlet.setStatusText("zoom: " + zoomLevel + msg);
            // Clears any earlier message before the internet warning may be shown.
            portlet.showMessage("", "");
            if (!portlet.enabled && zoomLevel >= TransparentMapAdvancePortlet.minRoutingZoom && !android.i.a()) {
                portlet.showMessage("عدم دسترسی به اینترنت!", "internet");
            }
        }
    }
}
