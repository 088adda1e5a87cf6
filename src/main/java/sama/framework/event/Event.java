package sama.framework.event;

/**
 * An event sent to a page: the id of the command it stands for.
 */
public class Event
{
    private final int commandId;

    public Event(int commandId)
    {
        this.commandId = commandId;
    }

    public int getCommandId()
    {
        return commandId;
    }
}
