/*
 * Adds full screen to the size update of DefaultConfigListener: landscape sets FLAG_FULLSCREEN on
 * the current activity's window, and any other orientation clears it.
 */
package com.ralvivik.mobile.portal.listeners;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.WindowManager;

import sama.framework.app.AppViewer;

/**
 * Like DefaultConfigListener, and the video page goes full screen in landscape.
 */
public class VideoConfigListener extends DefaultConfigListener {

	public void onConfigurationChanged(Configuration newConfig) {
		// The size is refreshed first, so AppViewer holds the new dimensions whichever branch runs
		// below.
		super.onConfigurationChanged(newConfig);
		Activity activity = AppViewer.getInstance().getCurrentActivity();
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
