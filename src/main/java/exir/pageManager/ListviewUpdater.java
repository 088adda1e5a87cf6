/*
 * Runnable that ListviewPortlet.loadDatasource posts to the UI thread to install a list adapter
 * and configure the ListView. It reads the portlet's listView, selection and text-style fields, so
 * they must be set before it is posted.
 */
package exir.pageManager;

import android.widget.ListView;

import java.util.Vector;

import exir.data.DataTable;

class ListviewUpdater implements Runnable {
    final ListviewPortlet portlet;
    final String textProfile;
    final DataTable datasource;
    final Vector items;

    ListviewUpdater(ListviewPortlet listPortlet, String textProfile, DataTable datasource, Vector items) {
        this.portlet = listPortlet;
        this.textProfile = textProfile;
        this.datasource = datasource;
        this.items = items;
    }

    @Override
    public void run() {
        // Without a text profile, or when page.view is null, the page builds the adapter from the
        // prebuilt items. Otherwise page.view builds it from the raw datasource and the variables,
        // and the items are not used.
        if (this.textProfile == null || this.textProfile.length() <= 0 || this.portlet.page.view == null) {
            this.portlet.listView.setAdapter(this.portlet.page.createAdapter(this.items, this.textProfile, this.portlet.textProfileAlter, this.portlet.selectedTextStart, this.portlet.selectedTextLength, this.portlet.selectedPosition, this.portlet.selectedTextColor));
        } else {
            this.portlet.listView.setAdapter(this.portlet.page.view.createAdapter(this.portlet.listView, null, this.textProfile, this.portlet.textProfileAlter, this.datasource, this.portlet.variables, this.portlet.selectedTextStart, this.portlet.selectedTextLength, this.portlet.selectedPosition, this.portlet.selectedTextColor));
        }
        // Row clicks go to the page, which is also registered for the list's context menu. Single
        // choice mode and setSelection restore the position found by buildItems.
        this.portlet.listView.setOnItemClickListener(this.portlet.page);
        this.portlet.page.registerForContextMenu(this.portlet.listView);
        this.portlet.listView.setItemsCanFocus(true);
        this.portlet.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this.portlet.listView.setSelection(this.portlet.selectedPosition);
    }
}
