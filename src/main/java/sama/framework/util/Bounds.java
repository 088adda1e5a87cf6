package sama.framework.util;

import sama.framework.geometry.Rect;

/**
 * A rectangle on the drawn page: where an item is placed.
 */
public class Bounds extends Rect
{
    public Bounds(int x, int y, int width, int height)
    {
        super(x, y, width, height);
    }
}
