/*
 * Drives a list page from a DataTable held in a project variable. loadDatasource reads display,
 * value, icon and styling attributes, and buildItems turns each row into a ListItem with an
 * integer id and an optional bitmap. A ListviewUpdater posted to the UI thread then attaches the
 * adapter, and the selection and text-style fields written here are what that updater reads.
 * handleCommand answers named commands that read or move the selection, reload or reset the data
 * and remove rows, passing values through variables in the ActionContext. attachPage binds a page
 * as the current portlet, then sets it up and shows it.
 */
package exir.pageManager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.saba.DefaultApp;
import com.saba.R;

import java.util.Enumeration;
import java.util.Vector;

import exir.action.ActionContext;
import exir.config.ConfigNode;
import exir.controller.Controller;
import exir.data.DataTable;
import exir.data.ValueItem;
import exir.log.DebugLog;
import exir.project.Project;
import exir.variables.Variable;
import exir.variables.VariableSet;
import sama.framework.app.transparentPortlet.TransparentPortlet;
import sama.framework.controls.list.ListItem;
import sama.framework.controls.transparent.cotainer.ItemContainer;
import sama.framework.assets.AssetUtils;
import sama.framework.text.encoding.TextEncoder;
import sama.framework.util.FileUtils;
import utils.registry.HolderRegistry;

public class ListviewPortlet extends PageController {
    /**
     * The bound activity. It is set by createPage or bindPage, and most commands use it, so a page
     * must be attached before they run.
     */
    ExirListviewPage page;
    /**
     * Style settings read by loadDatasource and passed to the adapter by ListviewUpdater; the
     * value is -1 when the attribute is absent.
     */
    int selectedTextStart;
    int selectedTextLength;
    int selectedTextColor;
    /**
     * Row position of the item that matches defaultId, computed by buildItems; it is 0 when no row
     * matches.
     */
    int selectedPosition;
    String textProfileAlter;
    /**
     * Assigned only in loadDatasource, so resetPage needs a datasource to have been loaded first.
     */
    ListView listView;

    public ListviewPortlet(ConfigNode node, Controller controller, VariableSet variables, android.ActivityHandler activityHandler, Project project) {
        super(node, controller, variables, activityHandler, project);
    }

    /**
     * Returns one ListItem per row, in table order. The value column must hold integers, because
     * Integer.parseInt throws NumberFormatException otherwise. The row's icon field is tried
     * first, then genericIcon; an item keeps no icon when neither loads.
     */
    private Vector buildItems(DataTable datasource, String displayField, String valueField, String iconField, String genericIcon, int selectedId) {
        int itemId;
        int iconIndex;
        Bitmap bitmap;
        ValueItem row;
        int displayIndex = datasource.getColumnIndex(displayField);
        int valueIndex = datasource.getColumnIndex(valueField);
        if (iconField != null) {
            iconIndex = datasource.getColumnIndex(iconField);
        } else {
            iconIndex = -1;
        }
        datasource.rewind();
        Vector items = new Vector();
        // selectedPosition is reset on every build, and when several rows share selectedId the
        // last one wins. Example: ids 3, 7, 9 with selectedId 7 give position 1.
        this.selectedPosition = 0;
        int pos = 0;
        
        
        Enumeration rows = datasource.rows();
        while (rows.hasMoreElements()) {
            row = (ValueItem) rows.nextElement();
            itemId = Integer.parseInt(row.getValue(valueIndex));
            if (selectedId == itemId) {
                this.selectedPosition = pos;
            }
            String text = row.getValue(displayIndex);
            bitmap = null;
            String iconData = "";
            // With no icon column, iconData stays empty and only genericIcon can supply a bitmap.
            if (iconIndex >= 0) {
                iconData = row.getValue(iconIndex);
            }

            if (iconData != null && iconData.length() > 0) {
                bitmap = AssetUtils.loadBitmap(iconData);
            }
            if (bitmap == null && genericIcon != null && genericIcon.length() > 0) {
                bitmap = AssetUtils.loadBitmap(genericIcon);
            }
            ListItem item = new ListItem(itemId, text);
            if (bitmap != null) {
                item.icon = bitmap;
            }

            items.addElement(item);
            pos++;
            
        }
        return items;
    }

    private void resetPage(ActionContext actionResult, VariableSet params) {
        DebugLog.log("page command : pageReset");
        // Only BaseAdapter subclasses are notified, and they receive both a change and an
        // invalidation.
        if (BaseAdapter.class.isAssignableFrom(this.listView.getAdapter().getClass())) {
            BaseAdapter baseAdapter = (BaseAdapter) this.listView.getAdapter();
            baseAdapter.notifyDataSetChanged();
            baseAdapter.notifyDataSetInvalidated();
        }
    }

