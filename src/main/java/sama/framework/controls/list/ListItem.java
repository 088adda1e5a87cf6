package sama.framework.controls.list;

import android.graphics.Bitmap;

/**
 * A row of a list: its id, its text and an optional icon. A list adapter shows the text.
 */
public class ListItem
{
    public int id;
    public String text;
    public Bitmap icon;

    public ListItem(int id, String text)
    {
        this.id = id;
        this.text = text;
    }

    /** The drawn list's form: the encoded label is what the drawn list paints; the text stays the row's text. */
    public ListItem(int id, Bitmap icon, short[] label, String text)
    {
        this(id, text);
        this.icon = icon;
    }

    public String toString()
    {
        return text;
    }
}
