/*
 * Any click on the bound view opens the portlet's layers menu, and the view is ignored.
 */
package com.ralvivik.samaMap;

import android.view.View;

class LayersButtonClickListener implements View.OnClickListener {
	final TransparentMapAdvancePortlet portlet;

	LayersButtonClickListener(TransparentMapAdvancePortlet portlet) {
		this.portlet = portlet;
	}

	@Override
	public void onClick(View v) {
		portlet.openLayersMenu();
	}
}
