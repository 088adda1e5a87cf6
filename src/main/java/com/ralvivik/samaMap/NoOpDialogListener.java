/*
 * Dialog button handler whose onClick does nothing, for a button that needs no action of its own.
 */
package com.ralvivik.samaMap;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
    final TransparentMapAdvancePortlet portlet;

    NoOpDialogListener(TransparentMapAdvancePortlet portlet) {
        this.portlet = portlet;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
