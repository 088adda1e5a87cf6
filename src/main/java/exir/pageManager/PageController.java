package exir.pageManager;

import android.ActivityHandler;
import android.content.Intent;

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

    /** A command of this page run by an action; true when handled. */
    public boolean handleCommand(ActionContext context, String name, VariableSet params) {
        return false;
    }

    public Variable getVariable(String name) {
        return variables.find(name);
    }
}
