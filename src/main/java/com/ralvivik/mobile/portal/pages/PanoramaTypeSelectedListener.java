/*
 * Passes the selected spinner position straight to PanoramaActivity.loadPanorama, so the spinner's
 * entry order is the index order loadPanorama receives.
 */
package com.ralvivik.mobile.portal.pages;

import android.view.View;
import android.widget.AdapterView;

/**
 * The panorama type spinner: loads the chosen type.
 */
class PanoramaTypeSelectedListener implements AdapterView.OnItemSelectedListener {

	final PanoramaActivity page;

	PanoramaTypeSelectedListener(PanoramaActivity page) {
		this.page = page;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		page.loadPanorama(position);
	}

	/**
	 * Clearing the selection loads nothing, so the current panorama stays.
	 */
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
