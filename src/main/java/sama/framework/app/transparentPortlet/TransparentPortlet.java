package sama.framework.app.transparentPortlet;

import platform.ui.graphics.Graphics;
import sama.framework.app.Portlet;
import sama.framework.command.Command;
import sama.framework.event.CommandEvent;
import sama.framework.event.MenuEvent;

/**
 * A page of the framework shown over the portal, its title given as codes.
 */
public class TransparentPortlet extends Portlet
{
    public TransparentPortlet(short[] title)
    {
        this.titleChars = title;
    }

    /** The page's items and commands, made as the page is set up. */
    protected void buildItems()
    {
    }

    /** The page's look in the drawn mode. */
    protected void applyStyle(Graphics style)
    {
    }

    /** A command of the holder, handed to the page's command handler. */
    public void onCommand(Command command)
    {
        handleCommandEvent(new CommandEvent(command.getId()));
    }

    /** The page's command handler. */
    public void handleCommandEvent(CommandEvent event)
    {
    }

    public void handleMenuEvent(MenuEvent event)
    {
        onCommand(event);
    }
}
