package android;

import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import sama.framework.assets.AssetUtils;

/**
 * Whether the GPS is on; with prompt, an off GPS opens the location settings.
 */
public class GpsChecker
{
    public static boolean isGpsOn()
    {
        return isGpsOn(false);
    }

    public static boolean isGpsOn(boolean prompt)
    {
        LocationManager manager = (LocationManager) AssetUtils.appContext.getSystemService(Context.LOCATION_SERVICE);
        boolean on = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!on && prompt)
            NetworkSettings.open(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        return on;
    }
}
