package com.ralvivik.mobile.portal.pages;

import android.content.res.Configuration;

import com.ralvivik.mobile.portal.R;

import sama.framework.app.ConfigChangeListener;

/**
 * After a rotation the arrow is turned again to the qibla for the new layout.
 */
class QiblaConfigListener implements ConfigChangeListener {

	final QiblaFinder page;

	QiblaConfigListener(QiblaFinder page) {
		this.page = page;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		((QiblaView) page.findViewById(R.id.qibla_view)).start();
	}
}
