package com.ralvivik.samaMap.listener;

/**
 * The map page's side of the map listener: it takes the picked route points.
 */
public interface MapActionListener extends PickClickListener {
}
