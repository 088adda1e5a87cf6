package sama.framework.app;

public class PortletLoader
{

    /**
     * Construction only shows message2 as a toast on the given portlet, which must be non-null.
     */
    public PortletLoader(core.base.display.Message message, Portlet portlet, Object nextKey, boolean backward,
            short[] message2, Object showData, int progressStyle, Object image
            )
	{
        portlet.showToastMessage(message2);
    }

    public Portlet getPortlet()
    {
        return null;
    }
}
