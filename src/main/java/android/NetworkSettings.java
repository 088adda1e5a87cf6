/*
 * Opens a system settings screen chosen by action string; GpsChecker and OfflineSettings reuse the
 * package-private open(action).
 */
package android;

import android.content.Intent;
import android.provider.Settings;

import sama.framework.assets.AssetUtils;

/**
 * Opens the device's network settings.
 */
public class NetworkSettings
{
    public static void open()
    {
        open(Settings.ACTION_WIRELESS_SETTINGS);
    }

    static void open(String action)
    {
        // The new-task flag is needed because an application context, not an activity, starts the
        // screen.
        AssetUtils.appContext.startActivity(new Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
