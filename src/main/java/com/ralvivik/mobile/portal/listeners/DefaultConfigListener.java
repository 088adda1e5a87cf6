package com.ralvivik.mobile.portal.listeners;

import android.app.Activity;
import android.content.res.Configuration;

import sama.framework.app.AppViewer;
import sama.framework.app.ConfigChangeListener;

/**
 * On a rotation or resize, takes the new display size of the current page into AppViewer.
 */
public class DefaultConfigListener implements ConfigChangeListener {

	public void onConfigurationChanged(Configuration newConfig) {
		Activity activity = AppViewer.getInstance().getCurrentActivity();
		AppViewer.setWidth(activity.getWindowManager().getDefaultDisplay().getWidth());
		AppViewer.setHeight(activity.getWindowManager().getDefaultDisplay().getHeight());
	}
}
