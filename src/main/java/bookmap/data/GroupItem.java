package bookmap.data;

import core.graphics.image.ImageData;

/**
 * A group of points: its stored record (0 or below: not stored yet), id, title, labels, levels
 * and icon. The labels ("1,2,3" or a part of it) are the levels the group shows labels at, once
 * applied; a group with no level is off.
 */
public class GroupItem
{
    public int recordId;
    public int id;
    public String name;
    public String labels;
    public int[] levels;
    public ImageData icon;
    public Object cachedData;

    public GroupItem(int recordId, int groupId, String title, String labels, int[] levels, ImageData icon)
    {
        this.recordId = recordId;
        this.id = groupId;
        this.name = title;
        this.labels = labels;
        this.levels = levels;
        this.icon = icon;
    }

    public void setIcon(ImageData icon)
    {
        this.icon = icon;
    }

    public boolean hasLabel(int level)
    {
        for (int i = 0; levels != null && i < levels.length; i++)
            if (levels[i] == level)
                return true;
        return false;
    }

    public boolean isEnabled()
    {
        return levels != null && levels.length > 0;
    }

    /** The labels become the levels: "1,3" gives levels 1 and 3, "" none. */
    public void applyLabels()
    {
        String[] parts = labels.length() == 0 ? new String[0] : labels.split(",");
        levels = new int[parts.length];
        for (int i = 0; i < parts.length; i++)
            levels[i] = Integer.parseInt(parts[i].trim());
    }
}
