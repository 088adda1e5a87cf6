package bookmap.data;

/**
 * What a point tells: its group, title, phone, website and description, and the point itself.
 */
public class PointDetails
{
    public int groupId;
    public String title;
    public String phone;
    public String website;
    public String description;
    public PointItem point;
}
