package com.renvinor.callout;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.renvinor.geometry.Texture;
import com.renvinor.math.MathUtils;

/**
 * Abstract class which renders the content of a callout into a {@link Texture}.
 * <p>{@link BalloonLabel} provides a default text implementation.</p>
 */
public abstract class BalloonRenderer {
    public abstract Texture render();
    
    /**
     * Creates an empty {@link Texture} backed by an ARGB bitmap sized for GL ES, with texture
     * coordinates covering the requested area.
     * @param width width of the texture in pixels
     * @param height height of the texture in pixels
     * @return an empty {@link Texture}
     */
    protected Texture createTexture(int width, int height) {
        // The bitmap uses the texture sizes from toTextureSize. tw and th are the fraction
        // actually filled. A width of 100 in a 128 px bitmap gives 0.78125.
        final int w = MathUtils.toTextureSize(width);
        final int h = MathUtils.toTextureSize(height);
        final float tw = (float)width / w;
        final float th = (float)height / h;

        final Bitmap textBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        // Four (u,v) pairs covering only the filled sub-rectangle, so the unused bitmap area is
        // never sampled.
        final float[] texCoords = new float[] {0,th, tw,th, 0,0, tw,0};
        return new Texture(textBitmap, texCoords, width, height);
    }

    public void onAttach(GLSurfaceView view) {}
    public void onScroll(GLSurfaceView view, float dx, float dy) {}
    
    /**
     * A method that can be overridden in order to handle touch events.
     * 
     * @return true        if the event was handled by this renderer; false by default.
     */
    public boolean onTouchEvent(MotionEvent e) {
        return false;
    }

    public float getScale() {
        return 1;
    }

    public boolean isInteractive() {
        return false;
    }
}
