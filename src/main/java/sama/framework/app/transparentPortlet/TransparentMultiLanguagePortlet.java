package sama.framework.app.transparentPortlet;

import android.os.Bundle;

import sama.framework.controls.transparent.cotainer.ContainerView;

/**
 * A transparent page of a project, in the current language. Once created (createPortlet), it
 * tells when it is shown again (onPageShow) and when it closes (onRelease).
 */
public class TransparentMultiLanguagePortlet extends TransparentPortlet
{
    private boolean created;

    public TransparentMultiLanguagePortlet(short[] title)
    {
        super(title);
    }

    /** The page's layout gives its look in the Android-view mode; the style names draw nothing. */
    protected void applyPageStyle(ContainerView style)
    {
    }

    protected void createPortlet(Bundle savedInstanceState)
    {
        initPortlet(savedInstanceState);
        created = true;
    }

    protected void onPageShow()
    {
    }

    protected void onRelease()
    {
    }

    protected void onResume()
    {
        super.onResume();
        if (created)
            onPageShow();
    }

    protected void onDestroy()
    {
        if (created)
            onRelease();
        super.onDestroy();
    }
}
