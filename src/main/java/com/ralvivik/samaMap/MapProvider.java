/*
 * Provider choice kept by MeasureTool; DEFAULT is the only value.
 */
package com.ralvivik.samaMap;

public enum MapProvider {
	DEFAULT
}
