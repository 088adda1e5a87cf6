/*
 * Feeds TreeItems to a ListView using the platform's one-line layout. The base adapter sets each
 * row's text from toString, which for PortalModule is its title, and getView adds the item's
 * drawable on the left.
 */
package com.ralvivik.mobile.portal.pages;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import sama.framework.app.TreeItem;

/**
 * A row per module (or menu item): its title with its icon.
 */
public class ModuleAdapter extends ArrayAdapter {

    public ModuleAdapter(Context context, List modules) {
        super(context, android.R.layout.simple_list_item_1, modules);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        // The row may be a recycled convertView, so the drawable is set on every call to replace
        // the old row's icon.
        row.setCompoundDrawablesWithIntrinsicBounds(((TreeItem) getItem(position)).getDrawable(), null, null, null);
        return row;
    }
}
