/*
 * Runs the portlet's search when the search button is pressed.
 */
package com.ralvivik.samaMap;

import android.view.View;

class SearchClickListener implements View.OnClickListener {
	final TransparentMapAdvancePortlet portlet;

	SearchClickListener(TransparentMapAdvancePortlet portlet) {
		this.portlet = portlet;
	}

	@Override
	public void onClick(View v) {
		portlet.performSearch();
	}
}
