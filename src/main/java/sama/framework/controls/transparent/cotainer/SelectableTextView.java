package sama.framework.controls.transparent.cotainer;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.Vector;

import sama.framework.controls.items.TextSpanItem;

/**
 * A text view whose spans can be highlighted; a pre-touch listener sees each touch first and
 * takes it when it returns true.
 */
public class SelectableTextView extends TextView
{
    public static int highlightColor = 0xffffeb3b;

    private OnTouchListener preOnTouchListener;

    public SelectableTextView(Context context)
    {
        super(context);
    }

    public void setPreOnTouchListener(OnTouchListener listener)
    {
        this.preOnTouchListener = listener;
    }

    /** Highlights each highlighted span of the text; a span past the text's end is cut at the end. */
    public void applySpans(Vector spans, SpannableStringBuilder text)
    {
        for (int i = 0; i < spans.size(); i++)
        {
            TextSpanItem span = (TextSpanItem) spans.elementAt(i);
            int end = Math.min(span.end, text.length());
            if (span.highlight && span.start < end)
                text.setSpan(new BackgroundColorSpan(highlightColor), span.start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        if (preOnTouchListener != null && preOnTouchListener.onTouch(this, event))
            return true;
        return super.onTouchEvent(event);
    }
}
