/*
 * Orders markers for drawing by ascending priority value, then by ascending eye-space depth of
 * their anchors under the frame's model-view matrix. MarkerLayer assigns frame just before
 * Arrays.sort, and every comparison reads it.
 */
package com.renvinor.render.mesh;

import com.renvinor.element.Marker;
import com.renvinor.geometry.Point3D;
import com.renvinor.geometry.ViewState;

import java.util.Comparator;

// Comparator class for ordering markers according to their priority and depth
class DepthComparator implements Comparator {

    final MarkerLayer owner;

    ViewState frame;

    DepthComparator(MarkerLayer layer) {
        this.owner = layer;
    }

    public int compareDepth(Marker a, Marker b) {
        // Sort first by priority, then by depth
        if(a.getPriority() != b.getPriority()) {
            return a.getPriority() < b.getPriority() ? -1 : 1;
        }

        Point3D pointA = a.getMarkerState().anchor;
        Point3D pointB = b.getMarkerState().anchor;

        // Only the z row of the column-major matrix is needed, e.g. anchor (1,2,3) with m[2]=0,
        // m[6]=0, m[10]=1, m[14]=-10 gives depth -7, which sorts ahead of -5.
        final double[] m = frame.modelViewData;
        final float depthA = (float) (pointA.x * m[2] + pointA.y * m[6] + pointA.z * m[10] + m[14]);
        final float depthB = (float) (pointB.x * m[2] + pointB.y * m[6] + pointB.z * m[10] + m[14]);        

        return Float.compare(depthA, depthB);
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        return compareDepth((Marker)arg0, (Marker)arg1);
    }
}
