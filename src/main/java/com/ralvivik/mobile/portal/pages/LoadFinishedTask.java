package com.ralvivik.mobile.portal.pages;

/**
 * On the UI thread: tells the splash that loading finished.
 */
class LoadFinishedTask implements Runnable {

    final SplashPage page;

    LoadFinishedTask(SplashPage page) {
        this.page = page;
    }

    public void run() {
        page.onLoadFinished();
    }
}
