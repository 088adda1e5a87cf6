/*
 * Calls the portlet's focusShrine when the button is pressed.
 */
package com.ralvivik.samaMap;

import android.view.View;

class ShrineButtonClickListener implements View.OnClickListener {
	final TransparentMapAdvancePortlet portlet;

	ShrineButtonClickListener(TransparentMapAdvancePortlet portlet) {
		this.portlet = portlet;
	}

	@Override
	public void onClick(View v) {
		portlet.focusShrine();
	}
}
