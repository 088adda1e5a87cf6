package exir.pageManager;

import android.text.Layout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

/**
 * Once the content page's text is laid out, scrolls the page so that the line holding the span
 * start is at the top, then stops listening.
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
        View scroller = (View) layout.getParent();
        scroller.scrollTo(0, page.textLabel.getTop() + text.getLineTop(text.getLineForOffset(spanStart)));
    }
}
