package sama.framework.app;

import android.app.Activity;
import android.app.AppComponentFactory;
import android.content.Intent;

import utils.registry.HolderRegistry;

/**
 * Makes the app's activities (the manifest's appComponentFactory). A page handed on as an object
 * (AppViewer.startActivityFromContext: extra "portlet", a HolderRegistry key) is the activity
 * itself, with what its constructor was given; any other activity is made as usual.
 */
public class PortletFactory extends AppComponentFactory
{
    public Activity instantiateActivity(ClassLoader cl, String className, Intent intent) throws InstantiationException, IllegalAccessException, ClassNotFoundException
    {
        Object page = intent == null ? null : HolderRegistry.getInstance().get(intent.getIntExtra("portlet", 0));
        if (page instanceof Activity && page.getClass().getName().equals(className) && ((Activity) page).getBaseContext() == null)
            return (Activity) page;
        return super.instantiateActivity(cl, className, intent);
    }
}
