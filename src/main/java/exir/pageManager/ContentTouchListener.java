package exir.pageManager;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands a touch on the content page's layout to the page (its swipes).
 */
public class ContentTouchListener implements View.OnTouchListener {
    private final ExirMultiContentPage page;

    public ContentTouchListener(ExirMultiContentPage page) {
        this.page = page;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return page.onTouchEvent((int) event.getRawX(), (int) event.getRawY(), event.getActionMasked());
    }
}
