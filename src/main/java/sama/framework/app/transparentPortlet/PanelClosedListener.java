package sama.framework.app.transparentPortlet;

/**
 * Told when a sliding panel closes.
 */
public interface PanelClosedListener {
	void onPanelClosed();
}
