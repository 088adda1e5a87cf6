package exir.pageManager;

import android.ActivityHandler;
import android.content.Intent;
import android.widget.ListView;

import com.saba.DefaultApp;

import java.util.Enumeration;
import java.util.Vector;

import exir.config.ConfigManager;
import exir.config.ConfigNode;
import exir.controller.Controller;
import exir.data.DataTable;
import exir.data.ValueItem;
import exir.log.DebugLog;
import exir.project.Project;
import exir.variables.VariableSet;
import sama.framework.controls.list.ListItem;
import sama.framework.controls.transparent.cotainer.SelectableListAdapter;
import sama.framework.util.FileUtils;
import utils.registry.HolderRegistry;

/**
 * Holder of a page of type list: a row for each row of the table named by datasource (its id
 * from valueField), in the current language (the column named by the language's value). The rows
 * can be selected when the page's "selectable" condition is true, one row or, with
 * multiSelect="true", several; a long click or the menu lists the page's commands.
 */
public class ListPageHolder extends PageController {
    ExirMultiLanguageListPage page;

    public ListPageHolder(ConfigNode node, Controller controller, VariableSet variables, ActivityHandler activityHandler, Project project) {
        super(node, controller, variables, activityHandler, project);
    }

    protected void createPage() {
        this.page = new ExirMultiLanguageListPage(this);
        this.currentPortlet = this.page;
    }

    protected void startPageActivity() {
        Intent intent = new Intent(DefaultApp.context, ExirMultiLanguageListPage.class);
        intent.putExtra("holder", HolderRegistry.getInstance().register(this));
        launchActivity(intent);
    }

    /** The project, which holds the page's conditions. */
    public Project getRepository() {
        return controller.project;
    }

    /** Shows the rows in the current language. */
    public void refreshView() {
        this.page = (ExirMultiLanguageListPage) this.currentPortlet;
        DataTable table = variables.find(config.getString(this, "datasource")).getTable();
        int valueIndex = table.getColumnIndex(config.getString(this, "valueField"));
        int textIndex = table.getColumnIndex(ConfigManager.getInstance().getCurrent().value);
        Vector items = new Vector();
        for (Enumeration rows = table.rows(); rows.hasMoreElements(); ) {
            ValueItem row = (ValueItem) rows.nextElement();
            items.addElement(new ListItem(FileUtils.parseInt(row.getValue(valueIndex)), row.getValue(textIndex)));
        }
        SelectableListAdapter adapter = new SelectableListAdapter(page, items, page.isSelectable(), "true".equals(config.getString(this, "multiSelect")));
        ListView list = (ListView) page.findViewById(com.saba.R.id.listView1);
        list.setAdapter(adapter);
        if (adapter.isSelectMode())
            list.setChoiceMode(adapter.isMultiSelect() ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(page);
        page.registerForContextMenu(list);
    }

    /** The page keeps the tapped row; in select mode the list checks it. */
    public void onItemSelected(ListView listView, int position) {
        DebugLog.log("list selection : " + page.getSelectedId() + ", checked rows : " + listView.getCheckedItemCount());
    }
}
