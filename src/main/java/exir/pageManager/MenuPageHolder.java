package exir.pageManager;

import android.ActivityHandler;
import android.content.Intent;
import android.widget.ListView;

import com.ralvivik.mobile.portal.pages.ModuleAdapter;
import com.saba.DefaultApp;

import java.util.Vector;

import core.form.model.FormData;
import exir.config.ConfigNode;
import exir.controller.Controller;
import exir.project.Project;
import exir.variables.VariableSet;
import sama.framework.controls.transparent.cotainer.ContainerView;
import utils.registry.HolderRegistry;

/**
 * Holder of a page of type menu: its &lt;command&gt;s are the items of ExirMenuPage's list; a tap
 * runs the item's actions.
 */
public class MenuPageHolder extends PageController {
    ExirMenuPage page;
    Vector items = new Vector();

    public MenuPageHolder(ConfigNode node, Controller controller, VariableSet variables, ActivityHandler activityHandler, Project project) {
        super(node, controller, variables, activityHandler, project);
    }

    protected void createPage() {
        this.page = new ExirMenuPage(this);
        this.currentPortlet = this.page;
    }

    protected void startPageActivity() {
        Intent intent = new Intent(DefaultApp.context, ExirMenuPage.class);
        intent.putExtra("holder", HolderRegistry.getInstance().register(this));
        launchActivity(intent);
    }

    /** Reads the items again; the default command is the first item. */
    public void refresh() {
        items = new Vector();
        for (int i = 0; i < config.children.size(); i++) {
            ConfigNode child = (ConfigNode) config.children.elementAt(i);
            if (child.name.equals("command"))
                items.addElement(new MenuPageItem(child, this));
        }
        PageState.getInstance().defaultId = items.isEmpty() ? -1 : ((MenuPageItem) items.firstElement()).id;
    }

    /** The drawn page's form: the items are read for it. */
    public void bindView(ContainerView view, FormData data) {
        refresh();
    }

    /** Shows the items in the page's list. */
    public void refreshView() {
        this.page = (ExirMenuPage) this.currentPortlet;
        ListView list = (ListView) page.findViewById(com.saba.R.id.listView1);
        list.setAdapter(new ModuleAdapter(page, items));
        list.setOnItemClickListener(page);
    }

    public void selectItem(int position) {
        handleMenuItem(((MenuPageItem) items.elementAt(position)).id);
    }
}
