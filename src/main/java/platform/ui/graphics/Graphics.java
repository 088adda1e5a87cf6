package platform.ui.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A drawing surface of the drawn pages: an Android canvas and the paint it draws with.
 */
public class Graphics
{
    public final Canvas canvas;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Graphics(Canvas canvas)
    {
        this.canvas = canvas;
    }
}
