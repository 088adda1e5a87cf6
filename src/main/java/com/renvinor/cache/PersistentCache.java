package com.renvinor.cache;

import com.renvinor.log.DebugLog;
import com.renvinor.math.LruCache;
import com.renvinor.math.LruListEntry;

import java.util.List;

/**
 * Persistent cache backed by a database.<br/>
 * This class is thread-safe.
 * 
 * @see PersistentCacheDbHelper
 */
public class PersistentCache {
	private LruCache lru;
	PersistentCacheDbHelper database;
	int maxSize;
	int size;
	private String databasePath;

	/**
	 * Default constructor.
	 */
	public PersistentCache() {
		this.lru = new PersistentEvictor(this);
	}

	/**
	 * Opens the database if it is closed and a path is set.
	 * 
	 * @see #close()
	 */
	public synchronized void open() {
		if (database == null && databasePath != null) {
			database = new PersistentCacheDbHelper(databasePath);
			try {
				List<LruListEntry> items = database.listEntries();

				lru.clear();
				size = 0;
				for (LruListEntry item : items) {
					size += (Integer) item.getValue();
					lru.put(item.getKey(), item.getValue());

				}
			} catch (RuntimeException e) {
				DebugLog.error("PersistentCache: error while loading tile info from database: " + e.getMessage());
			}
		}
	}

	/**
	 * Closes the database, no accesses are allowed after that unless
	 * {@link #open()} is explicitly called.
	 * 
	 * @see #open()
	 */
	public synchronized void close() {
		if (database != null) {
			try {
				database.close();
			} catch (RuntimeException e) {
				DebugLog.error("PersistentCache: error while closing database: " + e.getMessage());
			}
			database = null;
		}
	}

	/**
	 * Sets the maximum size of the cache in bytes.
	 * 
	 * @param maxSize
	 *            maximum size of the cache.
	 */
	public synchronized void setMaxSize(final int maxSize) {
		this.maxSize = maxSize;
		lru.trim();
	}

	/**
	 * Sets the database path. The current database is closed and the one at
	 * the new path is opened.
	 * 
	 * @param databasePath path to the database file.
	 * @see #close()
	 */
	public synchronized void setDatabasePath(final String databasePath) {
		close();
		this.databasePath = databasePath;
		open();
	}

	/**
	 * Adds a byte array to the cache.
	 * 
	 * @param id             identifier for the array.
	 * @param bytes          the array to be put in the cache.
	 */
	public synchronized void put(final long id, final byte[] bytes) {
		if (database == null || maxSize == 0) {
			// Database closed or cache disabled
			return;
		}
		size += bytes.length - (lru.contains(id) ? (Integer) lru.peek(id) : 0);
		lru.put(id, bytes.length);
		try {
			database.storeTile(id, bytes);
		} catch (RuntimeException e) {
			DebugLog.debug("PersistentCache: database exception: " + e.getMessage());
		}
	}

	/**
	 * Returns the cached byte array with <i>id</i>.
	 * 
	 * @param id          identifier for the array.
	 * @return the array or null if it is not in the cache.
	 */
	public synchronized byte[] get(final long id) {
		if (database == null || maxSize == 0) {
			return null; // cache disabled
		}
		lru.get(id);
		byte[] bytes = null;
		try {
			bytes = database.loadTile(id);
		} catch (RuntimeException e) {
			DebugLog.debug("PersistentCache: database exception: " + e.getMessage());
		}
		return bytes;
	}

	/**
	 * Checks if the cache contains the byte array with <i>id</i>.<br/>
	 * 
	 * @param id         identifier for the array.
	 * @return true if the array exists in the cache.
	 */
	public synchronized boolean contains(final long id) {
		if (database == null || maxSize == 0) {
			return false;
		}
		return lru.contains(id);
	}
}
