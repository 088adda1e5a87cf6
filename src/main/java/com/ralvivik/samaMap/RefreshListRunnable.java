/*
 * Refills the layers list with the geo object manager's layer names, treating null as an empty
 * list, then notifies the adapter.
 */
package com.ralvivik.samaMap;

import java.util.ArrayList;

class RefreshListRunnable implements Runnable {
    final TransparentMapAdvancePortlet portlet;

    RefreshListRunnable(TransparentMapAdvancePortlet portlet) {
        this.portlet = portlet;
    }

    @Override
    public void run() {
        ArrayList names = portlet.geoObjectManager.getLayerNames();
        if (names == null) {
            names = new ArrayList<>();
        }
        ArrayList items = portlet.layersAdapter.getItems();
        // The adapter's own list is emptied and refilled in place rather than replaced.
        items.clear();
        items.addAll(names);
        portlet.layersAdapter.notifyDataSetChanged();
    }
}
