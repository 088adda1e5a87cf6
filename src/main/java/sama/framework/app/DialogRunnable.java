/*
 * Keeps a confirm dialog's message, title and OK listener so that a later run(), such as one
 * posted to the UI thread, calls the portlet's showConfirmDialog with them.
 */
package sama.framework.app;

import android.content.DialogInterface;

/**
 * Shows a confirm dialog on the UI thread.
 */
final class DialogRunnable implements Runnable
{
    private final Portlet portlet;
    private final String message;
    private final String title;
    private final DialogInterface.OnClickListener ok;

    DialogRunnable(Portlet portlet, String message, String title, DialogInterface.OnClickListener ok)
    {
        this.portlet = portlet;
        this.message = message;
        this.title = title;
        this.ok = ok;
    }

    public void run()
    {
        portlet.showConfirmDialog(message, title, ok);
    }
}
