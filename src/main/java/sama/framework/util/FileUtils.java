package sama.framework.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Parsing, size and file helpers of the framework.
 */
public class FileUtils
{
    /** The app's data folder under /data/data/&lt;package&gt;. */
    public static String dataDir = "files";

    /** The page activity last created. */
    public static android.app.Activity currentActivity;

    /** The project file that the splash copies; without it a page relaunches the app. */
    public static File getAppFile(Context context)
    {
        return new File(context.getFilesDir(), "portal.xml");
    }

    public static boolean isEmpty(String text)
    {
        return text == null || text.length() == 0;
    }

    public static int parseInt(String text, int defaultValue)
    {
        try
        {
            return Integer.parseInt(text.trim());
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }

    public static int parseInt(String text)
    {
        return parseInt(text, -1);
    }

    /** True when every letter of the text is a Latin one. */
    public static boolean isLatin(CharSequence text)
    {
        for (int i = 0; i < text.length(); i++)
            if (Character.isLetter(text.charAt(i)) && text.charAt(i) >= 0x250)
                return false;
        return true;
    }

    public static android.graphics.Bitmap toBitmap(core.graphics.image.ImageData image)
    {
        return image.getBitmap();
    }

    /** A colour as "#rrggbb", "#aarrggbb" or a colour name. */
    public static int parseColor(String text)
    {
        return Color.parseColor(text);
    }

    /** The number in text; 0 when there is none. */
    public static double parseDouble(String text)
    {
        try
        {
            return Double.parseDouble(text.trim());
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    /** dp to pixels for the current display. */
    public static int toPixels(int dp)
    {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /** The asset copied to dest; a log line when it cannot be. */
    public static void copyAsset(Context context, String asset, String dest)
    {
        copyAssetFile(context.getAssets(), asset, dest);
    }

    public static void copyAssetFile(AssetManager assets, String asset, String dest)
    {
        try
        {
            InputStream in = assets.open(asset);
            new File(dest).getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(dest);
            try
            {
                copy(in, out);
            }
            finally
            {
                in.close();
                out.close();
            }
        }
        catch (IOException e)
        {
            Log.e("FileUtils", "not copied: " + asset, e);
        }
    }

    public static boolean exists(Context context, String path)
    {
        return new File(path).exists();
    }

    /** Search text in one form: trimmed, Arabic yeh and kaf as the Persian letters. */
    public static String normalizeText(String text)
    {
        return text.trim().replace('\u064a', '\u06cc').replace('\u0643', '\u06a9');
    }

    /** percent % of the display's height, in pixels. */
    public static int heightPercent(Context context, int percent)
    {
        return context.getResources().getDisplayMetrics().heightPixels * percent / 100;
    }

    public static int widthPercent(Context context, int percent)
    {
        return context.getResources().getDisplayMetrics().widthPixels * percent / 100;
    }

    /** The text of a file, or null when it cannot be read. */
    public static String readText(String path)
    {
        try
        {
            InputStream in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            in.close();
            return out.toString("UTF-8");
        }
        catch (IOException e)
        {
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException
    {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) > 0)
            out.write(buffer, 0, count);
    }
}
