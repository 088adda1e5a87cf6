package bookmap.data;

import sama.framework.geometry.Point;

/**
 * A view of the map: the image pixel at its centre.
 */
public class ViewState
{
    public final Point center = new Point(0, 0);
}
