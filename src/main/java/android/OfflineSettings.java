package android;

import android.provider.Settings;

/**
 * Opens the device's offline (airplane mode) settings.
 */
public class OfflineSettings
{
    public static void open()
    {
        NetworkSettings.open(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
    }
}
