package sama.framework.app;

/**
 * Shows a toast on the UI thread.
 */
final class MessageRunnable implements Runnable
{
    private final Portlet portlet;
    private final String text;

    MessageRunnable(Portlet portlet, String text)
    {
        this.portlet = portlet;
        this.text = text;
    }

    public void run()
    {
        portlet.showToast(text);
    }
}
