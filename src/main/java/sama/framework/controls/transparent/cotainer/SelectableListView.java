package sama.framework.controls.transparent.cotainer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of a selectable list page (its rows from a SelectableListAdapter).
 */
public class SelectableListView extends ListView
{
    public SelectableListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
