package exir.command;

import exir.config.ConfigNode;
import exir.controller.Controller;
import exir.log.DebugLog;

/**
 * Raises a signal: runs the actions of each &lt;signal name=...&gt; of the project bound to it.
 */
public class SignalDispatcher
{
    private final Controller controller;

    public SignalDispatcher(Controller controller)
    {
        this.controller = controller;
    }

    public void dispatch(String name)
    {
        DebugLog.log("signal " + name);
        for (int i = 0; i < controller.project.root.children.size(); i++)
        {
            ConfigNode node = (ConfigNode) controller.project.root.children.elementAt(i);
            if (node.name.equals("signal") && node.getAttribute("name").equals(name))
                controller.runActions(node, controller.currentPage);
        }
    }
}
