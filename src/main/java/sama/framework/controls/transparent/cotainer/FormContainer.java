package sama.framework.controls.transparent.cotainer;

import android.view.View;
import android.widget.LinearLayout;

import java.util.Vector;

/**
 * The controls of a form, in the order they were added; in the Android-view mode each shows in
 * the form's layout.
 */
public class FormContainer
{
    public final LinearLayout layout;
    private final Vector controls = new Vector();

    public FormContainer(LinearLayout layout)
    {
        this.layout = layout;
    }

    public void add(View control)
    {
        controls.addElement(control);
        layout.addView(control);
    }

    public int size()
    {
        return controls.size();
    }

    public View get(int index)
    {
        return (View) controls.elementAt(index);
    }
}
