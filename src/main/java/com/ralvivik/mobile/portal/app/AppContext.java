package com.ralvivik.mobile.portal.app;

import android.content.Context;

import com.saba.DefaultApp;

import sama.framework.app.AppViewer;
import sama.framework.assets.AssetUtils;

/**
 * The application context, handed to the holders that read it.
 */
public class AppContext
{
    public static Context context;

    public static void init(Context ctx)
    {
        context = ctx.getApplicationContext();
        AppViewer.appContext = context;
        AssetUtils.appContext = context;
        DefaultApp.context = context;
    }
}
