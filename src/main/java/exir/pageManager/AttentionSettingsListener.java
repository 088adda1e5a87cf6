/*
 * Click handler for the settings button: it opens NetworkSettings when the dialog is online and
 * OfflineSettings otherwise, then calls page.showDialog with empty strings and dismisses the
 * dialog.
 */
package exir.pageManager;

import android.view.View;

class AttentionSettingsListener implements View.OnClickListener {
    final AttentionDialog dialog;

    AttentionSettingsListener(AttentionDialog attentionDialog) {
        this.dialog = attentionDialog;
    }

    @Override
    public void onClick(View view) {
        if (this.dialog.online) {
            android.NetworkSettings.open();
        } else {
            android.OfflineSettings.open();
        }
        this.dialog.page.showDialog("", "");
        this.dialog.dismiss();
    }
}
