/*
 * Shows each layer name as a check box row. The row's checked state is read from and written to
 * GeoLayerManager by row position, so the item order must match the manager's layer indices.
 */
package com.ralvivik.samaMap;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;

/**
 * The rows of the geo-layer list: a check box for each layer's name, which turns the layer on and
 * off through the manager.
 */
public class LayerListAdapter extends ArrayAdapter<String> {
	private final ArrayList<String> items;
	private final GeoLayerManager manager;

	public LayerListAdapter(TransparentMapAdvancePortlet portlet, ArrayList<String> items, GeoLayerManager manager) {
		super(portlet, android.R.layout.simple_list_item_1, items);
		this.items = items;
		this.manager = manager;
	}

	public ArrayList<String> getItems() {
		return items;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it is a CheckBox; any other view is replaced.
		CheckBox row = convertView instanceof CheckBox ? (CheckBox) convertView : new CheckBox(getContext());
		// Clearing the listener before setChecked stops a recycled row's old listener from
		// switching the previous position's layer.
		row.setOnCheckedChangeListener(null);
		row.setText(items.get(position));
		row.setChecked(manager.isLayerVisible(position));
		row.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				manager.setLayerVisible(position, checked);
			}
		});
		return row;
	}
}
