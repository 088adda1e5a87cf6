package bookmap.data;

import sama.framework.geometry.Point;

/**
 * Where a point lies: its pixel on the map image and the layer it is drawn on.
 */
public class PointLocation
{
    public final Point point = new Point(0, 0);
    public int layer;
}
