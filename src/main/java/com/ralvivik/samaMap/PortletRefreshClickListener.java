package com.ralvivik.samaMap;

import android.view.View;

class PortletRefreshClickListener implements View.OnClickListener {
	final TransparentMapAdvancePortlet portlet;

	PortletRefreshClickListener(TransparentMapAdvancePortlet portlet) {
		this.portlet = portlet;
	}

	@Override
	public void onClick(View v) {
		// Despite the class name, the click opens the layers menu.
		portlet.openLayersMenu();
	}
}
