package sama.framework.app.transparentPortlet;

/**
 * Drawing helpers of the transparent pages (the type of ExitDialog.utils).
 */
public class TransparentGraphicalUtils
{
}
