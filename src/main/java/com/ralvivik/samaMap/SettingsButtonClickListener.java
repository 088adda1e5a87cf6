package com.ralvivik.samaMap;

import android.view.View;
import android.widget.LinearLayout;

class SettingsButtonClickListener implements View.OnClickListener {
	final TransparentMapAdvancePortlet portlet;

	SettingsButtonClickListener(TransparentMapAdvancePortlet portlet) {
		this.portlet = portlet;
	}

	@Override
	public void onClick(View v) {
		LinearLayout.LayoutParams setZero = new LinearLayout.LayoutParams(0, 0);
		LinearLayout.LayoutParams setFull = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		// The layers list shrinks to zero and the settings list fills the area;
		// GeoLayersButtonClickListener does the reverse.
		portlet.layersList.setLayoutParams(setZero);
		portlet.settingsList.setLayoutParams(setFull);
	}
}
