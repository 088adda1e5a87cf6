package exir.pageManager;

import core.graphics.image.ImageData;
import sama.framework.app.Portlet;
import sama.framework.command.Command;
import sama.framework.geometry.MapPos;

/**
 * Stands in for the advanced map page (src/main/java/exir/pageManager/ExirMapAdvancePage.java),
 * which stays out of the build until its base TransparentMapAdvancePortlet builds (the advanced
 * map's issue). MapPortlet names it, so this page holds only the members MapPortlet calls, and
 * they do nothing: a map page with isMapAdvance="true" is not available yet. Delete this file
 * when the real page builds.
 */
public class ExirMapAdvancePage extends Portlet {
    public boolean commandHandled;

    public ExirMapAdvancePage(MapPortlet portlet) {
    }

    public void onCommand(Command command) {
    }

    public void startSession(Portlet portlet, String mapFileName, double longitude, double latitude, String licenseKey, MapPos maxBounds, MapPos minBounds) {
    }

    public void clearRouteMarkers() {
    }

    public void addGeoObjectMarkerDefault(int markerId, double latitude, double longitude, String name, String description, ImageData image, boolean detailed) {
    }

    public void focusPoint(double latitude, double longitude, boolean detailed) {
    }
}
