/*
 * Each tap calls zoomIn on the camera that PanoramaActivity.getCamera returns; no state is kept
 * here.
 */
package com.ralvivik.mobile.portal.pages;

import android.view.View;

/**
 * Zoom in on the panorama.
 */
class ZoomInClickListener implements View.OnClickListener {

	final PanoramaActivity page;

	ZoomInClickListener(PanoramaActivity page) {
		this.page = page;
	}

	public void onClick(View v) {
		page.getCamera().zoomIn();
	}
}
