package exir.pageManager;

import sama.framework.event.Event;

/**
 * A page activity of the engine shown for its holder.
 */
public interface ExirPage {
    void onEvent(Event event);

    void setIndex(int index);

    int getIndex();

    void clearContent();

    PageController getHolder();
}
