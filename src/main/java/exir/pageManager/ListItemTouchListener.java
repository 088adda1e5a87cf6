package exir.pageManager;

import android.view.MotionEvent;
import android.view.View;

/**
 * The list's touch listener: hands each touch to the page's current touch listener, if any.
 */
class ListItemTouchListener implements View.OnTouchListener {
    final ExirMultiLanguageListPage page;

    ListItemTouchListener(ExirMultiLanguageListPage page) {
        this.page = page;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (page.touchListener == null)
            return false;
        return page.touchListener.onTouch(view, event);
    }
}
