package sama.framework.app;

/**
 * A page that hears the actions of its menu.
 */
public interface PageListener
{
}
