package bookmap.data;

import core.graphics.image.ImageData;

/**
 * A group of points: its stored record (0 or below: not stored yet), id, title, labels, levels
 * and icon.
 */
public class GroupItem
{
    public int recordId;
    public int groupId;
    public String name;
    public String labels;
    public int[] levels;
    public ImageData icon;

    public GroupItem(int recordId, int groupId, String title, String labels, int[] levels, ImageData icon)
    {
        this.recordId = recordId;
        this.groupId = groupId;
        this.name = title;
        this.labels = labels;
        this.levels = levels;
        this.icon = icon;
    }

    public void setIcon(ImageData icon)
    {
        this.icon = icon;
    }
}
