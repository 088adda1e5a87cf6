/*
 * Handles the exit dialog's positive button: it releases assets through AssetUtils.cleanup, then
 * finishes the activity held in AppViewer.activity.
 */
package sama.framework.app;

import android.content.DialogInterface;

import sama.framework.assets.AssetUtils;

final class ExitOkListener implements DialogInterface.OnClickListener
{
    public void onClick(DialogInterface dialog, int whichButton)
    {
        AssetUtils.cleanup ();
        AppViewer.activity.finish();
    }
}
