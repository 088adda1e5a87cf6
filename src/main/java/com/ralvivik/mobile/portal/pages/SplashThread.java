package com.ralvivik.mobile.portal.pages;

import com.ralvivik.mobile.portal.engine.PortalEngine;

/**
 * The slow part of the start: the engine's data files; then the splash hears that loading finished.
 */
class SplashThread extends Thread {

    private final SplashPage page;
    private final PortalEngine engine;

    SplashThread(SplashPage page, PortalEngine engine) {
        this.page = page;
        this.engine = engine;
    }

    public void run() {
        FirstPage.setupEngine(page, engine);
        page.runOnUiThread(new LoadFinishedTask(page));
    }
}
