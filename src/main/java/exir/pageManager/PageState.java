package exir.pageManager;

/**
 * The state of the page shown: the id of its default command.
 */
public class PageState {
    private static PageState instance;

    public int defaultId = -1;

    public static PageState getInstance() {
        if (instance == null)
            instance = new PageState();
        return instance;
    }
}
