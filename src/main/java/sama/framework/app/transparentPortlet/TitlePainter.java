package sama.framework.app.transparentPortlet;

import platform.ui.graphics.Graphics;

/**
 * Paints a drawn page's title (its codes, each as the char of the same value) along the top.
 */
public class TitlePainter
{
    public void paintTitle(Graphics g, short[] title)
    {
        if (title != null)
            g.canvas.drawText(android.LabelCodes.toText(title).toString(), 0, -g.paint.ascent(), g.paint);
    }
}
