package com.ralvivik.samaMap;

import android.view.View;
import android.widget.LinearLayout;

class GeoLayersButtonClickListener implements View.OnClickListener {
	final TransparentMapAdvancePortlet portlet;

	GeoLayersButtonClickListener(TransparentMapAdvancePortlet portlet) {
		this.portlet = portlet;
	}

	@Override
	public void onClick(View v) {
		LinearLayout.LayoutParams setZero = new LinearLayout.LayoutParams(0, 0);
		LinearLayout.LayoutParams setFull = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		// Reverse of SettingsButtonClickListener: the layers list fills the area and the settings list
		// shrinks to zero.
		portlet.layersList.setLayoutParams(setFull);
		portlet.settingsList.setLayoutParams(setZero);
	}
}
