/*
 * Computes a single centroid point for a list of map positions. createGeometry builds the
 * geographic envelope of those positions through Line. applyTo unprojects each position to
 * geographic coordinates and averages their 3D points. It stores the centroid's 3D point and
 * look-at matrix in projected.
 */
package com.renvinor.element;

import com.renvinor.geometry.Envelope;
import com.renvinor.geometry.MapPos;
import com.renvinor.geometry.Point3D;
import com.renvinor.projection.Projection;
import java.util.ArrayList;
import java.util.List;

public class CentroidOperation extends GeometryOperation {
    public List<MapPos> positions;
    public Vertex projected;

    @Override
    protected Envelope createGeometry(Projection mapSource, com.renvinor.projection3.Projection geoSource) {
        ArrayList<MapPos> list = new ArrayList<MapPos>(positions.size() + 1);
        Line.convertMapPoses(mapSource, positions, list);
        return Line.buildEnvelope(geoSource, list, false);
    }

    @Override
    protected void applyTo(Projection mapSource, com.renvinor.projection3.Projection geoSource) {
        double x = 0, y = 0, z = 0;
        for (MapPos pos : positions) {
            MapPos geoPos = mapSource.unprojectPoint(pos);
            Point3D vec = geoSource.toPoint(geoPos);
            x += vec.x;
            y += vec.y;
            z += vec.z;
        }
        // With an empty list each sum is divided by zero, so the coordinates become NaN.
        x /= positions.size();
        y /= positions.size();
        z /= positions.size();

        // The averaged 3D point is converted to geographic coordinates and rebuilt from only its x
        // and y with the third coordinate 0, which drops the height of the averaged point.
        MapPos geoPos = geoSource.toGeo(new Point3D(x, y, z));
        Point3D vec = geoSource.toPoint(new MapPos(geoPos.x, geoPos.y, 0));
        double[] matrix = geoSource.lookAtMatrix(vec);
        projected = new Vertex(vec, matrix);
    }
}
