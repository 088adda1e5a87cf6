/*
 * Routes map events to the map page. Long clicks open the long-click menu, and marker picks go to
 * selectMarkerPoint. An element click that the base listener leaves unconsumed animates the camera
 * toward the clicked point, then restores zoom and tilt. When the integer zoom changes, onStart
 * relabels the zoom level and may warn about connectivity.
 */
package com.ralvivik.samaMap;

import android.os.Handler;

import com.ralvivik.samaMap.listener.BaseMapListener;
import com.ralvivik.samaMap.listener.PickClickListener;

class ZoomingMapListener extends BaseMapListener {
    TransparentMapAdvancePortlet portlet;

    ZoomingMapListener(TransparentMapAdvancePortlet portlet, PickClickListener pickClickListener, DefaultMapListener defaultListener) {
        super(pickClickListener, defaultListener);
        this.portlet = portlet;
    }

    /**
     * Binds the listener kept over a rotation to the new page.
     */
    void attach(TransparentMapAdvancePortlet portlet, com.renvinor.MapView mapView) {
        this.portlet = portlet;
    }

    @Override // com.ralvivik.samaMap.listener.BaseMapListener
    public void onMapLongClicked(double x, double y) {
        // The menu gets the pressed place as latitude, longitude.
        com.renvinor.geometry.MapPos originalPos = new com.renvinor.projection.WebMercatorProjection().unproject(x, y);
        portlet.showLongClickMenu(originalPos.y, originalPos.x);
    }

    @Override // com.ralvivik.samaMap.listener.BaseMapListener
    public void onMarkerSelected(int pointId) {
        portlet.selectMarkerPoint(pointId);
    }

    @Override
    public void onElementClick(final com.renvinor.element.VectorElement element, final double x, final double y, final boolean longClick) {
        super.onElementClick(element, x, y, longClick);
        // consumed is set by the base class call above, and the camera only moves when that call
        // left the click unhandled.
        if (!consumed) {
            final float currentTilt = portlet.mapView.getTilt();
            final float tiltDelta = 60.0f - currentTilt;
            // The restore zoom is the higher of minRoutingZoom - 1 and the current zoom. With
            // minRoutingZoom 15, a click at zoom 12 restores to 14.
            float restoreZoom = TransparentMapAdvancePortlet.minRoutingZoom - 1;

            if (portlet.mapView.getZoom() > restoreZoom) {
                restoreZoom = portlet.mapView.getZoom();
            }

            float zoomDelta = 5.0f - portlet.mapView.getZoom();
            // Aims at zoom 5 but zooms out by at most one level: zoom 14 gives -9, which is
            // clamped to -1, while zoom 3 zooms in by 2.
            if (zoomDelta < -1.0f) {
                zoomDelta = -1.0f;
            }

            com.renvinor.geometry.MapPos center = new com.renvinor.geometry.MapPos(x, y);
            portlet.mapView.centerOn(center, 2000);
            portlet.mapView.zoomBy(zoomDelta, 1000);
            portlet.mapView.tiltBy(tiltDelta, 1000);
            // Fires as the 1000 ms zoom and tilt animations end.
            new Handler().postDelayed(new ZoomRestoreRunnable(this, restoreZoom), 1000L);
        }
    }

    @Override
    public void onStart() {
        int zoomLevel = (int) portlet.mapView.getZoom();
        portlet.updateZoomLevel(zoomLevel);
        portlet.checkVisibleArea();
        if (portlet.zoomLevel != zoomLevel) {
            portlet.zoomLevel = zoomLevel;
            String msg = zoomLevel < TransparentMapAdvancePortlet.minRoutingZoom ? " (آفلاین)" : " (آنلاین)";
            portlet.setTitleText("zoom: " + zoomLevel + msg);
            portlet.showDialog("", "");
            // The offline warning appears only when the page is not enabled, the zoom reaches
            // minRoutingZoom and the device is offline.
            if (!portlet.enabled && zoomLevel >= TransparentMapAdvancePortlet.minRoutingZoom && !android.NetworkState.isOnline()) {
                portlet.showDialog("عدم دسترسی به اینترنت!", "internet");
            }
        }
    }
}
