package exir.storage;

import android.content.Context;

import com.ralvivik.mobile.portal.app.AppContext;

/**
 * Saved key/values of the app (language, last location), kept across starts.
 */
public class LocationStore
{
    private static final String FILE = "exir.store";

    /** A null context means the application context. */
    public static void save(Context context, String key, String value)
    {
        store(context).edit().putString(key, value).commit();
    }

    public static String load(Context context, String key)
    {
        return store(context).getString(key, null);
    }

    private static android.content.SharedPreferences store(Context context)
    {
        return (context != null ? context : AppContext.context).getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }
}
