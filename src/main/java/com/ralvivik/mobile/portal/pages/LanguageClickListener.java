/*
 * Handles a row of the language dialog. which is an index into ConfigManager's configs, the same
 * list the dialog's names were built from.
 */
package com.ralvivik.mobile.portal.pages;

import android.content.DialogInterface;

import exir.config.Config;
import exir.config.ConfigManager;
import exir.storage.LocationStore;

/**
 * Makes the configuration chosen in FirstPage's language dialog current.
 */
class LanguageClickListener implements DialogInterface.OnClickListener {

    final FirstPage page;

    LanguageClickListener(FirstPage page) {
        this.page = page;
    }

    public void onClick(DialogInterface dialog, int which) {
        Config config = (Config) ConfigManager.getInstance().getConfigs().elementAt(which);
        // The id is saved under the key language first, then the config is made current, then
        // reload retitles the page from the new current config.
        LocationStore.save(null, "language", String.valueOf(config.id));
        ConfigManager.getInstance().setCurrent(config);
        page.reload();
    }
}
