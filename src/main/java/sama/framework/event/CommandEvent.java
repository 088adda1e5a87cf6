package sama.framework.event;

/**
 * A command of the holder sent to a page.
 */
public class CommandEvent extends Event
{
    public CommandEvent(int commandId)
    {
        super(commandId);
    }
}
