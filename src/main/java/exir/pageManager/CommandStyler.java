package exir.pageManager;

/**
 * Gives a page's command (by id) the style of that name; a page without one keeps its commands as they are.
 */
public interface CommandStyler {
    void setStyle(String styleName, int commandId);
}
