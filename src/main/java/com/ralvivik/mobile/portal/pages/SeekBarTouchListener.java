package com.ralvivik.mobile.portal.pages;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on SoundPlayer's seek bar moves the playback there; the bar still handles the touch.
 */
class SeekBarTouchListener implements View.OnTouchListener {

	final SoundPlayer page;

	SeekBarTouchListener(SoundPlayer page) {
		this.page = page;
	}

	public boolean onTouch(View v, MotionEvent event) {
		page.seekToProgress(v);
		return false;
	}
}
