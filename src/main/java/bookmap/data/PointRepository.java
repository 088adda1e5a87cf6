package bookmap.data;

import java.util.Vector;

/**
 * The points of the map, in the order they were added, all on the repository's layer.
 */
public class PointRepository
{
    private static PointRepository instance;
    private final Vector points = new Vector();
    public int layer = 1;

    public static PointRepository getInstance()
    {
        if (instance == null)
            instance = new PointRepository();
        return instance;
    }

    public Vector getPoints()
    {
        return points;
    }

    /** The point of that MapPointId, or null. */
    public PointItem getPoint(int pointId)
    {
        for (int i = 0; i < points.size(); i++)
            if (((PointItem) points.elementAt(i)).pointId == pointId)
                return (PointItem) points.elementAt(i);
        return null;
    }

    public void clear()
    {
        points.removeAllElements();
    }

    public void add(PointItem point)
    {
        points.addElement(point);
    }
}
