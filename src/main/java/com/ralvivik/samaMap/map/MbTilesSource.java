/*
 * Serves raster map tiles from an MBTiles SQLite database opened read-only. The constructor opens
 * it once and turns an open failure into IOException. getMetadata reads every name/value row into
 * a map. loadTile looks up one tile blob by zoom, column and flipped row, and returns null when no
 * row matches. Both queries share the one database handle.
 */
package com.ralvivik.samaMap.map;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.renvinor.datasource.AbstractDataSource;
import com.renvinor.geometry.CompressedBitmap;
import com.renvinor.geometry.MapTile;
import com.renvinor.projection.Projection;

import java.io.IOException;
import java.util.HashMap;

/**
 * Tiles of an MBTiles file (SQLite: metadata(name, value), tiles(zoom_level, tile_column,
 * tile_row, tile_data)). MBTiles counts rows from the south, so a tile's row is flipped.
 */
public class MbTilesSource extends AbstractDataSource {
	private final SQLiteDatabase db;

	public MbTilesSource(Projection projection, int minZoom, int maxZoom, String path) throws IOException {
		super(projection, minZoom, maxZoom);
		try {
			db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			throw new IOException("no map file " + path);
		}
	}

	/** The metadata rows: "bounds" is "minLon,minLat,maxLon,maxLat", "center" "lon,lat,zoom". */
	public HashMap<String, String> getMetadata() {
		HashMap<String, String> metadata = new HashMap<String, String>();
		Cursor cursor = db.rawQuery("SELECT name, value FROM metadata", null);
		while (cursor.moveToNext())
			metadata.put(cursor.getString(0), cursor.getString(1));
		cursor.close();
		return metadata;
	}

	/**
	 * Converts a row between top-origin and bottom-origin counting at a zoom. For example, zoom 2
	 * has 4 rows, so row 0 becomes 3 and row 3 becomes 0.
	 */
	public static int flipRow(int zoom, int y) {
		return (1 << zoom) - 1 - y;
	}

	@Override
	public CompressedBitmap loadTile(MapTile tile) {
		Cursor cursor = db.rawQuery("SELECT tile_data FROM tiles WHERE zoom_level = ? AND tile_column = ? AND tile_row = ?",
				new String[] { "" + tile.zoom, "" + tile.x, "" + flipRow(tile.zoom, tile.y) });
		// A missing tile gives null, not an exception.
		byte[] data = cursor.moveToFirst() ? cursor.getBlob(0) : null;
		cursor.close();
		return data == null ? null : new CompressedBitmap(data);
	}
}
