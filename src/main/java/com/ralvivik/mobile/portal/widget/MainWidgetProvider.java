/*
 * Fills each home-screen widget instance with a text and an optional image. On each update
 * request, onUpdate sets up the app's shared engine and service, reads the widget text from a file
 * in the app's data directory and loads the widget image from the assets. updateWidgets then
 * pushes one RemoteViews per widget id, each wired to open SplashPage when its label is tapped.
 */
package com.ralvivik.mobile.portal.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.ralvivik.mobile.portal.R;
import com.ralvivik.mobile.portal.app.AppContext;
import com.ralvivik.mobile.portal.engine.PortalEngine;
import com.ralvivik.mobile.portal.pages.FirstPage;
import com.ralvivik.mobile.portal.pages.SplashPage;
import com.ralvivik.mobile.portal.services.PortalService;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import sama.framework.assets.AssetUtils;
import sama.framework.util.FileUtils;

public class MainWidgetProvider extends AppWidgetProvider {

    public static String CLOCK_WIDGET_UPDATE_ACTION = "CLOCK_WIDGET_UPDATE";
    static DateFormat timeFormat = new SimpleDateFormat("hh:mm:ss");

    /**
     * Builds the same views for every id: str fills the label, a null bitmap hides the image view
     * (GONE), and a non-null one is set and made visible.
     */
    private void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, String str, Bitmap bitmap) {


        for (int i = 0; i < appWidgetIds.length; i++) {
            int widgetId = appWidgetIds[i];

            Intent intent = new Intent(context, SplashPage.class);

            intent.setAction(CLOCK_WIDGET_UPDATE_ACTION);
            intent.putExtra("msg", "FromWidget");
            // Request code 0 gives every widget the same PendingIntent, immutable as Android 12+
            // requires; the "msg" extra marks the launch as coming from the widget.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            //Get the layout for the App Widget and attach an on-click listener
            //to the label
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_main);
            views.setOnClickPendingIntent(R.id.widget1label, pendingIntent);
            //Show the text in the widget
            views.setTextViewText(R.id.widget1label, str);
            if (bitmap == null) {
                views.setViewVisibility(R.id.widgetImage, View.GONE);
            } else {
                views.setImageViewBitmap(R.id.widgetImage, bitmap);
                views.setViewVisibility(R.id.widgetImage, View.VISIBLE);
            }

            //Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(widgetId, views);
        }


    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // These are set up in this order before the engine fields serviceName, widgetTextFile and
        // widgetImageName are read below.
        AssetUtils.assetManager = context.getAssets();
        AppContext.init(context);
        PortalEngine pe = PortalEngine.getInstance();
        pe.init(context);
        FirstPage.setupEngine(context, pe);
        PortalService service = null;


        // A service that can't be found or started only prints its stack trace, and the widget is
        // still updated.
        try {
            service = PortalService.getService(pe.serviceName);
            service.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // The path is /data/data/<package>/<dataDir>/<widgetTextFile>, and replace collapses a
        // doubled slash, as when dataDir ends in '/'. A missing file leaves the text empty.
        String filePath = ("/data/data/" + context.getPackageName() + "/" + FileUtils.dataDir + "/" + PortalEngine.getInstance().widgetTextFile).replace("//", "/");
        String string = "";
        if (new File(filePath).exists()) {
            string = FileUtils.readText(filePath);
        }
        Bitmap bitmap = AssetUtils.loadBitmap(PortalEngine.getInstance().widgetImageName, context.getAssets());
        // The file stores line breaks as a backslash followed by n, and these become real
        // newlines, so a, backslash, n, b shows a and b on two lines.
        updateWidgets(context, appWidgetManager, appWidgetIds, string != null ? string.replace("\\n", "\n") : string, bitmap);
    }
}
