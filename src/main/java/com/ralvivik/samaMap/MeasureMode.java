package com.ralvivik.samaMap;

/**
 * Route picking: a start and an end, or a start, waypoints and an end.
 */
public enum MeasureMode {
	TWO_POINT,
	MULTI_POINT
}
