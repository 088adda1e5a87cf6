package com.ralvivik.samaMap;

import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The rows of the geo-layer list: the layers' names.
 */
public class LayerListAdapter extends ArrayAdapter<String> {
	private final ArrayList<String> items;

	public LayerListAdapter(TransparentMapAdvancePortlet portlet, ArrayList<String> items, GeoLayerManager manager) {
		super(portlet, android.R.layout.simple_list_item_1, items);
		this.items = items;
	}

	public ArrayList<String> getItems() {
		return items;
	}
}
