package sama.framework.util;

/**
 * A rectangle on the drawn page: where an item is placed.
 */
public class Bounds
{
    public int x;
    public int y;
    public int width;
    public int height;

    public Bounds(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
