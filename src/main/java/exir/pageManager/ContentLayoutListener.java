package exir.pageManager;

import android.graphics.Rect;
import android.text.Layout;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

/**
 * Once the content page's text is laid out, scrolls the page as far as needed to show the line
 * holding the span start, then stops listening.
 */
public class ContentLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final ExirMultiContentPage page;
    private final int spanStart;
    private final LinearLayout layout;

    public ContentLayoutListener(ExirMultiContentPage page, int spanStart, LinearLayout layout) {
        this.page = page;
        this.spanStart = spanStart;
        this.layout = layout;
    }

    @Override
    public void onGlobalLayout() {
        Layout text = page.textLabel.getLayout();
        if (text == null)
            return;
        page.textLabel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int line = text.getLineForOffset(spanStart);
        int top = page.textLabel.getTop();
        ((ViewGroup) layout.getParent()).requestChildRectangleOnScreen(layout,
                new Rect(0, top + text.getLineTop(line), layout.getWidth(), top + text.getLineBottom(line)), true);
    }
}
