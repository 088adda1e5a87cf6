package sama.framework.command;

import java.util.Vector;

import sama.framework.app.AppViewer;
import sama.framework.app.Portlet;

/**
 * The commands of a page: main commands, sub commands and the current one.
 */
public class CommandList
{
    public Vector mainCommands = new Vector();
    public Vector subCommands = new Vector();
    public Command currentCommand;

    public void addMainCommand(Command command)
    {
        mainCommands.addElement(command);
    }

    public void addSubCommand(Command command)
    {
        subCommands.addElement(command);
    }

    public void setCommand(Command command)
    {
        currentCommand = command;
    }

    /**
     * Hands the current command to the page on screen.
     */
    public void execute()
    {
        Portlet portlet = AppViewer.getInstance().getCurrentPortlet();
        if (portlet != null && currentCommand != null)
            portlet.handleCommand(currentCommand);
    }

    /**
     * Shows the commands again: the options menu of the page on screen is built anew.
     */
    public void update()
    {
        Portlet portlet = AppViewer.getInstance().getCurrentPortlet();
        if (portlet != null)
            portlet.invalidateOptionsMenu();
    }

    public void clear()
    {
        mainCommands.removeAllElements();
        subCommands.removeAllElements();
        currentCommand = null;
    }
}
