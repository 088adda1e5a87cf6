package com.ralvivik.mobile.portal.pages;

import com.panoramagl.PLView;
import com.panoramagl.PLViewListener;

/**
 * Shows loading while a panorama is being loaded, and hides it when the panorama is shown.
 */
class PanoramaListener extends PLViewListener {

	final PanoramaActivity page;

	PanoramaListener(PanoramaActivity page) {
		this.page = page;
	}

	public void onLoadStarted(PLView view) {
		page.showLoading(true);
	}

	public void onLoadFinished(PLView view) {
		page.showLoading(false);
	}
}
