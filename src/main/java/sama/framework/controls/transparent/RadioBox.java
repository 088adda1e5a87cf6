package sama.framework.controls.transparent;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Vector;

import sama.framework.assets.AssetUtils;
import sama.framework.controls.transparent.cotainer.FormContainer;

/**
 * A choice of one state among several, in the Android-view mode a radio group: its label (with
 * the icon of that resource path, if any) and one button a state, the initial one checked.
 */
public class RadioBox extends RadioGroup
{
    public RadioBox(FormContainer container, String iconKey, short[] label, Vector states, int initState, Object style)
    {
        super(container.layout.getContext());
        TextView title = new TextView(getContext());
        title.setText(android.LabelCodes.toText(label));
        Bitmap icon = AssetUtils.loadBitmap(iconKey, AssetUtils.assetManager);
        if (icon != null)
            title.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), icon), null, null, null);
        addView(title);
        for (int i = 0; i < states.size(); i++)
        {
            RadioButton button = new RadioButton(getContext());
            button.setId(View.generateViewId());
            button.setText(android.LabelCodes.toText((short[]) states.elementAt(i)));
            addView(button);
            if (i == initState)
                check(button.getId());
        }
    }

    /** The checked state's index. */
    public int getSelectedIndex()
    {
        return indexOfChild(findViewById(getCheckedRadioButtonId())) - 1;
    }
}
