/*
 * An Android view that hands each draw to its MapEngine; the engine sets itself as engine in its
 * constructor, so before then onDraw draws nothing of the map.
 */
package bookmap.map;

import android.graphics.Canvas;
import android.view.View;

import core.base.display.Screen;
import sama.framework.app.AppViewer;

/**
 * The view the map engine draws on; touches go on to the page.
 */
public class MapCanvas extends View
{
    MapEngine engine;
    private Screen graphics;

    public MapCanvas()
    {
        super(AppViewer.getContext());
    }

    public void setGraphics(Screen graphics)
    {
        this.graphics = graphics;
    }

    public Screen getGraphics()
    {
        return graphics;
    }

    public void updateSize()
    {
        requestLayout();
    }

    public void redraw()
    {
        // postInvalidate queues a redraw, so the engine can call this from any thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (engine != null)
            engine.draw(canvas);
    }
}
