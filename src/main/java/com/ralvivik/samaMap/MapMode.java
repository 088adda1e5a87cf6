/*
 * Five map modes: normal, route, traffic, layers and search.
 */
package com.ralvivik.samaMap;

public enum MapMode {
    NORMAL,
    ROUTE,
    TRAFFIC,
    LAYERS,
    SEARCH
}
