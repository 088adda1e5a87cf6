/*
 * Click handler for the action button when online: it sets the page's gpsEnabled and
 * networkSelected flags, calls showDialog with empty strings, turns follow mode off through
 * toggleFollowMode(false), then dismisses the dialog.
 */
package exir.pageManager;

import android.view.View;

class AttentionConfirmListener implements View.OnClickListener {
    final AttentionDialog dialog;

    AttentionConfirmListener(AttentionDialog attentionDialog) {
        this.dialog = attentionDialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.page.gpsEnabled = true;
        this.dialog.page.networkSelected = true;
        this.dialog.page.showDialog("", "");
        this.dialog.page.toggleFollowMode(false);
        this.dialog.dismiss();
    }
}
