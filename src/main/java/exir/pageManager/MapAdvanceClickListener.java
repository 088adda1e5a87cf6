package exir.pageManager;

import android.view.View;

/**
 * One class serves both zoom buttons: the page zooms in when zoomIn is set, out otherwise.
 */
class MapAdvanceClickListener implements View.OnClickListener {
    final ExirMapAdvancePage page;
    final boolean zoomIn;

    MapAdvanceClickListener(ExirMapAdvancePage exirMapAdvancePage, boolean zoomIn) {
        this.page = exirMapAdvancePage;
        this.zoomIn = zoomIn;
    }

    @Override
    public void onClick(View view) {
        if (this.zoomIn) {
            this.page.zoomIn();
        } else {
            this.page.zoomOut();
        }
    }
}
