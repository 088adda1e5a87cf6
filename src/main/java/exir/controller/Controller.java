/*
 * Drives a project's pages and actions through one CommandRunner over the project's variables,
 * whose SignalDispatcher points back to this controller. openPage builds a PageController from the
 * page's type attribute, records it as currentPage and opens it. runActions walks a node's
 * <action> children, and runAction handles the built-in names before handing the rest to the
 * page's handleCommand with the action's attributes as parameters. Failures go through report,
 * which logs them and shows them on the portlet on top.
 */
package exir.controller;

import android.ActivityHandler;

import java.util.Enumeration;
import java.util.Vector;

import exir.command.CommandRunner;
import exir.command.SignalDispatcher;
import exir.config.ConfigNode;
import exir.log.DebugLog;
import exir.pageManager.ContentPageHolder;
import exir.pageManager.ListPageHolder;
import exir.pageManager.ListviewPortlet;
import exir.pageManager.ExirMapHolder;
import exir.pageManager.MapPortlet;
import exir.pageManager.MenuPageHolder;
import exir.pageManager.PageController;
import exir.project.Project;
import exir.variables.Variable;
import exir.variables.VariableSet;
import sama.framework.app.AppViewer;
import sama.framework.app.Portlet;

/**
 * Opens the project's pages (a PageController by the page's type) and runs actions: openPage,
 * openPortalPage (a page of the portal, with the other attributes as extras and the runner as
 * "commandRunner"), setVariable; any other action is a command of the page that runs it.
 */
public class Controller
{
    /**
     * The action's activity attribute is appended to this package prefix to form the class name
     * loaded by openPortalPage.
     */
    static final String PORTAL_PAGES = "com.ralvivik.mobile.portal.pages.";

    public final Project project;
    /**
     * Set only by openPage, when a controller was built; signals run their actions against it.
     */
    public PageController currentPage;

    private final ActivityHandler activityHandler;
    private final CommandRunner runner;

    public Controller(Project project, ActivityHandler activityHandler)
    {
        this.project = project;
        this.activityHandler = activityHandler;
        // The runner shares project.variables with every page holder this controller creates, so a
        // setVariable here is seen by the pages.
        this.runner = new CommandRunner(project.variables, new SignalDispatcher(this));
    }

    public CommandRunner getRunner()
    {
        return runner;
    }

    /** Shows the page of that id. */
    public void openPage(String pageId)
    {
        // An unknown id is reported, and currentPage stays as it was.
        ConfigNode page = project.getPage(pageId);
        if (page == null)
        {
            report("No page " + pageId);
            return;
        }
        // currentPage changes only when createController succeeds, and it is set before open() is
        // called.
        PageController controller = createController(page);
        if (controller != null)
        {
            currentPage = controller;
            controller.open();
        }
    }

    public PageController createController(ConfigNode page)
    {
        // Comparing from the literals lets a missing type (null) fall through to the report and a
        // null return.
        String type = page.getAttribute("type");
        if ("menu".equals(type))
            return new MenuPageHolder(page, this, project.variables, activityHandler, project);
        if ("content".equals(type))
            return new ContentPageHolder(page, this, project.variables, activityHandler, project);
        if ("listview".equals(type))
            return new ListviewPortlet(page, this, project.variables, activityHandler, project);
        if ("list".equals(type))
            return new ListPageHolder(page, this, project.variables, activityHandler, project);
        if ("map".equals(type))
            return new MapPortlet(page, this, project.variables, activityHandler, project);
        if ("newmap".equals(type))
            return new ExirMapHolder(page, this, project.variables, activityHandler, project);
        report("Unknown page type " + type);
        return null;
    }

    /** Runs the &lt;action&gt;s of a command or signal, in order. */
    public void runActions(ConfigNode owner, PageController page)
    {
        // Children other than <action> are skipped, and the actions run in document order.
        for (int i = 0; i < owner.children.size(); i++)
        {
            ConfigNode action = (ConfigNode) owner.children.elementAt(i);
            if (action.name.equals("action"))
                runAction(action, page);
        }
    }

    public void runAction(ConfigNode action, PageController page)
    {
        // The built-in names are checked first, so a page's handleCommand never sees openPage,
        // openPortalPage or setVariable; with no page, or when the page declines the command, it
        // is reported.
        String name = action.getAttribute("name");
        DebugLog.log("action " + name);
        if ("openPage".equals(name))
            openPage(action.getString(runner, "page"));
        else if ("openPortalPage".equals(name))
            openPortalPage(action);
        else if ("setVariable".equals(name))
            runner.getVariable(action.getAttribute("variable")).setValue(action.getString(runner, "value"));
        else if (page == null || !page.handleCommand(runner, name, parameters(action)))
            report("Unknown action " + name);
    }

    private void openPortalPage(ConfigNode action)
    {
        // Every attribute except name and activity becomes an extra, resolved through the runner;
        // activity="Map" city="$c" passes city as the current value of variable c.
        Vector extras = new Vector();
        for (Enumeration keys = action.attributes.keys(); keys.hasMoreElements(); )
        {
            String key = (String) keys.nextElement();
            if (!key.equals("name") && !key.equals("activity"))
                extras.addElement(new android.IntentExtra(key, action.getString(runner, key)));
        }
        // The runner itself is added last, so the started page can reach the project's variables
        // and signals.
        extras.addElement(new android.IntentExtra("commandRunner", runner));
        try
        {
            // If no class exists with the prefixed name, this is reported and nothing is started.
            Class page = Class.forName(PORTAL_PAGES + action.getAttribute("activity"));
            AppViewer.getInstance().startActivityWithExtras(page, activityHandler.getContext(), extras);
        }
        catch (ClassNotFoundException ex)
        {
            report("No page for " + action.getAttribute("activity"));
        }
    }

    /** An action's attributes as parameters: "$name" is that variable, anything else a value. */
    private VariableSet parameters(ConfigNode action)
    {
        // A "$name" value binds the runner's own variable, so a handler that writes to the
        // parameter writes to the project variable, creating an empty one first if the name is
        // unknown.
        VariableSet parameters = new VariableSet();
        for (Enumeration keys = action.attributes.keys(); keys.hasMoreElements(); )
        {
            String key = (String) keys.nextElement();
            String value = action.getAttribute(key);
            // count="$n" makes parameter count the variable n itself, while step="1" becomes a new
            // Variable("step", "1").
            if (value.startsWith("$"))
                parameters.put(key, runner.getVariable(value.substring(1)));
            else
                parameters.put(key, new Variable(key, value));
        }
        // Parameters are added in Hashtable key order, which the code does not fix.
        return parameters;
    }

    /** Logs what cannot be done and tells the user on the page on top. */
    public void report(String message)
    {
        // Always logged; shown to the user only when a portlet is current.
        DebugLog.log(message);
        Portlet portlet = AppViewer.getInstance().getCurrentPortlet();
        if (portlet != null)
            portlet.showMessageOnUiThread(message);
    }
}
