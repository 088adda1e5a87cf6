/*
 * Handles the back key in a FirstPage dialog. On an uncanceled back release it cancels the dialog,
 * stores language value 2 in LocationStore, and makes the current Config id 1. It then reloads the
 * page and dismisses its languageDialog.
 */
package com.ralvivik.mobile.portal.pages;

import android.content.DialogInterface;
import android.view.KeyEvent;

import exir.storage.LocationStore;
import exir.config.Config;
import exir.config.ConfigManager;
import sama.framework.layout.LayoutSettings;
import sama.framework.resources.ResourceCache;

/**
 * Listener for back key of FirstPage
 */	
	class FirstPageBackListener implements DialogInterface.OnKeyListener {

		/** The FirstPage that uses FirstPageBackListener */
		final FirstPage page;

		/**
		 * Instantiate FirstPageBackListener
		 * 
		 * @param page
		 *            FirstPage
		 */
		FirstPageBackListener(FirstPage page) {
			this.page = page;
		}

		private void applyLanguageSettings() {
			LocationStore.save(null, "language", String
					.valueOf(2));
			Config config = ConfigManager.getInstance().getCurrent();
			Config oldConfig = ConfigManager.getInstance().getById(
					1);
			// The current config is relabelled as id 1 even when no stored config 1 exists; in
			// that case its name and value keep their old contents.
			config.id = 1;
			if (oldConfig != null) {
				config.name = (oldConfig.name);

				config.value = (oldConfig.value);

				ResourceCache.current = null;

				LayoutSettings.setMode(0);
			}

			// setCurrent runs on both paths, so the manager gets the edited object whether or not
			// the copy took place.
			ConfigManager.getInstance().setCurrent(config);
		}

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean outcome = false;
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Only the uncanceled UP event acts, so the DOWN of the same press returns false
				// and one press switches once.
				if (event.getAction() == KeyEvent.ACTION_UP
						&& !event.isCanceled()) {
					dialog.cancel();
					// Settings are applied before page.reload so the reload sees the new config.
					applyLanguageSettings();

					page.reload();

					page.languageDialog.dismiss();
					outcome = true;
				}
				break;
			default:
				outcome = false;
				break;
			}
			return outcome;
		}

	}
