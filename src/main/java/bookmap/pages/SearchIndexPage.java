/*
 * Base of a search page: onCreate sets a frame, the search_page layout, an empty text box and a
 * result list. Each edit of the box marks the search panel open, and isOpen tells whether a typed
 * search is waiting to run. leaveSearch closes the panel and hides the keyboard but keeps the
 * text.
 */
package bookmap.pages;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvivik.mobile.portal.R;

import sama.framework.app.transparentPortlet.TitlePainter;
import sama.framework.app.transparentPortlet.TransparentFrame;
import sama.framework.app.transparentPortlet.TransparentPortlet;
import sama.framework.command.Command;
import sama.framework.controls.transparent.TextBox;
import sama.framework.controls.transparent.cotainer.FormContainer;
import sama.framework.controls.transparent.cotainer.ListContainer;
import sama.framework.resources.ResourcesManager;

/**
 * A list with a search box above it (layout search_page). Typing opens the search panel; while it
 * is open, select (command 2, also the search command) runs the search. Commands: 1 back to the
 * map, 2 select.
 */
public abstract class SearchIndexPage extends TransparentPortlet
{
    protected short[] searchTitle;
    protected TitlePainter titlePainter = new TitlePainter();
    protected ListContainer resultList;
    protected boolean keepSelection;
    protected SearchPanel searchPanel = new SearchPanel();
    protected TextBox searchBox;
    protected SoftKeys softKeys = new SoftKeys();
    /**
     * Declared after softKeys because field initialisers run in order; placed before it, softKeys
     * would still be null here and the page would fail to construct.
     */
    protected Command searchCommand = softKeys.getSelectCommand();

    public SearchIndexPage()
    {
        super(null);
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        setView(new TransparentFrame());
        initPortlet(savedInstanceState);
        initContent();
    }

    /** The search box and the list. */
    protected void initContent()
    {
        setContentView(R.layout.search_page);
        FormContainer panel = new FormContainer((LinearLayout) findViewById(R.id.form_layout));
        // searchTitle has no initial value, so a subclass sets it before onCreate or the box gets
        // null.
        searchBox = new TextBox(panel, null, searchTitle, new StringBuffer(""), null, ResourcesManager.getTextBoxStyle());
        panel.add(searchBox);
        // Each edit reaches afterTextChanged, which opens the panel; only leaveSearch closes it
        // again.
        searchBox.addTextChangedListener(searchPanel);
        // listView1 belongs to search_page, so setContentView must run first or findViewById finds
        // no list.
        resultList = new ListContainer(this, (ListView) findViewById(R.id.listView1));
    }

    protected void buildItems()
    {
        addCommand(new Command(1, ResourcesManager.getLabel(13)), 0);
        // Select is also the default command, so the page's default action is command 2.
        addCommand(softKeys.getSelectCommand(), 1);
        setDefaultCommand(softKeys.getSelectCommand());
    }

    protected void layoutCommands()
    {
        commands.update();
    }

    /** The list shows again. */
    protected void prepareList()
    {
        resultList.view.setVisibility(View.VISIBLE);
    }

    /** The keyboard goes; the typed text stays. */
    protected void resetInput()
    {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
    }

    protected void leaveSearch()
    {
        // Closed first, so a later select is not treated as a search until the text changes again.
        searchPanel.close();
        resetInput();
    }

    /** Open while a search is typed and not yet run. */
    protected static class SearchPanel implements TextWatcher
    {
        /**
         * Starts closed, so select before any typing runs no search.
         */
        private boolean open;

        public void open()
        {
            open = true;
        }

        public void close()
        {
            open = false;
        }

        public boolean isOpen()
        {
            return open;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        public void afterTextChanged(Editable s)
        {
            // Any change, even deleting text, opens the panel.
            open();
        }
    }

    /** The page's soft keys: select is command 2. */
    protected static class SoftKeys
    {
        /**
         * One Command per SoftKeys, so getSelectCommand returns the same object for the soft key,
         * the default command and searchCommand.
         */
        private final Command select = new Command(2, ResourcesManager.getLabel(1));

        public Command getSelectCommand()
        {
            return select;
        }
    }
}
