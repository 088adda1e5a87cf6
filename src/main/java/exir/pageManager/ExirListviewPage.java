/*
 * Android list screen that hands nearly all its behaviour to a ListviewPortlet holder, fetched
 * from HolderRegistry by the intent's "holder" extra. onCreate copies style names from the
 * holder's config, applies them, and picks a draggable layout when a remove command id is
 * configured or the plain menu layout otherwise. It then attaches itself to the holder and asks
 * the holder to refresh data and view. Item clicks go through selectItem, which records position,
 * id and text before the holder hears of the change, and menu, context-menu and back actions are
 * forwarded to the holder. The selection getters return the recorded selection only while
 * ExitDialog.enabled is set, and otherwise fall back to the first item.
 */
package exir.pageManager;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import exir.config.ConfigNode;
import exir.data.ValueItem;
import exir.log.DebugLog;
import saba.portlets.SabaListPage;
import sama.framework.app.ExitDialog;
import sama.framework.controls.list.ListItem;
import sama.framework.controls.transparent.cotainer.ItemContainer;
import sama.framework.event.MenuEvent;
import sama.framework.util.FileUtils;
import utils.registry.HolderRegistry;

public class ExirListviewPage extends SabaListPage implements AdapterView.OnItemClickListener, PageCallback {
    private ListviewPortlet holder;
    private int position;
    private int selectedId;
    private String selectedText = "";

    public ExirListviewPage() {
        super(null);
    }

    public ExirListviewPage(ListviewPortlet portlet) {
        super(null);
        this.holder = portlet;
    }

    /**
     * Reads generic/commands/removeCommandId from the holder's config and stores it, parsed with
     * -1 passed as the default, in removeIndex. A missing node or key leaves removeIndex
     * untouched, which is why onCreate sets it to -1 first.
     */
    private void applyRemoveCommand() {
        ConfigNode page = this.holder.config.getChild("generic");
        if (page != null) {
            ConfigNode commands = page.getChild("commands");
            if (commands != null) {
                String key = commands.getString(this.holder, "removeCommandId");
                if (key != null) {
                    this.holder.removeIndex = FileUtils.parseInt(key, -1);
                }
            }
        }
    }

    @Override
    protected void applyStyle(ItemContainer style) {
        this.holder.populateItems(style);
    }

    @Override
    public void handleAction(MenuEvent event) {
        this.holder.handleMenuItem(event.getId());
    }

    @Override
    public void setCommandId(int commandId) {
        setLastCommandId(commandId);
    }

    /**
     * Records the tapped row: the position in every case, plus an id and the item's toString text.
     * A ListItem gives its id field. A ValueItem gives getId() unless the config names a
     * valueField, in which case that field is parsed as an integer. The exact class checks mean a
     * subclass of either type leaves selectedId unchanged. The list view is returned so that
     * onItemClick can pass it to the holder.
     */
    public ListView selectItem(int androidSelectedPosition) {
        ListView listView = (ListView) findViewById(com.saba.R.id.listView1);
        this.position = androidSelectedPosition;
        Object item = listView.getAdapter().getItem(androidSelectedPosition);
        if (item != null) {
            if (item.getClass() == ListItem.class) {
                this.selectedId = ((ListItem) item).id;
            } else if (item.getClass() == ValueItem.class) {
                String valueField = this.holder.config.getString(this.holder, "valueField");
                if (valueField == null || valueField.length() <= 0) {
                    this.selectedId = ((ValueItem) item).getId();
                } else {
                    this.selectedId = FileUtils.parseInt(((ValueItem) item).getField(valueField));
                }
            }
        }
        // A null item keeps the previous selectedText even though position has already been
        // overwritten.
        if (item != null) {
            this.selectedText = item.toString();
        }
        DebugLog.log("androidSelectedPosition : " + this.position);
        return listView;
    }

    protected void attachPage() {
        this.holder.attachPage(this);
    }

    @Override
    public int getCommandId() {
        return getLastCommandId();
    }

    @Override
    public PageController getController() {
        return this.holder;
    }

    @Override
    public void onPageReset() {
    }

    /**
     * Outside ExitDialog.enabled the recorded selection is ignored: the first item's id is
     * returned when items exist, and -1 when there are none.
     */
    public int getSelectedId() {
        if (ExitDialog.enabled) {
            return this.selectedId;
        }
        if (this.items.size() > 0) {
            return this.items.first().id;
        }
        return -1;
    }

    /**
     * Follows the same rule as getSelectedId: the recorded position, otherwise 0 when items exist,
     * otherwise -1.
     */
    public int getSelectedPosition() {
        if (ExitDialog.enabled) {
            return this.position;
        }
        if (this.items.size() > 0) {
            return 0;
        }
        return -1;
    }

    /**
     * Returns an empty string, not null, when nothing is selected and the list is empty.
     */
    public String getSelectedText() {
        if (ExitDialog.enabled) {
            return this.selectedText;
        }
        if (this.items.size() > 0) {
            return this.items.first().text;
        }
        return "";
    }

    public ListviewPortlet getHolder() {
        return this.holder;
    }

    @Override
    public void onBackPressed() {
        // The holder gets the first chance at the back key, and default handling runs only if it
        // declines.
        if (!this.holder.isBackHandled()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        this.holder.handleMenuItem(item.getItemId());
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The holder id defaults to 0 when the extra is absent. If the registry has no holder for
        // it, the page calls exitIfNeeded and returns, because every later step dereferences the
        // holder.
        this.holder = (ListviewPortlet) HolderRegistry.getInstance().get(getIntent().getIntExtra("holder", 0));
        if (this.holder == null) {
            exitIfNeeded(savedInstanceState);
            return;
        }
        // The holder is known to be non-null here, so this only guards a missing style. Style
        // names are copied in before applyStyle lets the holder populate items.
        if (!(this.holder == null || this.holder.style == null)) {
            this.holder.style.containerStyle = this.holder.config.getString(this.holder, "containerStyle");
            this.holder.style.pageStyle = this.holder.config.getString(this.holder, "pageStyle");
            applyStyle(this.holder.style);
        }
        initPage(savedInstanceState);
        // removeIndex is reset first so that a value left from an earlier use of the same holder
        // cannot select the draggable layout.
        this.holder.removeIndex = -1;
        applyRemoveCommand();
        if (this.holder.removeIndex >= 0) {
            setContentView(com.saba.R.layout.dragable_list_page);
        } else {
            setContentView(com.saba.R.layout.menu_page);
        }
        // Attaching happens before the refresh calls, so the holder works against this page and
        // its content view.
        attachPage();
        this.holder.refreshDatasource();
        this.holder.refreshView();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        ConfigNode pageNode = this.holder.getPageConfig();
        // The holder's context menu is built only when the page config exists and has no
        // activateOn entry equal to pageLongClick.
        if (pageNode != null && pageNode.find("activateOn", "pageLongClick") == null) {
            this.holder.buildMenu(menu, true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.holder.buildMenu(menu, false);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        this.holder.onSelectionChanged(selectItem(position), position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        this.holder.handleMenuItem(item.getItemId());
        return true;
    }
}
