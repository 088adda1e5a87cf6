package exir.pageManager;

import android.ActivityHandler;
import android.content.Intent;

import com.saba.DefaultApp;

import exir.config.ConfigNode;
import exir.controller.Controller;
import exir.project.Project;
import exir.variables.VariableSet;
import utils.registry.HolderRegistry;

/**
 * Holder of a page of type newmap (ExirNewMapPage): its menu is the page's &lt;command&gt;s, and
 * the details (7) and layers (4) items the page adds raise the signals named by detailSignalName
 * and layersSignalName.
 */
public class ExirMapHolder extends PageController {
    static final int DETAILS_ITEM = 7;
    static final int LAYERS_ITEM = 4;

    public ExirMapHolder(ConfigNode node, Controller controller, VariableSet variables, ActivityHandler activityHandler, Project project) {
        super(node, controller, variables, activityHandler, project);
    }

    protected void createPage() {
        this.currentPortlet = new ExirNewMapPage();
    }

    protected void startPageActivity() {
        Intent intent = new Intent(DefaultApp.context, ExirNewMapPage.class);
        intent.putExtra("holder", HolderRegistry.getInstance().register(this));
        launchActivity(intent);
    }

    public void handleMenuItem(int commandId) {
        if (commandId == DETAILS_ITEM)
            signals.dispatch(config.getAttribute(null, "detailSignalName"));
        else if (commandId == LAYERS_ITEM)
            signals.dispatch(config.getAttribute(null, "layersSignalName"));
        else
            super.handleMenuItem(commandId);
    }
}
