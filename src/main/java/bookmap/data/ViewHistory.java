package bookmap.data;

/**
 * What the map showed before: its last view.
 */
public class ViewHistory
{
    public final ViewState lastView = new ViewState();
}
