package com.ralvivik.samaMap;

import sama.framework.model.data.LoadListener;

/**
 * Sets edgesReady on any load completion; length is ignored.
 */
class UnzipListener implements LoadListener {
    final TransparentMapAdvancePortlet portlet;

    UnzipListener(TransparentMapAdvancePortlet portlet2) {
        portlet = portlet2;
    }

    @Override // sama.framework.model.data.LoadListener
    public void onLoaded(int length) {
        portlet.edgesReady = true;
    }
}
