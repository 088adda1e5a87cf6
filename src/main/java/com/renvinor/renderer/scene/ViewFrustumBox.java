/*
 * Decides whether a region is worth drawing from an eye position, using an axis-aligned box plus a
 * surface origin and normal. isVisible rejects boxes for which classifyBox returns 0, then rejects
 * eyes lying too far behind the surface for maxAngle.
 */
package com.renvinor.renderer.scene;

import com.renvinor.geometry.Point3D;
import com.renvinor.geometry.Vector3D;
import com.renvinor.math.Frustum;

public class ViewFrustumBox {

    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;
    public final Point3D origin;
    public final Vector3D normal;
    public final float maxAngle;

    public ViewFrustumBox(double minX, double minY, double minZ, double maxX, double maxY, double maxZ, Point3D origin, Vector3D normal, float maxAngle) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
        this.origin = origin;
        this.normal = normal;
        this.maxAngle = maxAngle;
    }

    public boolean isVisible(Frustum clip, Point3D eye) {
        int result = clip.classifyBox(minX, minY, minZ, maxX, maxY, maxZ);
        if (result == 0) {
            return false;
        }

        double hdx = (origin.x - eye.x);
        double hdy = (origin.y - eye.y);
        double hdz = (origin.z - eye.z);
        double hd = Math.sqrt(hdx * hdx + hdy * hdy + hdz * hdz);
        // With a unit normal, dot is the cosine between the normal and the origin-to-eye
        // direction; an eye on origin gives 0/0, a NaN that fails the test below and keeps the
        // box.
        double dot = -(hdx * this.normal.x + hdy * this.normal.y + hdz * this.normal.z) / hd;
        if (this.maxAngle < Math.PI / 2) {
            // For maxAngle 0.5 the limit is -sin 0.5, about -0.479: an eye straight behind (dot
            // -1) is rejected, one level with the surface (dot 0) kept; from π/2 up the limit
            // would reach -1, so the test is skipped.
            if (dot < Math.cos(Math.PI / 2 + this.maxAngle)) {
                return false;
            }
        }
        return true;
    }
}
