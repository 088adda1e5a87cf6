/*
 * Marks the portlet's edges as ready once loading reports completion; the reported length is
 * ignored.
 */
package com.ralvivik.samaMap;

import sama.framework.model.data.LoadListener;

class UnzipListener implements LoadListener {
    final TransparentMapAdvancePortlet portlet;

    UnzipListener(TransparentMapAdvancePortlet portlet) {
        this.portlet = portlet;
    }

    @Override // sama.framework.model.data.LoadListener
    public void onLoaded(int length) {
        portlet.edgesReady = true;
    }
}
