package sama.framework.controls.items;

/**
 * A span of a text: from start to end (exclusive), with its text; a highlighted span is drawn on
 * a highlight colour.
 */
public class TextSpanItem
{
    public int start;
    public int end;
    public String text;
    public boolean highlight;

    public TextSpanItem(int id, int kind, int start, int end, String text, boolean highlight, boolean selectable)
    {
        this.start = start;
        this.end = end;
        this.text = text;
        this.highlight = highlight;
    }
}
