package core.graphics.image;

import android.graphics.Bitmap;

/**
 * An image the pages show: a bitmap and its size.
 */
public class ImageData
{
    private final Bitmap bitmap;

    public ImageData(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    public int getWidth()
    {
        return bitmap.getWidth();
    }

    public int getHeight()
    {
        return bitmap.getHeight();
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }
}
