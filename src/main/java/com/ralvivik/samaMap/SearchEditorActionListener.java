/*
 * Runs the portlet's search when the keyboard's search action is sent. Returning true only then
 * leaves every other editor action to the default handling.
 */
package com.ralvivik.samaMap;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
	final TransparentMapAdvancePortlet portlet;

	SearchEditorActionListener(TransparentMapAdvancePortlet portlet) {
		this.portlet = portlet;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	    boolean handled = false;
	    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	        portlet.performSearch();
	        handled = true;
	    }
	    return handled;
	}
}
