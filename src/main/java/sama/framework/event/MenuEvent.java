package sama.framework.event;

import sama.framework.command.Command;

/**
 * A menu item chosen on a page: its command id (-1: none in particular).
 */
public class MenuEvent extends Command
{
    public MenuEvent(int id, String label)
    {
        super(id, label);
    }
}
