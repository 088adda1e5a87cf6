package android;

/**
 * One extra for AppViewer.startActivityWithExtras: a name and its value.
 */
public class c_2
{
    public String a;
    public Object b;

    public c_2(String name, Object value)
    {
        a = name;
        b = value;
    }
}
