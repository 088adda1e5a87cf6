/*
 * Receives the device's new configuration when Android reports a change.
 */
package sama.framework.app;

import android.content.res.Configuration;

public interface ConfigChangeListener
{
    void onConfigurationChanged(Configuration newConfig);
}
