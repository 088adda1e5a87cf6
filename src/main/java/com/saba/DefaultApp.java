package com.saba;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.parse.Parse;

/**
 * Base launcher activity: keeps the application context and the launcher activity, and starts the
 * Parse client (application id and client key from the manifest, server from the parse_server
 * setting).
 */
public class DefaultApp extends Activity
{
    public static Context context;
    private static Activity activity;
    private static boolean parseStarted;

    public static Activity getActivity()
    {
        return activity;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity = this;
        context = getApplicationContext();
        if (!parseStarted)
        {
            Parse.initialize(new Parse.Configuration.Builder(this).server(getString(R.string.parse_server)).build());
            parseStarted = true;
        }
    }
}
