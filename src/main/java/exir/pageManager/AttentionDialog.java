/*
 * Shows a dialog without a title over an ExirMapAdvancePage, with a message and two buttons. The
 * online flag, fixed at construction, picks both the action button's label and its listener:
 * AttentionConfirmListener when online, AttentionCancelListener otherwise. The settings button
 * always gets AttentionSettingsListener, which reads the same flag. Each listener reaches the page
 * through this dialog's page field.
 */
package exir.pageManager;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sama.R;

public class AttentionDialog extends Dialog {
    public Button actionButton;
    public Button settingsButton;
    public Activity activity;
    boolean online;
    final ExirMapAdvancePage page;
    private String message;

    public AttentionDialog(ExirMapAdvancePage exirMapAdvancePage, Activity activity, boolean online, String message) {
        super(activity);
        this.page = exirMapAdvancePage;
        this.activity = activity;
        this.online = online;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // It must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.map_main_attention_dialog);
        // The message TextView is stored on the page, not on the dialog, so after onCreate the
        // page's infoView refers to this dialog's view.
        this.page.infoView = (TextView) findViewById(R.id.tvAttention);
        this.page.infoView.setText(this.message);
        this.actionButton = (Button) findViewById(R.id.btnDowhat);
        this.actionButton.setText(this.online ? "شبکه" : "آفلاین");
        this.settingsButton = (Button) findViewById(R.id.btnSetting);
        this.actionButton.setOnClickListener(this.online ? new AttentionConfirmListener(this) : new AttentionCancelListener(this));
        this.settingsButton.setOnClickListener(new AttentionSettingsListener(this));
    }
}
