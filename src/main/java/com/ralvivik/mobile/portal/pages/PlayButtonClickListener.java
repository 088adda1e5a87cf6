/*
 * Every tap calls SoundPlayer.togglePlayback; the listener keeps no state of its own.
 */
package com.ralvivik.mobile.portal.pages;

import android.view.View;

/**
 * The play/pause button of SoundPlayer.
 */
class PlayButtonClickListener implements View.OnClickListener {

	final SoundPlayer page;

	PlayButtonClickListener(SoundPlayer page) {
		this.page = page;
	}

	public void onClick(View v) {
		page.togglePlayback();
	}
}
