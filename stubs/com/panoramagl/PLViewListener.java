/*
 * Stand-in for PanoramaGL's view listener: hears when a panorama starts loading and when it shows.
 */
package com.panoramagl;

public abstract class PLViewListener {

	public void onLoadStarted(PLView view) {
	}

	public void onLoadFinished(PLView view) {
	}
}
