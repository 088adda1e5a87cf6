package bookmap.data;

/**
 * A point of the map: its record, its MapPointId, its type, where it lies on the map image and,
 * unless it is a plain point, its details.
 */
public class PointItem
{
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_PLAIN = 1;

    public int recordId;
    public int pointId;
    public int type;
    public final PointLocation location = new PointLocation();
    public PointDetails details;

    public PointItem(int recordId)
    {
        this.recordId = recordId;
    }
}
