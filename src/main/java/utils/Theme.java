package utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;

/**
 * The pages' text colour and typeface (the app ships no font file: the system's default).
 */
public class Theme
{
    private static Theme instance;

    private int textColor = 0xff212121;

    public static Theme getInstance()
    {
        if (instance == null)
            instance = new Theme();
        return instance;
    }

    public int getTextColor()
    {
        return textColor;
    }

    public Typeface getTypeface(AssetManager assets)
    {
        return Typeface.DEFAULT;
    }
}
