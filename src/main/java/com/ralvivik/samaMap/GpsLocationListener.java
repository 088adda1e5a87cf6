/*
 * Feeds GPS fixes into the map page. Each fix moves the my-place marker. When a location marker
 * exists, the fix also updates that marker and is stored in the shared LocationStore, and the map
 * recenters once the page has locationKnown set. Disabling the provider clears the stored
 * location, and the other provider callbacks only log.
 */
package com.ralvivik.samaMap;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import sama.framework.location.LocationStore;

class GpsLocationListener implements LocationListener {
    final TransparentMapAdvancePortlet portlet;
    final LocationMarker locationMarker;
    final com.renvinor.projection.Projection projection;

    GpsLocationListener(TransparentMapAdvancePortlet portlet, LocationMarker locationMarker, com.renvinor.projection.Projection proj) {
        this.portlet = portlet;
        this.locationMarker = locationMarker;
        projection = proj;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Longitude goes first, so myPos is in the base layer's projected map coordinates, the
        // same value used by both setPosition and setFocusPoint below.
        com.renvinor.geometry.MapPos myPos = portlet.mapView.getLayers().getBaseLayer().getDataProjection().project(location.getLongitude(), location.getLatitude());
        // The my-place marker updates even when locationMarker is null.
        portlet.myPlaceMarker.setVisible(true);
        portlet.myPlaceMarker.setPosition(myPos);

        // Storing, focusing and the location-state call all need a location marker.
        if (locationMarker != null) {
            locationMarker.updateLocation(projection, location);
            locationMarker.setVisible(true);
            LocationStore.getInstance().setLocation(location);
            // Without locationKnown the marker and the store still update, but the view stays put
            // and no state change is reported.
            if (portlet.locationKnown) {
                portlet.mapView.setFocusPoint(myPos);
                portlet.focusPoint(location.getLatitude(), location.getLongitude(), true);
                portlet.onLocationStateChanged();
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        System.out.println("GPS onProviderDisabled");
        // The store is cleared only while locationKnown is set, and the markers are left visible.
        if (portlet.locationKnown) {
            LocationStore.getInstance().setLocation(null);
            portlet.onLocationStateChanged();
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
