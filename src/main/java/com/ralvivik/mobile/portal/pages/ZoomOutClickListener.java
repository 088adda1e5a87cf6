/*
 * Each tap calls zoomOut on the camera that PanoramaActivity.getCamera returns; no state is kept
 * here.
 */
package com.ralvivik.mobile.portal.pages;

import android.view.View;

/**
 * Zoom out on the panorama.
 */
class ZoomOutClickListener implements View.OnClickListener {

	final PanoramaActivity page;

	ZoomOutClickListener(PanoramaActivity page) {
		this.page = page;
	}

	public void onClick(View v) {
		page.getCamera().zoomOut();
	}
}
