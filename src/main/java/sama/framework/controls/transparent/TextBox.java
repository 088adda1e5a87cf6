package sama.framework.controls.transparent;

import android.widget.EditText;

import com.ralvivik.mobile.portal.R;

import sama.framework.controls.transparent.cotainer.FormContainer;
import utils.Theme;

/**
 * A text field, in the Android-view mode an edit text (id text_box): its label as the hint, the
 * initial text, the style's text colour.
 */
public class TextBox extends EditText
{
    public TextBox(FormContainer container, Object icon, short[] label, StringBuffer text, Object input, Theme style)
    {
        super(container.layout.getContext());
        setId(R.id.text_box);
        setHint(android.LabelCodes.toText(label));
        setText(text);
        setTextColor(style.getTextColor());
    }
}
