package android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Collection;
import java.util.Vector;

import exir.data.DataTable;
import exir.variables.VariableSet;

/**
 * The frame of a transparent page (title, menu strip, content group), as Portlet.view calls it.
 */
public abstract class PageFrame
{
    public abstract void setMenuItems(Collection menuItems);

    public abstract void reset();

    public abstract ArrayAdapter createListAdapter(Context context, Vector items, String textField, String imageField, Object a, Object b, int textColor, int bgColor, int width, int height);

    public abstract void onCreate(Activity activity, Bundle savedInstanceState);

    public abstract ViewGroup getContentGroup();

    public abstract void refresh();

    public abstract void setTitle(String title);

    /** An adapter of the table's rows for the list, shown with the text profile. */
    public abstract ListAdapter createAdapter(ListView list, Object owner, String textProfile, String textProfileAlter, DataTable datasource, VariableSet variables, int selectedTextStart, int selectedTextLength, int selectedPosition, int selectedTextColor);

    /** Takes the row at that position out of the list adapter made last. */
    public abstract void removeItem(int position);
}
