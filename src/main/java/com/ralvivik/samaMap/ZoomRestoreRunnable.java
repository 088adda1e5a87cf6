package com.ralvivik.samaMap;

/**
 * Posted one second after a tap in ZoomingMapListener.
 */
class ZoomRestoreRunnable implements Runnable {
    final ZoomingMapListener owner;
    final float zoom;

    ZoomRestoreRunnable(ZoomingMapListener owner, float zoom) {
        this.owner = owner;
        this.zoom = zoom;
    }

    @Override
    public void run() {
        // Target minus current zoom, e.g. 16 - 14 passes 2; the tilt goes back to 80 the same way.
        owner.portlet.mapView.zoomBy(zoom - owner.portlet.mapView.getZoom(), 1000);
        owner.portlet.mapView.tiltBy(80.0f - owner.portlet.mapView.getTilt(), 1000);
    }
}
