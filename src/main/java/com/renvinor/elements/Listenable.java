package com.renvinor.elements;

import com.renvinor.geometry.MapTile;
import com.renvinor.geometry.RawData;

/**
 * Gives the deepest data level and the data of each tile, and manages Listener registrations.
 */
public interface Listenable {
	public abstract int getMaxDataLevel();
	public abstract RawData loadTileData(MapTile tile);
	public abstract void addListener(Listener l);
	public abstract void removeListener(Listener l);
}
