package com.renvinor.geometry;

/**
 * A map tile: column, row, zoom level and a unique id. level and key are the
 * same values as zoom and id under the names some callers read.
 */
public class MapTile {
	public final int x, y, zoom;
	public final long id;
	public final int level;
	public final long key;

	public MapTile(final int x, final int y, final int zoom, final long id) {
		this.x = x;
		this.y = y;
		this.zoom = zoom;
		this.id = id;
		this.level = zoom;
		this.key = id;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		MapTile o = (MapTile) obj;
		return x == o.x && y == o.y && zoom == o.zoom && id == o.id;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32)) * 31 + (x * 17 + y) * 31 + zoom;
	}
}
