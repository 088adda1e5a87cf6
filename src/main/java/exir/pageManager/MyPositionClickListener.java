package exir.pageManager;

import android.view.View;

/**
 * The my-position button: turns following the GPS fix on or off.
 */
class MyPositionClickListener implements View.OnClickListener {
    final ExirMapAdvancePage page;

    MyPositionClickListener(ExirMapAdvancePage exirMapAdvancePage) {
        this.page = exirMapAdvancePage;
    }

    @Override
    public void onClick(View view) {
        this.page.toggleFollowMode(false);
    }
}
