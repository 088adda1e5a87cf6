/*
 * Projects one map position. createGeometry gives a single-point geographic envelope. applyTo
 * turns the same position into a 3D point and pairs it with the projection's look-at matrix in a
 * Vertex stored in projected.
 */
package com.renvinor.element;

import com.renvinor.geometry.Envelope;
import com.renvinor.geometry.MapPos;
import com.renvinor.geometry.Point3D;
import com.renvinor.projection.Projection;

public class PointOperation extends GeometryOperation {
    public MapPos position;
    public Vertex projected;

    @Override
    protected Envelope createGeometry(Projection mapSource, com.renvinor.projection3.Projection geoSource) {
        MapPos geoPosition = mapSource.unprojectPoint(position);
        // The envelope has zero extent, spanning only the unprojected point.
        return new Envelope(geoPosition.x, geoPosition.y);
    }

    @Override
    protected void applyTo(Projection mapSource, com.renvinor.projection3.Projection geoSource) {
        MapPos geoPos = mapSource.unprojectPoint(position);
        Point3D vec = geoSource.toPoint(geoPos);
        double[] matrix = geoSource.lookAtMatrix(vec);
        projected = new Vertex(vec, matrix);
    }
}
