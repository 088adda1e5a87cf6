package exir.log;

import android.util.Log;

/**
 * The engine's log (tag "exir").
 */
public class DebugLog
{
    public static void log(String message)
    {
        Log.d("exir", message);
    }
}
