package com.ralvivik.samaMap;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import sama.framework.location.LocationStore;

/**
 * Moves the own-place marker on each fix and recentres only when locationKnown is set.
 */
class GpsLocationListener implements LocationListener {
    final TransparentMapAdvancePortlet portlet;
    final LocationMarker locationLayer;
    final com.renvinor.projection.Projection pointListener;

    GpsLocationListener(TransparentMapAdvancePortlet portlet2, LocationMarker locationLayer2, com.renvinor.projection.Projection proj) {
        portlet = portlet2;
        locationLayer = locationLayer2;
        pointListener = proj;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Longitude is passed before latitude.
        com.renvinor.geometry.MapPos myPos = portlet.mapView.getLayers().getBaseLayer().getDataProjection().project(location.getLongitude(), location.getLatitude());
        // The marker updates even when locationLayer is null.
        portlet.myPlaceMarker.setVisible(true);
        portlet.myPlaceMarker.setPosition(myPos);

        // Storing, focusing and the map-ready call all need a location layer.
        if (locationLayer != null) {
            locationLayer.updateLocation(pointListener, location);
            locationLayer.setVisible(true);
            LocationStore.getInstance().setLocation(location);
            if (portlet.locationKnown) {
                portlet.mapView.setFocusPoint(myPos);
                portlet.focusPoint(location.getLatitude(), location.getLongitude(), true);
                portlet.onMapReady();
            }
        }
    }

    /**
     * Clears the stored location only when locationKnown is set.
     */
    @Override
    public void onProviderDisabled(String provider) {
        System.out.println("GPS onProviderDisabled");
        if (portlet.locationKnown) {
            LocationStore.getInstance().setLocation((Location) null);
            portlet.onMapReady();
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        System.out.println("GPS onProviderEnabled");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        System.out.println("GPS onStatusChanged " + provider + " to " + status);
    }
}
