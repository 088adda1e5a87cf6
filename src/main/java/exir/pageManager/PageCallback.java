package exir.pageManager;

import sama.framework.event.MenuEvent;

/**
 * A page activity of the engine whose holder forwards commands to it.
 */
public interface PageCallback {
    void setCommandId(int commandId);

    int getCommandId();

    PageController getController();

    void onPageReset();

    void handleAction(MenuEvent event);
}
