/*
 * Forwards every message to the page's onMessageReceived, on the Looper of the thread that created
 * this Handler.
 */
package exir.pageManager;

import android.os.Handler;
import android.os.Message;

class MapAdvanceHandler extends Handler {
    final ExirMapAdvancePage page;

    MapAdvanceHandler(ExirMapAdvancePage exirMapAdvancePage) {
        this.page = exirMapAdvancePage;
    }

    @Override
    public void handleMessage(Message message) {
        this.page.onMessageReceived(message);
    }
}
