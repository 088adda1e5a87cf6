package exir.pageManager;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * The row where a drag starts becomes the page's selection (the row dragged); the list goes on
 * with the touch.
 */
class ListDragTouchListener implements View.OnTouchListener {
    final ExirMultiLanguageListPage page;

    ListDragTouchListener(ExirMultiLanguageListPage page) {
        this.page = page;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int position = ((ListView) view).pointToPosition((int) event.getX(), (int) event.getY());
            if (position >= 0)
                page.selectItem(position);
        }
        return false;
    }
}
