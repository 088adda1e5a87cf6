package com.ralvivik.samaMap;

import com.ralvivik.samaMap.listener.PickClickListener;

/**
 * Takes the map clicks of route mode and hands the picked points to the pick listener.
 */
public interface DefaultMapListener {
	void onMapClick(PickClickListener target, double x, double y);
}
