package sama.framework.app.transparentPortlet;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

    /** The window's background is the page style's colour (e.g. "#E3F2FD"), as the content pages take it. */
    protected void applyPageStyle(ContainerView style)
    {
        if (style.pageStyle != null)
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor(style.pageStyle)));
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
