/*
 * Click handler for the dialog's action button when offline: it sets the page's enabled flag,
 * calls page.showDialog with two empty strings, then dismisses the dialog.
 */
package exir.pageManager;

import android.view.View;

class AttentionCancelListener implements View.OnClickListener {
    final AttentionDialog dialog;

    AttentionCancelListener(AttentionDialog attentionDialog) {
        this.dialog = attentionDialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.page.enabled = true;
        this.dialog.page.showDialog("", "");
        this.dialog.dismiss();
    }
}
