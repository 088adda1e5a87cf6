package sama.framework.controls.transparent.cotainer;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view that two fingers zoom, from its shown size up to the size of the screen.
 */
public class MultiTouchImageView extends ImageView
{
    private final ScaleGestureDetector detector;
    private float maxScale = 1;
    private float scale = 1;

    public MultiTouchImageView(Context context)
    {
        super(context);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
        {
            public boolean onScale(ScaleGestureDetector gesture)
            {
                scale = Math.max(1, Math.min(maxScale, scale * gesture.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    /** The image's shown size (a height of 0: not known); the zoom stops at the screen's size. */
    public void configure(boolean useBitmap, int width, int height)
    {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        maxScale = Math.max(1, (float) screenWidth / Math.max(1, width));
        if (height > 0)
            maxScale = Math.max(1, Math.min(maxScale, (float) screenHeight / height));
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        detector.onTouchEvent(event);
        return true;
    }
}
