package sama.framework.controls.transparent.cotainer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

import sama.framework.app.Portlet;
import sama.framework.controls.menu.MenuItem;

/**
 * A list of menu items in a list view: rows with their names and, when shown, their icons. The
 * selection is the first row until a row is tapped; a tap selects it and runs the page's default
 * command.
 */
public class ListContainer implements AdapterView.OnItemClickListener
{
    public final ListView view;
    private final Portlet page;
    private final ArrayAdapter adapter;
    private boolean showIcons;
    private int selected;

    public ListContainer(Portlet page, ListView view)
    {
        this.page = page;
        this.view = view;
        adapter = new ArrayAdapter(page, android.R.layout.activity_list_item, android.R.id.text1, new ArrayList())
        {
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View row = super.getView(position, convertView, parent);
                ImageView icon = (ImageView) row.findViewById(android.R.id.icon);
                icon.setImageBitmap(((MenuItem) getItem(position)).icon);
                icon.setVisibility(showIcons ? View.VISIBLE : View.GONE);
                return row;
            }
        };
        view.setAdapter(adapter);
        view.setOnItemClickListener(this);
    }

    public void setShowIcons(boolean showIcons)
    {
        this.showIcons = showIcons;
        adapter.notifyDataSetChanged();
    }

    public void addItem(MenuItem item)
    {
        adapter.add(item);
    }

    public int size()
    {
        return adapter.getCount();
    }

    public void clear()
    {
        adapter.clear();
    }

    public void resetSelection()
    {
        selected = 0;
    }

    public void hide()
    {
        view.setVisibility(View.GONE);
    }

    /** The selected row's item; null when the list has no such row. */
    public MenuItem getSelectedItem()
    {
        return selected < size() ? (MenuItem) adapter.getItem(selected) : null;
    }

    public void onItemClick(AdapterView parent, View row, int position, long id)
    {
        selected = position;
        page.executeCommands();
    }
}
