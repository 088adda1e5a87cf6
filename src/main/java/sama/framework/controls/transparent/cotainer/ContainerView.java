package sama.framework.controls.transparent.cotainer;

import android.graphics.Color;
import android.widget.LinearLayout;

/**
 * The style of a page's container: the names of its container and page styles.
 */
public class ContainerView extends ItemContainer
{
    public String containerStyle;
    public String pageStyle;

    /** A style is a colour (e.g. "#FFF8E1"): the layout's background; no style leaves it as it is. */
    public void applyTo(LinearLayout layout, String style)
    {
        if (style != null)
            layout.setBackgroundColor(Color.parseColor(style));
    }
}
