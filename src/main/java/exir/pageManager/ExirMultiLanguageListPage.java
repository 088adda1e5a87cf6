/*
 * Runs a list page activity whose ListPageHolder comes from HolderRegistry under the int intent
 * extra "holder". A click on listView1 stores the adapter's ListItem as the selection and then
 * calls the holder's onItemSelected. getSelectedId and getSelectedName read that selection.
 * Options and context menus are built by the holder, and their item ids go back to handleMenuItem.
 * Several factory methods create touch, click and drag listeners bound to this page.
 */
package exir.pageManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.saba.R;

import exir.config.ConfigNode;
import exir.log.DebugLog;
import sama.framework.app.transparentPortlet.TransparentMultiLanguagePortlet;
import sama.framework.controls.list.ListItem;
import sama.framework.controls.transparent.cotainer.SelectableListAdapter;
import sama.framework.controls.transparent.cotainer.SelectableListView;
import sama.framework.event.Event;
import utils.registry.HolderRegistry;

public class ExirMultiLanguageListPage extends TransparentMultiLanguagePortlet
        implements AdapterView.OnItemClickListener, ExirPage {
    /**
     * Stays null until the first selectItem call, so the getters return -1 and "" before any
     * click.
     */
    private ListItem selectedItem;

    /**
     * Set by the one-argument constructor, then replaced in onCreate by the registry lookup.
     */
    ListPageHolder holder;

    public ExirMultiLanguageListPage(ListPageHolder listPageHolder) {
        super(null);
        this.holder = listPageHolder;
    }

    public ExirMultiLanguageListPage() {
        super(null);
    }

    /**
     * Supplied from outside through the setters; the long-click listener is handed back by
     * getLongClickListener.
     */
    View.OnTouchListener touchListener;
    private View.OnLongClickListener longClickListener;

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    private View.OnTouchListener createItemTouchListener() {
        return new ListItemTouchListener(this);
    }

    private SelectableListView listView;

    /**
     * The adapter item at index must be a ListItem, and index must be within the adapter's range;
     * the chosen text is logged.
     */
    public ListView selectItem(int index) {
        ListView listView = (ListView) findViewById(R.id.listView1);
        selectedItem = (ListItem) listView.getAdapter().getItem(index);                              //select item with @index
        DebugLog.log("this.selectedItem : " + selectedItem.text);
        return listView;
    }

    @Override
    public void onEvent(Event event) {
        this.holder.handleMenuItem(event.getCommandId());
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    protected void attachPage() {
        // A page created without a holder skips attaching.
        if (this.holder != null)
            this.holder.attachPage(this);
    }

    public int index;

    @Override
    public int getIndex() {
        return this.index;
    }

    @Override
    protected void onRelease() {
        this.holder.releaseResources();
    }

    @Override
    public void clearContent() {
    }

    @Override
    public PageController getHolder() {
        return this.holder;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        ListView listView = selectItem(index);
        this.holder.onItemSelected(listView, index);
    }

    public int getSelectedId() {
        if (this.selectedItem != null)
            return this.selectedItem.id;
        return -1;
    }

    @Override
    protected void onPageShow() {
        this.holder.onShow();
    }

    public String getSelectedName() {
        if (this.selectedItem != null)
            return this.selectedItem.text;
        return "";
    }

    public View.OnLongClickListener getLongClickListener() {
        return this.longClickListener;
    }

    public boolean isSelectable() {
        boolean selectable = false;
        // The "selectable" attribute names a condition in the repository. The page is selectable
        // only when that condition's value is exactly "true"; a missing or empty attribute gives
        // false.
        String conditionId = holder.config.getAttribute(holder, "selectable");
        if (conditionId != null && conditionId.length() > 0) {
            String value = holder.getRepository().getCondition(conditionId).getValue();
            if (value != null && value.compareTo("true") == 0)
                selectable = true;
        }
        return selectable;
    }

    public boolean isMultiSelect() {
        // Both methods require listView1's adapter to be a SelectableListAdapter, or the cast
        // throws ClassCastException.
        return ((SelectableListAdapter) ((ListView) findViewById(R.id.listView1)).getAdapter()).isMultiSelect();
    }

    public boolean isSelectMode() {
        return ((SelectableListAdapter) ((ListView) findViewById(R.id.listView1)).getAdapter()).isSelectMode();
    }

    @Override
    public void onBackPressed() {
        if (this.holder.isBackHandled()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        this.holder.handleMenuItem(item.getItemId());
        return true;
    }

    public View.OnClickListener createClickListener() {
        return new ListClickListener(this);
    }

    public View.OnTouchListener createSelectTouchListener() {
        return new ListSelectTouchListener(this);
    }

    public View.OnTouchListener createDragTouchListener() {
        return new ListDragTouchListener(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        ConfigNode container = this.holder.getPageConfig();
        // The holder's menu is added only when the page config exists and find returns no match
        // for activateOn = pageLongClick.
        if (container != null && container.find("activateOn", "pageLongClick") == null) {
            this.holder.buildMenu(menu, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        this.holder = (ListPageHolder) HolderRegistry.getInstance().get(intent.getIntExtra("holder", 0));
        if (holder == null) {
            exitIfNeeded(savedInstanceState);
            return;
        }
        if (this.holder != null && this.holder.style != null) {
            this.holder.style.containerStyle = this.holder.config.getAttribute(this.holder, "containerStyle");
            this.holder.style.pageStyle = this.holder.config.getAttribute(this.holder, "pageStyle");
            applyPageStyle(this.holder.style);
        }
        // createPortlet is called in place of super.onCreate. Here refreshView runs before
        // finishSetup, the reverse of the content page's order.
        createPortlet(savedInstanceState);
        setContentView(R.layout.menu_page);
        attachPage();
        this.holder.refreshView();
        this.holder.finishSetup();
        listView = (SelectableListView) findViewById(R.id.listView1);
        // The item touch listener is set once the layout exists and listView1 can be found.
        listView.setOnTouchListener(createItemTouchListener());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.holder.buildMenu(menu, true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        this.holder.handleMenuItem(menuItem.getItemId());
        return true;
    }
}
