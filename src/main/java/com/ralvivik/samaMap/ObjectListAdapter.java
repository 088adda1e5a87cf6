/*
 * Adapter for plain text rows of place names, holding a parallel list of the places themselves. A
 * row position indexes both lists, so the two must keep the same length and order.
 */
package com.ralvivik.samaMap;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The rows of the found-places list: the places' names, beside the places themselves.
 */
public class ObjectListAdapter extends ArrayAdapter<String> {
	private final ArrayList<String> items;
	private final ArrayList<GeoObject> points;

	public ObjectListAdapter(Context context, ArrayList<String> items, ArrayList<GeoObject> points, GeoLayerManager manager) {
		super(context, android.R.layout.simple_list_item_1, items);
		this.items = items;
		this.points = points;
	}

	public ArrayList<String> getItems() {
		return items;
	}

	public ArrayList<GeoObject> getPoints() {
		return points;
	}
}
