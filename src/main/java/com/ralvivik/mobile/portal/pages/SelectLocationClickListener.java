package com.ralvivik.mobile.portal.pages;

import android.os.Bundle;
import android.view.View;

import com.ralvivik.mobile.portal.engine.PortalEngine;

/**
 * "Select location": raises the page's signal ("qsignal") in the portal's engine, whose actions
 * let the user choose a place, and leaves the qibla page.
 */
class SelectLocationClickListener implements View.OnClickListener {

	final QiblaFinder page;

	SelectLocationClickListener(QiblaFinder page, Bundle savedInstanceState) {
		this.page = page;
	}

	public void onClick(View v) {
		PortalEngine.getInstance().controller.getRunner().getSignalDispatcher().dispatch(page.signal);
		page.finish();
	}
}
