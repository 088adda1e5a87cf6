/*
 * Holds one layout mode for the whole app, set through setMode.
 */
package sama.framework.layout;

public class LayoutSettings
{
    private static int mode;

    public static void setMode(int layoutMode)
    {
        mode = layoutMode;
    }
}
