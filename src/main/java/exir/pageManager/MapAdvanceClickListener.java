package exir.pageManager;

import android.view.View;

/**
 * One class serves both dialog buttons: positive calls onPositiveAction, otherwise
 * onNegativeAction.
 */
class MapAdvanceClickListener implements View.OnClickListener {
    final ExirMapAdvancePage page;
    final boolean positive;

    MapAdvanceClickListener(ExirMapAdvancePage exirMapAdvancePage, boolean positive) {
        this.page = exirMapAdvancePage;
        this.positive = positive;
    }

    @Override
    public void onClick(View view) {
        if (this.positive) {
            this.page.onPositiveAction();
        } else {
            this.page.onNegativeAction();
        }
    }
}
