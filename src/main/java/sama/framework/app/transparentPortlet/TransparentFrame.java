package sama.framework.app.transparentPortlet;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

import exir.data.DataTable;
import exir.variables.VariableSet;
import sama.framework.controls.list.ListItem;

/**
 * The frame of a transparent page in the Android-view mode: the page's own window. Its content
 * group is the window's content, its title the activity's title, and its menu the activity's
 * options menu. Lists get one-line adapters (a list item's icon beside its text); the last one made
 * can lose a row.
 */
public class TransparentFrame extends android.PageFrame
{
    private Activity activity;
    private ArrayAdapter adapter;

    public void onCreate(Activity activity, Bundle savedInstanceState)
    {
        this.activity = activity;
    }

    public ViewGroup getContentGroup()
    {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    public void setTitle(String title)
    {
        activity.setTitle(title);
    }

    /** The options menu lists the commands; the frame draws no strip of its own. */
    public void setMenuItems(Collection menuItems)
    {
    }

    public void reset()
    {
    }

    /** Draws the frame's content again. */
    public void refresh()
    {
        getContentGroup().invalidate();
    }

    /** A row per ListItem: its icon, if it has one, beside its text. */
    public ArrayAdapter createListAdapter(Context context, Vector items, String textField, String imageField, Object a, Object b, int textColor, int bgColor, int width, int height)
    {
        adapter = new ArrayAdapter(activity, android.R.layout.simple_list_item_1, items) {
            public View getView(int position, View convertView, ViewGroup parent)
            {
                TextView row = (TextView) super.getView(position, convertView, parent);
                Bitmap icon = ((ListItem) getItem(position)).icon;
                row.setCompoundDrawablesWithIntrinsicBounds(icon == null ? null : new BitmapDrawable(row.getResources(), icon), null, null, null);
                return row;
            }
        };
        return adapter;
    }

    /** A row a table row (its text: its values); the profile's look is the list's own. */
    public ListAdapter createAdapter(ListView list, Object owner, String textProfile, String textProfileAlter, DataTable datasource, VariableSet variables, int selectedTextStart, int selectedTextLength, int selectedPosition, int selectedTextColor)
    {
        Vector rows = new Vector();
        for (Enumeration e = datasource.rows(); e.hasMoreElements(); )
            rows.addElement(e.nextElement());
        adapter = new ArrayAdapter(list.getContext(), android.R.layout.simple_list_item_1, rows);
        return adapter;
    }

    public void removeItem(int position)
    {
        adapter.remove(adapter.getItem(position));
    }
}
