package com.ralvivik.samaMap;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The geo layers and their places, from the app's geoLayers.db (layers(id, name, icon),
 * points(id, name, latitude, longitude, layer_id)). Search shows the places of the layers turned on;
 * update fetches the layers and places from the geo-data server (HttpTask's SOAP requests: base
 * categories are the layers, a place's sub category names its layer) and stores them.
 */
public class GeoLayerManager {
	private final TransparentMapAdvancePortlet portlet;
	private final LinkedHashMap<Integer, GeoObjectInfo> layers = new LinkedHashMap<Integer, GeoObjectInfo>();
	private final HashSet<Integer> hiddenLayers = new HashSet<Integer>();
	private String lastSearch;

	public GeoLayerManager(TransparentMapAdvancePortlet portlet) {
		this.portlet = portlet;
		buildLayerList();
	}

	private SQLiteDatabase open(int flags) {
		return SQLiteDatabase.openDatabase(portlet.context.getDatabasePath("geoLayers.db").getPath(), null, flags);
	}

	public void buildLayerList() {
		layers.clear();
		SQLiteDatabase db = open(SQLiteDatabase.OPEN_READONLY);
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

	/** Whether the layer at that place of the layer list is turned on. */
	public boolean isLayerVisible(int position) {
		return !hiddenLayers.contains(new ArrayList<Integer>(layers.keySet()).get(position));
	}

	public void setLayerVisible(int position, boolean visible) {
		Integer id = new ArrayList<Integer>(layers.keySet()).get(position);
		if (visible)
			hiddenLayers.remove(id);
		else
			hiddenLayers.add(id);
	}

	public ArrayList<String> getPointNames() {
		ArrayList<String> names = new ArrayList<String>();
		for (GeoObject point : query("SELECT id, name, latitude, longitude, layer_id FROM points", null))
			names.add(point.getName());
		return names;
	}

	/** The places of the layers turned on whose name holds the text; the portlet shows them. */
	public void search(String text) {
		lastSearch = text;
		ArrayList<GeoObject> found = new ArrayList<GeoObject>();
		for (GeoObject point : query("SELECT id, name, latitude, longitude, layer_id FROM points WHERE name LIKE ?",
				new String[] { "%" + text + "%" }))
			if (!hiddenLayers.contains(point.getLayerId()))
				found.add(point);
		portlet.showGeoObjectResults(found);
	}

	/** Fetches the layers, sub categories and places from the server, stores them and lets the portlet show them. */
	public void update() {
		new HttpTask(null, 0, RoutingBackend.webservice, new MessageCallback() {
			public void onMessage(final String layerAnswer) {
				new HttpTask(null, 1, RoutingBackend.webservice, new MessageCallback() {
					public void onMessage(final String subAnswer) {
						new HttpTask(null, 2, RoutingBackend.webservice, new MessageCallback() {
							public void onMessage(String pointAnswer) {
								if (store(layerAnswer, subAnswer, pointAnswer)) {
									buildLayerList();
									portlet.refreshMapUi();
								}
							}
						}).execute();
					}
				}).execute();
			}
		}).execute();
	}

	/** Replaces the stored layers and places with the server's; false (nothing stored) for an answer that is no list. */
	private boolean store(String layerAnswer, String subAnswer, String pointAnswer) {
		ArrayList<String[]> newLayers, subs, points;
		try {
			newLayers = items(layerAnswer, "id", "name", "icon");
			subs = items(subAnswer, "id", "parent");
			points = items(pointAnswer, "id", "name", "latitude", "longitude", "category");
		} catch (Exception e) {
			return false;
		}
		HashMap<String, String> layerOfSub = new HashMap<String, String>();
		for (String[] sub : subs)
			layerOfSub.put(sub[0], sub[1]);
		SQLiteDatabase db = open(SQLiteDatabase.OPEN_READWRITE);
		db.beginTransaction();
		db.delete("layers", null, null);
		db.delete("points", null, null);
		for (String[] layer : newLayers)
			db.execSQL("INSERT INTO layers (id, name, icon) VALUES (?, ?, ?)", layer);
		for (String[] point : points)
			db.execSQL("INSERT INTO points (id, name, latitude, longitude, layer_id) VALUES (?, ?, ?, ?, ?)",
					new Object[] { point[0], point[1], point[2], point[3], layerOfSub.get(point[4]) });
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		return true;
	}

	/** The answer's items (the elements "item"), each the text of the named fields. */
	private static ArrayList<String[]> items(String answer, String... fields) throws Exception {
		NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(answer.getBytes("UTF-8"))).getElementsByTagName("item");
		ArrayList<String[]> result = new ArrayList<String[]>();
		for (int i = 0; i < list.getLength(); i++) {
			String[] row = new String[fields.length];
			for (int j = 0; j < fields.length; j++)
				row[j] = ((Element) list.item(i)).getElementsByTagName(fields[j]).item(0).getTextContent();
			result.add(row);
		}
		return result;
	}

	/** Shows the last search again, over the layers now turned on. */
	public void refresh() {
		if (lastSearch != null)
			search(lastSearch);
	}

	public void redraw() {
		buildLayerList();
	}

	private ArrayList<GeoObject> query(String sql, String[] args) {
		ArrayList<GeoObject> result = new ArrayList<GeoObject>();
		SQLiteDatabase db = open(SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery(sql, args);
		while (cursor.moveToNext())
			result.add(new GeoObject(cursor.getInt(0), cursor.getString(1), cursor.getDouble(2), cursor.getDouble(3),
					cursor.getInt(4)));
		cursor.close();
		db.close();
		return result;
	}
}
