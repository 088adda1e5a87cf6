package sama.framework.app.transparentPortlet;

import sama.framework.app.Portlet;

/**
 * A page of the framework shown over the portal, its title given as codes.
 */
public class TransparentPortlet extends Portlet
{
    public TransparentPortlet(short[] title)
    {
        this.titleChars = title;
    }
}
