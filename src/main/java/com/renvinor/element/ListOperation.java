/*
 * Projects a list of map positions into line segments. createGeometry converts the positions
 * through Line and returns their geographic envelope. applyTo unprojects each position to
 * geographic coordinates and passes them to Line.buildSegments. It then stores the segments it
 * filled in transformedPoints.
 */
package com.renvinor.element;

import com.renvinor.geometry.Envelope;
import com.renvinor.geometry.MapPos;
import com.renvinor.projection.Projection;
import java.util.ArrayList;
import java.util.List;

public class ListOperation extends GeometryOperation {
    public List<MapPos> points;
    public List transformedPoints;

    @Override
    protected Envelope createGeometry(Projection mapSource, com.renvinor.projection3.Projection geoSource) {
        ArrayList<MapPos> list = new ArrayList<MapPos>(points.size() + 1);
        Line.convertMapPoses(mapSource, points, list);
        return Line.buildEnvelope(geoSource, list, false);
    }

    @Override
    protected void applyTo(Projection mapSource, com.renvinor.projection3.Projection geoSource) {
        // Points are unprojected one by one in list order, which buildSegments then follows.
        ArrayList<MapPos> geoPoints = new ArrayList<MapPos>(points.size() + 1);
        for (MapPos pos : points) {
            MapPos geoPoint = mapSource.unprojectPoint(pos);
            geoPoints.add(geoPoint);
        }
        ArrayList tvertices = new ArrayList(geoPoints.size() + 1);
        Line.buildSegments(geoSource, geoPoints, tvertices, false);
        // The field is replaced with a new list on each call.
        transformedPoints = tvertices;
    }
}
