package android;

import android.content.Context;
import android.content.Intent;

import sama.framework.app.AppViewer;

/**
 * Starts the engine's pages from the activity on top.
 */
public class ActivityHandler
{
    public Context getContext()
    {
        return AppViewer.getContext();
    }

    public void startActivity(Intent intent)
    {
        getContext().startActivity(intent);
    }
}
