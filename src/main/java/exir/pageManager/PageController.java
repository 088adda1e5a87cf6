package exir.pageManager;

import android.ActivityHandler;
import android.content.Intent;
import android.view.Menu;

import exir.action.ActionContext;
import exir.command.SignalDispatcher;
import exir.config.ConfigNode;
import exir.controller.Controller;
import exir.model.ModelElement;
import exir.project.Project;
import exir.variables.Variable;
import exir.variables.VariableSet;
import sama.framework.app.Portlet;
import sama.framework.controls.transparent.cotainer.ContainerView;
import sama.framework.util.FileUtils;

/**
 * The holder of a project page: its &lt;page&gt; node, the project's variables and signals, and the
 * page activity it starts (registered in HolderRegistry, its key in the "holder" extra).
 */
public abstract class PageController implements ModelElement {
    public ConfigNode config;
    public ConfigNode attributes;
    public VariableSet variables;
    public SignalDispatcher signals;
    public Portlet currentPortlet;
    public ContainerView style = new ContainerView();
    public int reservedCommandId = -1;
    public CommandStyler commandStyler;

    protected final Controller controller;
    private final ActivityHandler activityHandler;

    public PageController(ConfigNode config, Controller controller, VariableSet variables, ActivityHandler activityHandler, Project project) {
        this.config = config;
        this.attributes = config;
        this.controller = controller;
        this.variables = variables;
        this.activityHandler = activityHandler;
        this.signals = controller.getRunner().getSignalDispatcher();
        createPage();
    }

    protected abstract void createPage();

    protected abstract void startPageActivity();

    /** The page's set-up from its node, once its activity is attached. */
    protected void onSetup(ConfigNode config) {
    }

    public boolean isCacheable() {
        return false;
    }

    /** Shows the page. */
    public void open() {
        startPageActivity();
    }

    protected void launchActivity(Intent intent) {
        activityHandler.startActivity(intent);
    }

    /** The page activity has started and hands itself over. */
    public void attachPage(Portlet page) {
        this.currentPortlet = page;
    }

    protected void setupPage() {
        onSetup(config);
    }

    /** The page is on top: actions and signals run on it. */
    protected void showPage() {
        controller.currentPage = this;
    }

    /** The page activity has finished its onCreate. */
    public void finishSetup() {
        setupPage();
        showPage();
    }

    /** The page came to the front again. */
    public void onShow() {
        showPage();
    }

    /** The page activity is closing. */
    public void releaseResources() {
        currentPortlet = null;
    }

    /** True when the holder took the Back key itself, so the page stays. */
    public boolean isBackHandled() {
        return false;
    }

    public ConfigNode getPageConfig() {
        return config;
    }

    /** An item for each &lt;command&gt; of the page, in the options or the context menu. */
    public void buildMenu(Menu menu, boolean isContext) {
        for (int i = 0; i < config.children.size(); i++) {
            ConfigNode command = (ConfigNode) config.children.elementAt(i);
            if (command.name.equals("command"))
                menu.add(0, FileUtils.parseInt(command.getAttribute("id")), i, command.getString(this, "title"));
        }
    }

    public void refreshView() {
        if (currentPortlet != null)
            currentPortlet.refreshView();
    }

    /** Runs the actions of the page's command of that id. */
    public void handleMenuItem(int commandId) {
        ConfigNode command = config.find("id", String.valueOf(commandId));
        if (command == null)
            controller.report("No command " + commandId);
        else
            controller.runActions(command, this);
    }

    /** Runs the command of that id (a menu item, a mode button, a selected row). */
    public void runCommand(int commandId) {
        handleMenuItem(commandId);
    }

    /** A command of this page run by an action; true when handled. */
    public boolean handleCommand(ActionContext context, String name, VariableSet params) {
        return false;
    }

    public Variable getVariable(String name) {
        return variables.find(name);
    }
}
