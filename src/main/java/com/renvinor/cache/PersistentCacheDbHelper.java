/*
 * Stores compressed tiles in one SQLite table keyed by tile id, with a write timestamp on each
 * row. The constructor creates the parent directories, opens or creates the database file, sets a
 * 4096-byte page size only for a newly created file, and makes sure the table exists. listEntries
 * returns ids and blob sizes oldest-first for building an LRU list, while storeTile, loadTile and
 * deleteTile each work on one row. Every method first checks that the database is open, so after
 * close they return an empty list, null or nothing.
 */
package com.renvinor.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.renvinor.log.DebugLog;
import com.renvinor.math.LruListEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class PersistentCacheDbHelper {
	private final SQLiteDatabase database;

	public PersistentCacheDbHelper(String cachePath) {
		File cacheFile = new File(cachePath);
		File cacheDir = cacheFile.getParentFile();
		if(cacheDir != null){
			cacheDir.mkdirs();
		}
		// Checked before opening, because openOrCreateDatabase creates the file and SQLite only
		// applies a page size while the database is still empty.
		boolean existedDatabase = cacheFile.exists();
		database = SQLiteDatabase.openOrCreateDatabase(cachePath, null);

		if (!existedDatabase) {
			// Set 4kB pages for new databases.
			try {
				database.compileStatement("PRAGMA page_size=4096").execute();
			} catch (RuntimeException e) {
				DebugLog.debug("PersistentCacheDbHelper: could not set page size!");
			}
		}

		database.compileStatement("CREATE TABLE IF NOT EXISTS persistent_cache (tileId INTEGER NOT NULL PRIMARY KEY, compressed BLOB, time INTEGER)")
				.execute();
	}

	public List listEntries() {

		List entries = new ArrayList();
		if (!database.isOpen()) {
			return entries;
		}
		// Ascending time puts the least recently stored tile first, and LENGTH returns the blob
		// size in bytes so the blobs themselves are not selected.
		Cursor cur = database.rawQuery("SELECT tileId, LENGTH(compressed) FROM persistent_cache ORDER BY time ASC", null);
		if (cur == null) {
			return null;
		}
		while (cur.moveToNext()) {
			long tileId = cur.getLong(0);
			int size = cur.getInt(1);
			// Each entry pairs the tile id with its byte size boxed as an Integer.
			entries.add(new LruListEntry(tileId, Integer.valueOf(size)));
		}
		cur.close();
		return entries;
	}

	public void storeTile(long tileId, byte[] compressedBuffer) {
		if (!database.isOpen()) {
			return;
		}

		ContentValues initialValues = new ContentValues();
		initialValues.put("tileId", tileId);
		initialValues.put("compressed", compressedBuffer);
		// The timestamp is refreshed on every store, so a stored-again tile moves to the end of
		// the listEntries order.
		initialValues.put("time", System.currentTimeMillis());
		// An existing tileId has its row replaced.
		database.replace("persistent_cache", null, initialValues);
	}

	public byte[] loadTile(long tileId) {
		if (!database.isOpen()) {
			return null;
		}

		byte[] blob = null;
		// The id is bound as a string and compared against the INTEGER column through SQLite type
		// affinity.
		Cursor cursor = database.rawQuery("SELECT compressed FROM persistent_cache WHERE tileId = ?", new String[] { Long.toString(tileId) });
		if (cursor != null) {
			// tileId is the primary key, so there is at most one row, and with no row blob stays
			// null.
			if (cursor.moveToNext()) {
				blob = cursor.getBlob(0);
			}

			cursor.close();
		}
		return blob;
	}

	public void close() {
		if (database.isOpen()) {
			database.close();
		}
	}

	public void deleteTile(long tileId) {
		if (!database.isOpen()) {
			return;
		}
		// The statement is compiled on each call and closed once it has run.
		SQLiteStatement statement = database.compileStatement("DELETE FROM persistent_cache WHERE tileId = ?");
		statement.bindLong(1, tileId);
		statement.execute();
		statement.close();
	}

}
