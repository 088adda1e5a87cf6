package bookmap.data;

import java.util.Vector;

/**
 * The groups of points, kept in memory; a stored group has a record id from 1 up.
 */
public class GroupRepository
{
    private static GroupRepository instance;
    private final Vector groups = new Vector();

    public static GroupRepository getInstance()
    {
        if (instance == null)
            instance = new GroupRepository();
        return instance;
    }

    /** The stored group of that title, or a new one (record id 0) with the next free group id. */
    public GroupItem findByTitle(String title)
    {
        int nextId = 1;
        for (int i = 0; i < groups.size(); i++)
        {
            GroupItem group = (GroupItem) groups.elementAt(i);
            if (group.name.equals(title))
                return group;
            nextId = Math.max(nextId, group.groupId + 1);
        }
        return new GroupItem(0, nextId, title, "", null, null);
    }

    /** Stores a new group; it gets the next record id. */
    public void add(GroupItem group)
    {
        groups.addElement(group);
        group.recordId = groups.size();
    }

    /** Stores the group in place of the stored one of its record id. */
    public void update(GroupItem group)
    {
        groups.setElementAt(group, group.recordId - 1);
    }
}
