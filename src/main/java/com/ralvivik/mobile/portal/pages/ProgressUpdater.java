package com.ralvivik.mobile.portal.pages;

/**
 * One tick of SoundPlayer's once-a-second progress loop.
 */
class ProgressUpdater implements Runnable {

	final SoundPlayer page;

	ProgressUpdater(SoundPlayer page) {
		this.page = page;
	}

	public void run() {
		page.updateProgress();
	}
}
