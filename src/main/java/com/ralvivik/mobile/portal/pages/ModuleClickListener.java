/*
 * Passes the tapped row's item, a TreeItem supplied by ModuleAdapter, to FirstPage.openModule;
 * view and id are not used.
 */
package com.ralvivik.mobile.portal.pages;

import android.view.View;
import android.widget.AdapterView;

import sama.framework.app.TreeItem;

/**
 * Opens the module tapped on FirstPage.
 */
class ModuleClickListener implements AdapterView.OnItemClickListener {

    final FirstPage page;

    ModuleClickListener(FirstPage page) {
        this.page = page;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        page.openModule((TreeItem) parent.getItemAtPosition(position));
    }
}
