package sama.framework.model.data;

/**
 * Told when a load has finished, with the length loaded.
 */
public interface LoadListener {
	void onLoaded(int length);
}
