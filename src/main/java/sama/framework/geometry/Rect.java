package sama.framework.geometry;

/**
 * A rectangle in pixels: its left, top, width and height.
 */
public class Rect
{
    public int x;
    public int y;
    public int width;
    public int height;

    public Rect(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** True for a point inside, the left and top edges included. */
    public boolean contains(int px, int py)
    {
        return px >= x && py >= y && px < x + width && py < y + height;
    }
}
