/*
 * Wraps the owner's screen projection as a PointTransform, turning each point into a new
 * geographic MapPos via toLatLon and reading owner.projection at call time.
 */
package com.renvinor.projection2;

import com.renvinor.geometry.MapPos;
import com.renvinor.geometry.MutableMapPos;
import com.renvinor.math.PointTransform;

class MercatorPointConverter implements PointTransform {
    final MercatorProjection owner;
    MercatorPointConverter(final MercatorProjection owner) {
        this.owner = owner;
    }

    public MapPos transform(final MapPos pos) {
        final MutableMapPos projPos = new MutableMapPos();
        owner.projection.toLatLon(pos.x, pos.y, pos.z, projPos);
        return new MapPos(projPos);
    }
}
