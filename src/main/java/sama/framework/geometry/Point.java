package sama.framework.geometry;

/**
 * A point in pixels; -1 on both axes reads as unset.
 */
public class Point
{
    public int x;
    public int y;

    public Point(int x, int y)
    {
        this.x = x;
        this.y = y;
    }
}
