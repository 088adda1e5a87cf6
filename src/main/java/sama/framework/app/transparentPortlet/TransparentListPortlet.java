package sama.framework.app.transparentPortlet;

import android.os.Bundle;
import android.widget.ListView;

import com.ralvivik.mobile.portal.R;

import sama.framework.controls.transparent.cotainer.ListContainer;

/**
 * A list page of the framework in its frame: its commands (buildItems) and its rows
 * (populateResults); the drawn mode paints its title (applyStyle).
 */
public class TransparentListPortlet extends TransparentPortlet
{
    protected TitlePainter titlePainter = new TitlePainter();
    protected short[] listTitle;
    protected ListContainer list;

    public TransparentListPortlet()
    {
        this(null);
    }

    public TransparentListPortlet(short[] title)
    {
        super(title);
        listTitle = title;
    }

    protected void populateResults(ListContainer container)
    {
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        setupContent(savedInstanceState);
    }

    /** The page in its frame, its commands, and its list (the list page's layout) filled. */
    protected void setupContent(Bundle savedInstanceState)
    {
        setView(new TransparentFrame());
        initPortlet(savedInstanceState);
        buildItems();
        setContentView(R.layout.menu_page);
        list = new ListContainer(this, (ListView) findViewById(R.id.listView1));
        populateResults(list);
    }
}