    /**
     * Attributes are read again on each load, so a changed configuration takes effect on the next
     * datasource command or refresh. Items are built on the calling thread; only installing the
     * adapter is posted to the UI thread.
     */
    private void loadDatasource(DataTable datasource) {
        String displayField = attributes.getString(this, "displayField");
        String valueField = attributes.getString(this, "valueField");
        String iconField = attributes.getString(this, "base64IconField");
        String genericIcon = attributes.getString(this, "genericIcon");
        String textProfile = attributes.getString(this, "textProfile");
        this.textProfileAlter = attributes.getString(this, "textProfileAlter");
        String attribute = attributes.getString(this, "selectedTextStart");
        // Each numeric setting defaults to -1 when its attribute is absent.
        this.selectedTextStart = -1;
        if (attribute != null) {
            this.selectedTextStart = FileUtils.parseInt(attribute, -1);
        }
        attribute = attributes.getString(this, "selectedTextLength");
        this.selectedTextLength = -1;
        if (attribute != null) {
            this.selectedTextLength = FileUtils.parseInt(attribute, -1);
        }
        attribute = attributes.getString(this, "selectedTextColor");
        this.selectedTextColor = -1;
        if (attribute != null) {
            this.selectedTextColor = FileUtils.parseColor(attribute);
        }
        this.listView = (ListView) this.page.findViewById(R.id.listView1);
        // Normalised to an empty string so the adapter does not receive null for it.
        if (this.textProfileAlter == null) {
            this.textProfileAlter = "";
        }
        attribute = attributes.getString(this, "defaultId");
        int defaultId = -1;
        if (attribute != null) {
            defaultId = FileUtils.parseInt(attribute, -1);
        }
        Vector items = buildItems(datasource, displayField, valueField, iconField, genericIcon, defaultId);
        // The fields set above must be in place before posting, because ListviewUpdater reads them
        // when it runs.
        this.page.runOnUiThread(new ListviewUpdater(this, textProfile, datasource, items));
    }

    /**
     * Scans the configured datasource and compares its rowValueField column with valueId. It
     * returns the position of the last matching row, or 0 when none match. Example: values 4, 8, 8
     * with valueId 8 give 2.
     */
    private int findRowIndex(int valueId) {
        String datasource = attributes.getString(null, "datasource");
        DataTable table = variables.find(datasource).getTable();
        int valueIndex = table.getColumnIndex(attributes.getString(this, "rowValueField"));
        Enumeration rows = table.rows();
        int bestIndex = 0;
        int pos = 0;
        while (rows.hasMoreElements()) {
            int rowValue = Integer.parseInt(((ValueItem) rows.nextElement()).getValue(valueIndex));
            int rowIndex = pos;
            pos++;
            if (valueId == rowValue) {
                bestIndex = rowIndex;
            }
        }
        return bestIndex;
    }

    /**
     * Does nothing unless page.view exists and a selectedIndex parameter is supplied. After the
     * item is removed, the adapter is notified through resetPage.
     */
    private void removeListviewIndex(ActionContext actionResult, VariableSet params) {
        DebugLog.log("page command listviewRemoveIndex");
        if (this.page.view != null) {
            Variable indexVariable = params.find("selectedIndex");
            if (indexVariable != null) {
                int index = indexVariable.getInt();
                DebugLog.log("RemoveIndex : " + index);
                this.page.view.removeItem(index);
                resetPage(actionResult, params);
            }
        }
    }

    /**
     * params supplies only the variable's name; the value is written into the variable of that
     * name in actionResult. The other get and style commands use the same indirection.
     */
    private void sendSelectedIndex(ActionContext actionResult, VariableSet params) {
        DebugLog.log("page command listviewGetSelectedIndex");
        String name = params.find("selectedIndex").getName();
        int selectedPosition = this.page.getSelectedPosition();
        DebugLog.log("selectedIndex : " + selectedPosition);
        actionResult.getVariable(name).setInt(selectedPosition);
    }

    private void setDatasourceCommand(ActionContext actionResult, VariableSet params) {
        DebugLog.log("page command : pageSetDatasource");
        loadDatasource(params.find("datasource").getTable());
    }

    /**
     * Both inputs are read indirectly from actionResult, using the names found in params. Nothing
     * happens without a commandStyler.
     */
    private void changeStyle(ActionContext actionResult, VariableSet params) {
        String styleName = actionResult.getVariable(params.find("styleName").getName()).getValue();
        int commandId = actionResult.getVariable(params.find("commandId").getName()).getInt();
        if (this.commandStyler != null) {
            this.commandStyler.setStyle(styleName, commandId);
        }
    }

    /**
     * selectedIndex takes precedence over selectedId; with neither, the list scrolls to position
     * 0.
     */
    private void goToId(ActionContext actionResult, VariableSet params) {
        Variable idVariable = params.find("selectedId");
        Variable indexVariable = params.find("selectedIndex");
        int index = 0;
        
        if (indexVariable != null) {
            index = indexVariable.getInt();
        } else if (idVariable != null) {
            index = findRowIndex(idVariable.getInt());
        }

        ((ListView) this.page.findViewById(R.id.listView1)).setSelection(index);
    }

