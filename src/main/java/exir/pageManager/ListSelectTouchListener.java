package exir.pageManager;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * Where the finger is lifted, that row of the list becomes the page's selection; the list goes on
 * with the touch.
 */
class ListSelectTouchListener implements View.OnTouchListener {
    final ExirMultiLanguageListPage page;

    ListSelectTouchListener(ExirMultiLanguageListPage page) {
        this.page = page;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int position = ((ListView) view).pointToPosition((int) event.getX(), (int) event.getY());
            if (position >= 0)
                page.selectItem(position);
        }
        return false;
    }
}
