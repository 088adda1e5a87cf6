package com.ralvivik.samaMap;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The geo layers and their places, from the app's geoLayers.db (layers(id, name, icon),
 * points(id, name, latitude, longitude, layer_id)).
 */
public class GeoLayerManager {
	private final TransparentMapAdvancePortlet portlet;
	private final LinkedHashMap<Integer, GeoObjectInfo> layers = new LinkedHashMap<Integer, GeoObjectInfo>();

	public GeoLayerManager(TransparentMapAdvancePortlet portlet) {
		this.portlet = portlet;
		buildLayerList();
	}

	private SQLiteDatabase open() {
		return SQLiteDatabase.openDatabase(portlet.context.getDatabasePath("geoLayers.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
	}

	public void buildLayerList() {
		layers.clear();
		SQLiteDatabase db = open();
		Cursor cursor = db.rawQuery("SELECT id, name, icon FROM layers ORDER BY id", null);
		while (cursor.moveToNext())
			layers.put(cursor.getInt(0), new GeoObjectInfo(cursor.getString(1), cursor.getString(2)));
		cursor.close();
		db.close();
	}

	public GeoObjectInfo getLayer(Integer id) {
		return layers.get(id);
	}

	public ArrayList<String> getLayerNames() {
		ArrayList<String> names = new ArrayList<String>();
		for (GeoObjectInfo layer : layers.values())
			names.add(layer.name);
		return names;
	}

	public ArrayList<String> getPointNames() {
		ArrayList<String> names = new ArrayList<String>();
		for (GeoObject point : query("SELECT id, name, latitude, longitude, layer_id FROM points", null))
			names.add(point.getName());
		return names;
	}

	/** The places whose name holds the text; the portlet shows them. */
	public void search(String text) {
		portlet.showGeoObjectResults(query("SELECT id, name, latitude, longitude, layer_id FROM points WHERE name LIKE ?",
				new String[] { "%" + text + "%" }));
	}

	/** Reads the layers again and lets the portlet show them. */
	public void update() {
		buildLayerList();
		portlet.refreshMapUi();
	}

	public void refresh() {
		buildLayerList();
	}

	public void redraw() {
		buildLayerList();
	}

	private ArrayList<GeoObject> query(String sql, String[] args) {
		ArrayList<GeoObject> result = new ArrayList<GeoObject>();
		SQLiteDatabase db = open();
		Cursor cursor = db.rawQuery(sql, args);
		while (cursor.moveToNext())
			result.add(new GeoObject(cursor.getInt(0), cursor.getString(1), cursor.getDouble(2), cursor.getDouble(3),
					cursor.getInt(4)));
		cursor.close();
		db.close();
		return result;
	}
}
