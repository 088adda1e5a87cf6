package sama.framework.controls.transparent.cotainer;

import java.util.Vector;

import sama.framework.controls.list.ListItem;

/**
 * The items of a drawn list container, in the order they were added.
 */
public class ItemContainer
{
    private final Vector items = new Vector();

    public void addItem(ListItem item)
    {
        items.addElement(item);
    }

    public int size()
    {
        return items.size();
    }

    public ListItem first()
    {
        return (ListItem) items.firstElement();
    }
}
