package sama.framework.app;

import android.content.DialogInterface;

final class ExitCancelListener implements DialogInterface.OnClickListener
{
    /**
     * Closes the exit dialog; the app goes on.
     */
    public void onClick(DialogInterface dialog, int whichButton)
    {
        dialog.cancel();
    }
}
