package sama.framework.app.transparentPortlet;

import android.os.Bundle;

/**
 * A transparent page of a project, in the current language. Once created (createPortlet), it
 * tells when it is shown again (onPageShow) and when it closes (onRelease).
 */
public class TransparentMultiLanguagePortlet extends TransparentPortlet
{
    public TransparentMultiLanguagePortlet(short[] title)
    {
        super(title);
    }

    protected void createPortlet(Bundle savedInstanceState)
    {
        initPortlet(savedInstanceState);
    }
}
