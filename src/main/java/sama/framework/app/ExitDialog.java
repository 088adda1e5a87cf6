/*
 * Static holder for the exit confirmation and for shared references. Portlet.initAppViewer fills
 * viewer and instance and sets enabled, which switches AppViewer.pushPortlet into starting and
 * finishing activities. The dialog is built on AppViewer.activity; its positive button runs
 * ExitOkListener, and its negative button runs ExitCancelListener.
 */
package sama.framework.app;

import android.app.AlertDialog;
import android.app.Dialog;

import sama.framework.app.transparentPortlet.TransparentGraphicalUtils;

public class ExitDialog
{
	/**
	 * Stays false until Portlet.initAppViewer runs.
	 */
	public static boolean enabled = false;
	/** A monochrome display: the drawn pages' text gets colour 0. */
	public static boolean monochrome = false;

    /**
     * The type argument is not used. AppViewer.activity must already be set, or the builder has no
     * context.
     */
    protected static Dialog createExitDialog(int type)
    {
        Dialog dialog = new AlertDialog.Builder(AppViewer.activity)
                .setTitle(" \u0628\u0631\u0627\u06cc \u062e\u0631\u0648\u062c \u0627\u0632 \u0646\u0631\u0645 \u0627\u0641\u0632\u0627\u0631 \u0627\u0637\u0645\u06cc\u0646\u0627\u0646 \u062f\u0627\u0631\u06cc\u062f \u061f")
                .setPositiveButton("\u062a\u0627\u064a\u064a\u062f", new ExitOkListener())
                .setNegativeButton("\u0627\u0646\u0635\u0631\u0627\u0641", new ExitCancelListener())

                .create();
        return dialog;
    }

    public static void showExitDialog()
    {
        createExitDialog(0).show();
    }

    public static AppViewer viewer;
    public static boolean flag;
    public static TransparentGraphicalUtils utils;
    public static ExitDialog instance;


    /**
     * Always throws; it never returns normally.
     */
    public void throwError(String err) throws core.base.error.AppException
    {
        throw new core.base.error.AppException(err);
    }
}
