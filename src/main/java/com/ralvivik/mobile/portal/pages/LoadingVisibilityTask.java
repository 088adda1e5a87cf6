package com.ralvivik.mobile.portal.pages;

import android.view.View;

/**
 * On the UI thread: while loading shows, the type spinner is disabled and the zoom controls are
 * hidden; when it hides, both come back.
 */
class LoadingVisibilityTask implements Runnable {

	final PanoramaActivity page;
	final boolean show;

	LoadingVisibilityTask(PanoramaActivity page, boolean show) {
		this.page = page;
		this.show = show;
	}

	public void run() {
		page.spinner.setEnabled(!show);
		page.zoomControls.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
	}
}
