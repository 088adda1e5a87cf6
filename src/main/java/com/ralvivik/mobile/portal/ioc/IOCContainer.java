package com.ralvivik.mobile.portal.ioc;

import android.content.Context;

import com.ralvivik.mobile.portal.app.AppContext;
import com.ralvivik.mobile.portal.engine.PortalEngine;

/**
 * Sets up the app's shared objects: the application context and the portal engine.
 */
public class IOCContainer {

    public static void init(Context context) {
        AppContext.init(context);
        PortalEngine.getInstance().init(context);
    }
}
