package sama.framework.app.transparentPortlet;

/**
 * Told when a sliding panel has changed state.
 */
public interface MenuOpenListener {
	void onMenuOpened();
}
