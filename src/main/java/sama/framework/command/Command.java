/*
 * Holds a command's id, its label and whether it is shown. A label given as codes is turned into
 * text once, in the constructor.
 */
package sama.framework.command;

/**
 * A menu or soft-key command: an id and its label.
 */
public class Command
{
    public boolean visible = true;

    private final int id;
    private final String label;

    public Command(int id, String label)
    {
        this.id = id;
        this.label = label;
    }

    public Command(int id, short[] labelCodes)
    {
        this(id, android.LabelCodes.toText(labelCodes).toString());
    }

    public int getId()
    {
        return id;
    }

    /**
     * The key is the same string as the label.
     */
    public String getKey()
    {
        return label;
    }

    public CharSequence getLabel()
    {
        return label;
    }
}
