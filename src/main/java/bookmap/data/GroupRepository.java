package bookmap.data;

import java.util.Vector;

import exir.storage.LocationStore;

/**
 * The groups of points, kept in memory; a stored group has a record id from 1 up. Saving keeps
 * each group's labels across starts (exir.storage.LocationStore, by the group's title); a group
 * added again takes its saved labels.
 */
public class GroupRepository
{
    private static final String LABELS = "groupLabels.";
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
            nextId = Math.max(nextId, group.id + 1);
        }
        return new GroupItem(0, nextId, title, "", null, null);
    }

    public Vector getGroups()
    {
        return groups;
    }

    /** The group of that id, or null. */
    public GroupItem findGroup(int id)
    {
        for (int i = 0; i < groups.size(); i++)
            if (((GroupItem) groups.elementAt(i)).id == id)
                return (GroupItem) groups.elementAt(i);
        return null;
    }

    /** Stores a new group; it gets the next record id, and its saved labels if it has some. */
    public void add(GroupItem group)
    {
        groups.addElement(group);
        group.recordId = groups.size();
        String saved = LocationStore.load(null, LABELS + group.name);
        if (saved != null)
        {
            group.labels = saved;
            group.applyLabels();
        }
    }

    public void save()
    {
        for (int i = 0; i < groups.size(); i++)
        {
            GroupItem group = (GroupItem) groups.elementAt(i);
            LocationStore.save(null, LABELS + group.name, group.labels);
        }
    }

    /** Stores the group in place of the stored one of its record id. */
    public void update(GroupItem group)
    {
        groups.setElementAt(group, group.recordId - 1);
    }
}
