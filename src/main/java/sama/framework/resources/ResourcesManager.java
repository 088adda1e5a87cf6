package sama.framework.resources;

import sama.framework.text.StringTable;
import utils.Theme;

/**
 * The framework's labels and styles. The label table is not here: label n is the neutral "#n",
 * as codes.
 */
public class ResourcesManager
{
    public static short[] getLabel(int index)
    {
        return StringTable.getInstance().encode(StringTable.get(index));
    }

    /** The text boxes' style: the pages' theme. */
    public static Theme getTextBoxStyle()
    {
        return Theme.getInstance();
    }
}
