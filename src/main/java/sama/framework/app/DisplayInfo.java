package sama.framework.app;

import android.content.res.Resources;

/**
 * The display's density as a whole scale: 1 on a medium-density screen, 2 on one twice as dense.
 */
public class DisplayInfo
{
    public static int scale = Math.max(1, Math.round(Resources.getSystem().getDisplayMetrics().density));
}
