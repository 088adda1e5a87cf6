package exir.pageManager;

import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a touch on the content page's text to the page first (its swipes), then leaves it to the text.
 */
public class TextPreTouchListener implements View.OnTouchListener {
    private final ExirMultiContentPage page;

    public TextPreTouchListener(ExirMultiContentPage page) {
        this.page = page;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        page.onTouchEvent((int) event.getRawX(), (int) event.getRawY(), event.getActionMasked());
        return false;
    }
}
