/*
 * Reports connectivity by asking the system connectivity service, through the application context,
 * for the active network.
 */
package android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import sama.framework.assets.AssetUtils;

/**
 * Whether the device is online.
 */
public class NetworkState
{
    public static boolean isOnline()
    {
        ConnectivityManager manager = (ConnectivityManager) AssetUtils.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network (null) counts as offline, as does one that is not yet connected.
        return network != null && network.isConnected();
    }
}
