package exir.pageManager;

import android.view.View;
import android.widget.ListView;

/**
 * A click on a view of a row counts as a tap on that row of the page's list.
 */
class ListClickListener implements View.OnClickListener {
    final ExirMultiLanguageListPage page;

    ListClickListener(ExirMultiLanguageListPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        ListView list = (ListView) page.findViewById(com.saba.R.id.listView1);
        int position = list.getPositionForView(view);
        page.onItemClick(list, view, position, position);
    }
}
