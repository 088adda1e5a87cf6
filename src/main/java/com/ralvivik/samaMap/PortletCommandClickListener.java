package com.ralvivik.samaMap;

import android.view.View;

class PortletCommandClickListener implements View.OnClickListener {
	final TransparentMapAdvancePortlet portlet;

	PortletCommandClickListener(TransparentMapAdvancePortlet portlet) {
		this.portlet = portlet;
	}

	@Override
	public void onClick(View v) {
		// Delegates to focusShrine; this listener keeps no state.
		portlet.focusShrine();
	}
}
