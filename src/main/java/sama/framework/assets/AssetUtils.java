package sama.framework.assets;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import core.graphics.image.ImageData;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Images from the app's assets; a missing image gives null.
 */
public class AssetUtils
{
    public static AssetManager assetManager;
    public static Context appContext;
    public static BitmapFactory.Options bitmapOptions;

    private static final Hashtable cache = new Hashtable();

    /** Frees the cached images. */
    public static void cleanup()
    {
        cache.clear();
    }

    /** An asset image by name, or else the image whose base64 data the text is; null when neither. */
    public static Bitmap loadBitmap(String name)
    {
        Bitmap bitmap = load(name, assetManager, null);
        if (bitmap != null)
            return bitmap;
        try
        {
            byte[] data = Base64.decode(name, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
    }

    public static Bitmap loadBitmap(String name, AssetManager assets)
    {
        return load(name, assets, null);
    }

    public static Bitmap loadBitmap(String name, BitmapFactory.Options options)
    {
        return load(name, assetManager, options);
    }

    /** An asset image, or null when there is none. */
    public static ImageData loadImage(String name)
    {
        Bitmap bitmap = load(name, assetManager, null);
        return bitmap == null ? null : new ImageData(bitmap);
    }

    /** The bitmap scaled by that factor in both directions. */
    public static BitmapDrawable scaleBitmap(Bitmap bitmap, float factor)
    {
        return new BitmapDrawable(Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * factor),
                (int) (bitmap.getHeight() * factor), true));
    }

    /** The image at that size; null for a size of no pixels. */
    public static ImageData resizeImage(ImageData image, int width, int height)
    {
        if (width <= 0 || height <= 0)
            return null;
        return new ImageData(Bitmap.createScaledBitmap(image.getBitmap(), width, height, true));
    }

    public static Drawable loadDrawable(String name, AssetManager assets) throws IOException
    {
        InputStream in = assets.open(assetName(name));
        try
        {
            return Drawable.createFromStream(in, name);
        }
        finally
        {
            in.close();
        }
    }

    private static Bitmap load(String name, AssetManager assets, BitmapFactory.Options options)
    {
        if (name == null)
            return null;
        Bitmap bitmap = (Bitmap) cache.get(name);
        if (bitmap != null)
            return bitmap;
        try
        {
            InputStream in = assets.open(assetName(name));
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
        }
        catch (IOException e)
        {
            return null;
        }
        if (bitmap != null)
            cache.put(name, bitmap);
        return bitmap;
    }

    /** Asset names are relative; a leading slash is dropped. */
    private static String assetName(String name)
    {
        return name.startsWith("/") ? name.substring(1) : name;
    }
}
