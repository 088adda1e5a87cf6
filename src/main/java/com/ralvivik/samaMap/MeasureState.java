/*
 * MeasureTool progress: reset gives OFF, and clicks advance READY, POINTS, DONE.
 */
package com.ralvivik.samaMap;

public enum MeasureState {
	OFF,
	READY,
	POINTS,
	DONE
}
