package com.renvinor.elements;

import com.renvinor.geometry.MapTile;
import com.renvinor.geometry.RawData;

/**
 * Gives an item count and style data per tile, and manages Listener registrations.
 */
public interface Listenable {
	public abstract int getCount();
	public abstract RawData getStyle(MapTile port);
	public abstract void addListener(Listener l);
	public abstract void removeListener(Listener l);
}
