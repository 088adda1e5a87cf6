package sama.framework.app;

public class PortletLoader
{

    /**
     * Construction only shows toastText as a toast on the given portlet, which must be non-null.
     */
    public PortletLoader(core.base.display.Message message, Portlet portlet, Object nextKey, boolean backward,
            short[] toastText, Object showData, int progressStyle, Object image
            )
	{
        portlet.showToastMessage(toastText);
    }

    public Portlet getPortlet()
    {
        return null;
    }
}
