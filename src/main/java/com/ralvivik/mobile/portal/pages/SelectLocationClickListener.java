package com.ralvivik.mobile.portal.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * "Select location": leaves the qibla page and hands its signal ("qsignal") back to the page that
 * opened it, as the result extra "signal", so that the location can be chosen there.
 */
class SelectLocationClickListener implements View.OnClickListener {

	final QiblaFinder page;
	final Bundle savedInstanceState;

	SelectLocationClickListener(QiblaFinder page, Bundle savedInstanceState) {
		this.page = page;
		this.savedInstanceState = savedInstanceState;
	}

	public void onClick(View v) {
		page.setResult(Activity.RESULT_OK, new Intent().putExtra("signal", page.signal));
		page.finish();
	}
}
