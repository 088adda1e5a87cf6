package com.ralvivik.mobile.portal.pages;

import android.content.res.Configuration;

import sama.framework.app.AppViewer;
import sama.framework.app.ConfigChangeListener;

/**
 * Keeps the display size the zekr counter's buttons are made from current when the screen turns.
 */
class ZekrConfigListener implements ConfigChangeListener {

	final ZekrCounter page;

	ZekrConfigListener(ZekrCounter page) {
		this.page = page;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		AppViewer.setWidth(page.getDisplayWidth());
		AppViewer.setHeight(page.getDisplayHeight());
	}
}
