/*
 * Stands in for an Android Menu so that code which fills a menu, such as PageController.buildMenu,
 * fills a plain list instead. The add methods that take a text title append a Command of the item
 * id and title to items, which getItems hands out. Additions by resource id, submenus, lookups,
 * groups and shortcuts do nothing and return null, false or 0.
 */
package sama.framework.app.menu;

import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.Vector;

import sama.framework.command.Command;

/**
 * An off-screen menu: collects the items a page adds, as commands, for the page's own menu strip.
 */
public class OptionsMenu implements Menu
{
    private final Vector items = new Vector();

    public Vector getItems()
    {
        return items;
    }

    public MenuItem add(int groupId, int itemId, int order, CharSequence title)
    {
        // Group and order are dropped, so commands keep the order of the add calls; the caller
        // gets no MenuItem back to set further options on.
        items.addElement(new Command(itemId, title.toString()));
        return null;
    }

    public MenuItem add(CharSequence title)
    {
        // Uses item id 0, so every item added this way shares that id.
        return add(0, 0, 0, title);
    }

    public MenuItem add(int titleRes)
    {
        // A title given as a resource id adds nothing to items.
        return null;
    }

    public MenuItem add(int groupId, int itemId, int order, int titleRes)
    {
        return null;
    }

    public SubMenu addSubMenu(CharSequence title)
    {
        return null;
    }

    public SubMenu addSubMenu(int titleRes)
    {
        return null;
    }

    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title)
    {
        return null;
    }

    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes)
    {
        return null;
    }

    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems)
    {
        return 0;
    }

    public void removeItem(int id)
    {
    }

    public void removeGroup(int groupId)
    {
    }

    public void clear()
    {
        // Empties the collected commands; the vector getItems returned is the same object, now
        // empty.
        items.removeAllElements();
    }

    public void setGroupCheckable(int group, boolean checkable, boolean exclusive)
    {
    }

    public void setGroupVisible(int group, boolean visible)
    {
    }

    public void setGroupEnabled(int group, boolean enabled)
    {
    }

    public boolean hasVisibleItems()
    {
        // True as soon as one item was added; items carry no visibility of their own here.
        return !items.isEmpty();
    }

    public MenuItem findItem(int id)
    {
        return null;
    }

    public int size()
    {
        // Counts the added commands, though getItem and findItem still return null for each of
        // them.
        return items.size();
    }

    public MenuItem getItem(int index)
    {
        return null;
    }

    public void close()
    {
    }

    public boolean performShortcut(int keyCode, KeyEvent event, int flags)
    {
        return false;
    }

    public boolean isShortcutKey(int keyCode, KeyEvent event)
    {
        return false;
    }

    public boolean performIdentifierAction(int id, int flags)
    {
        return false;
    }

    public void setQwertyMode(boolean isQwerty)
    {
    }
}