    private void sendSelectedId(ActionContext actionResult, VariableSet params) {
        String name = params.find("selectedId").getName();
        int selectedId = this.page.getSelectedId();
        DebugLog.log("selectedId: " + selectedId);
        actionResult.getVariable(name).setInt(selectedId);
    }

    private void sendSelectedTitle(ActionContext actionResult, VariableSet params) {
        actionResult.getVariable(params.find("selectedTitle").getName()).setValue(this.page.getSelectedText());
    }

    @Override
    protected void createPage() {
        this.page = new ExirListviewPage(this);
        this.currentPortlet = this.page;
    }

    

    @Override
    protected void onSetup(ConfigNode configNode) {
    }

    public void attachPage(ExirListviewPage page) {
        bindPage(page);
        setupPage();
        showPage();
    }

    protected void bindPage(TransparentPortlet transparentPortlet) {
        this.currentPortlet = transparentPortlet;
        // The cast throws ClassCastException for any other portlet type.
        this.page = (ExirListviewPage) this.currentPortlet;
    }

    /**
     * Fills an ItemContainer directly from the configured datasource, without icons or selection.
     * Each item carries the raw text and its TextEncoder-encoded form.
     */
    public void populateItems(ItemContainer pageWidget) {
        String datasource = attributes.getString(null, "datasource");
        String displayField = attributes.getString(this, "displayField");
        String valueField = attributes.getString(this, "valueField");
        DataTable table = variables.find(datasource).getTable();
        int displayIndex = table.getColumnIndex(displayField);
        int valueIndex = table.getColumnIndex(valueField);
        Enumeration rows = table.rows();
        while (rows.hasMoreElements()) {
            ValueItem row = (ValueItem) rows.nextElement();
            int itemId = Integer.parseInt(row.getValue(valueIndex));
            String text = row.getValue(displayIndex);
            pageWidget.addItem(new ListItem(itemId, null, TextEncoder.encode(text), text));
        }
    }

    /**
     * Returns true when the command was handled, here or by the superclass; unknown ones return
     * false.
     */
    @Override
    public boolean handleCommand(ActionContext actionResult, String command, VariableSet params) {
        // The superclass is tried first, so a command it accepts never reaches the list handlers
        // below.
        if (super.handleCommand(actionResult, command, params)) {
            return true;
        }
        if ("listviewGetSelectedId".equals(command)) {
            sendSelectedId(actionResult, params);
            return true;
        }
        if ("listviewGetSelectedTitle".equals(command)) {
            sendSelectedTitle(actionResult, params);
            return true;
        }
        if ("listViewGoToId".equals(command)) {
            goToId(actionResult, params);
            return true;
        }
        if ("changeCommandStyle".equals(command)) {
            changeStyle(actionResult, params);
            return true;
        }
        if ("listviewSetDatasource".equals(command)) {
            setDatasourceCommand(actionResult, params);
            return true;
        }
        if ("listviewReset".equals(command)) {
            resetPage(actionResult, params);
            return true;
        }
        if ("listviewGetSelectedIndex".equals(command)) {
            sendSelectedIndex(actionResult, params);
            return true;
        }
        if ("listviewRemoveIndex".equals(command)) {
            removeListviewIndex(actionResult, params);
            return true;
        }
        return false;
    }

    @Override
    protected void startPageActivity() {
        Intent intent = new Intent(DefaultApp.context, ExirListviewPage.class);
        // The key returned by registering this portlet with HolderRegistry is passed to the
        // activity as the holder extra.
        intent.putExtra("holder", HolderRegistry.getInstance().register(this));
        launchActivity(intent);
    }

    @Override
    public boolean isCacheable() {
        return true;
    }

    /**
     * The command run becomes the page's last command, which a tapped row forwards.
     */
    @Override
    public void handleMenuItem(int commandId) {
        this.page.setCommandId(commandId);
        super.handleMenuItem(commandId);
    }

    /**
     * Ignores the given list and position and runs the page's last command again; -1 means no
     * command is recorded.
     */
    public void onSelectionChanged(ListView listView, int position) {
        if (this.page.getLastCommandId() != -1) {
            runCommand(this.page.getLastCommandId());
        }
    }

    /**
     * Command id run by removeSelected; it is -1 until something assigns it.
     */
    public int removeIndex = -1;

    public void removeSelected() {
        DebugLog.log("DO remove command : " + this.removeIndex);
        runCommand(this.removeIndex);
    }

    /**
     * Reloads from the variable named by the datasource attribute, so the adapter is replaced
     * through loadDatasource.
     */
    public void refreshDatasource() {
        String name = attributes.getString(null, "datasource");
        loadDatasource(variables.find(name).getTable());
    }
}
