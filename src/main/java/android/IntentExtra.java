package android;

/**
 * One extra for AppViewer.startActivityWithExtras: a name and its value.
 */
public class IntentExtra
{
    public String name;
    public Object value;

    public IntentExtra(String name, Object value)
    {
        this.name = name;
        this.value = value;
    }
}
