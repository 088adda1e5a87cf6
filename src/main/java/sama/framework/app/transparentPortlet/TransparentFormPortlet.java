package sama.framework.app.transparentPortlet;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.ralvivik.mobile.portal.R;

import sama.framework.controls.transparent.cotainer.FormContainer;

/**
 * A form page of the framework in its frame: its commands (buildItems) and its controls
 * (populateContainer); the drawn mode paints its title (applyStyle).
 */
public class TransparentFormPortlet extends TransparentPortlet
{
    protected TitlePainter titlePainter = new TitlePainter();
    protected short[] formTitle;
    protected FormContainer formContainer;

    public TransparentFormPortlet(short[] title)
    {
        super(title);
        formTitle = title;
    }

    protected void populateContainer(FormContainer container)
    {
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        setupContent(savedInstanceState);
    }

    /** The page in its frame, its commands, and its form (the form page's layout) filled. */
    protected void setupContent(Bundle savedInstanceState)
    {
        setView(new TransparentFrame());
        initPortlet(savedInstanceState);
        buildItems();
        setContentView(R.layout.form_page);
        formContainer = new FormContainer((LinearLayout) findViewById(R.id.form_layout));
        populateContainer(formContainer);
    }
}
