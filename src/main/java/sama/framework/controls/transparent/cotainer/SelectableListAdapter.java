package sama.framework.controls.transparent.cotainer;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The rows of a selectable list, one line each; in select mode each row has a check, for one
 * row or, with multi-select, for several.
 */
public class SelectableListAdapter extends ArrayAdapter
{
    private final boolean selectMode;
    private final boolean multiSelect;

    public SelectableListAdapter(Context context, List items, boolean selectMode, boolean multiSelect)
    {
        super(context, !selectMode ? android.R.layout.simple_list_item_1
                : multiSelect ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice, items);
        this.selectMode = selectMode;
        this.multiSelect = multiSelect;
    }

    public boolean isMultiSelect()
    {
        return multiSelect;
    }

    public boolean isSelectMode()
    {
        return selectMode;
    }
}
