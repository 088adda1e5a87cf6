/*
 * Keeps process-wide page state: a shared viewer, created on first use or replaced through
 * setInstance, tracks the current and previous Portlet, and static fields hold the screen size and
 * a fallback Activity. getContext looks first at the current portlet, then at the static activity,
 * then at appContext. Launches go through startActivityFromContext, which adds the target page as
 * an extra, and then startActivityWithExtras, which builds an Intent and stores each extra by its
 * type. When ExitDialog.enabled is set, pushPortlet turns a page change into starting or finishing
 * real activities.
 */
package sama.framework.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import utils.registry.HolderRegistry;

import java.util.Vector;

public class AppViewer extends Activity
{
    public static Context appContext;

    /**
     * Read only by isFirstLaunch, which reloads it from getDefaultState while it is zero or below.
     */
    private static int launchCount;
    private Portlet portlet;
    private Portlet previousPortlet;
    public static Activity activity;
    private static AppViewer instance;
    private static int width;
    private static int height;

    private Intent intent;

	/**
	 * Creates the shared viewer on the first call. Portlet.initAppViewer swaps in a new one
	 * through setInstance, which drops the recorded current and previous portlets.
	 */
	public static AppViewer getInstance()
    {
        if (instance == null)
            instance = new AppViewer();
        return instance;
    }

	public static int getDefaultState()
    {
        return 0;
    }

	public static void setWidth(int width)
    {
        AppViewer.width = width;
    }

	public static void reset()
    {

    }

	public void setCurrentIntent(Intent intent)
    {
        this.intent = intent;
    }

	public static void setInstance(AppViewer newInstance)
    {
        instance = newInstance;
    }

	/**
	 * The smaller of the two stored sizes, e.g. width 720 and height 1280 give 720; when they are
	 * equal, height is returned.
	 */
	public static int getMinDimension()
    {
        return (width < height) ? width : height;
    }

	/**
	 * Falls back in order: the current portlet, then the static activity, then appContext. It is
	 * null only if all three are unset.
	 */
	public static Context getContext()
    {
        Context context = null;
        if (instance != null)
            context = instance.getCurrentActivity();

        return ((context != null) ? context : appContext);
    }

	public void onExit()
    {

    }

	public static void release()
    {

    }

	public static void setHeight(int height)
    {
        AppViewer.height = height;
    }

	/**
	 * The static activity is set by Portlet.initAppViewer and stands in before any portlet has
	 * registered.
	 */
	public Activity getCurrentActivity()
    {
        return this.portlet == null ? activity : portlet;
    }

	/**
	 * While getDefaultState returns 0, launchCount stays 0 and the result is always true (0 < 3).
	 */
	public static boolean isFirstLaunch()
    {
        if( launchCount <= 0 )
            launchCount = getDefaultState();

        return launchCount < 3;
    }

	public static core.base.display.Screen getCurrentTarget()
    {

        return null;
    }

	public void setPreviousPortlet(Portlet previousPortlet)
    {
        this.previousPortlet = previousPortlet;
    }

	public int getDisplayWidth() {
        return width;
    }

	public Portlet getPreviousPortlet()
    {
        return this.previousPortlet;
    }

	public Portlet getCurrentPortlet() {
        return portlet;
    }

	/**
	 * The old page moves to previous only when the new page is neither the previous nor the
	 * current one. Example: after A then B, previous is A; setting A again leaves previous at A
	 * and makes A current. Setting B twice, as onResume does, leaves previous untouched.
	 */
	public void setCurrentPortlet(Portlet currentActivity) {
        if (currentActivity != this.previousPortlet && currentActivity != this.portlet)
            this.setPreviousPortlet(this.portlet);

        this.portlet = currentActivity;
    }

	/**
	 * Unlike setCurrentPortlet, this always shifts the current portlet into previous. In the
	 * Android-view mode a page is an activity: a page not started yet starts, and going back to a
	 * started one closes the page shown.
	 */
	public void pushPortlet(Portlet currentActivity) {
        // Captured before the fields change, because the activity steps below act on the page
        // being left.
        Portlet shown = this.portlet;
        this.previousPortlet = this.portlet;
        this.portlet = currentActivity;
        // With the flag off, or when the page is unchanged, only the two fields change.
        if (ExitDialog.enabled && shown != null && shown != currentActivity)
        {
            if (currentActivity.getBaseContext() == null)
                startActivityFromContext(currentActivity, shown, null);
            else
                shown.finish();
        }
    }

	public static int getWidth()
    {
        return width;
    }

	public static int getHeight()
    {
        return height;
    }

	/**
	 * The intent is recorded first, so the viewer's current intent matches the launch even if
	 * startActivity throws.
	 */
	public void startIntent(Intent intent)
    {
        setCurrentIntent(intent);
        getCurrentActivity().startActivity(intent);
    }

	/**
	 * Every element of extras must be an IntentExtra. Integer, String and Boolean values use the typed
	 * putExtra overloads by exact class; any other value, null included, goes through the registry
	 * (HolderRegistry.register).
	 */
	public void startActivityWithExtras(Class activityClass, Context context, Vector extras)
    {
        // The Intent targets activityClass and is started from the given context, not from the
        // current activity.
        Intent newIntent = new Intent(context, activityClass);

        if (extras != null)
        {
            for (Object extra : extras)
            {
                // Any element that is not an IntentExtra raises ClassCastException, and the extras
                // already put are never sent.
                android.IntentExtra e = (android.IntentExtra)extra;
                System.out.println("intent: " + e.name + " : " + e.value);

                // The type checks compare exact classes. Values that match none of them, including
                // null, are handed to HolderRegistry.register, and its return value is stored
                // under the same name.
                if(e.value != null && e.value.getClass() == Integer.class)
                    newIntent.putExtra(e.name, ((Integer)e.value).intValue());
                else if(e.value != null && e.value.getClass() == String.class)
                    newIntent.putExtra(e.name, (String)e.value);
                else if(e.value != null && e.value.getClass() == Boolean.class)
                    newIntent.putExtra(e.name, (Boolean)e.value);
                else
                    newIntent.putExtra(e.name, HolderRegistry.getInstance().register(e.value));
            }
        }
        context.startActivity(newIntent);
    }
     /**
      * Launches ctx, using activity as the context that starts it: ctx goes along (extra
      * "portlet") for PortletFactory to give as the activity.
      */
     public void startActivityFromContext(Context ctx, Context activity, Vector extras)
     {
         // A caller's vector is changed in place: it keeps the added "portlet" entry after the
         // call.
         Vector all = extras == null ? new Vector() : extras;
         all.addElement(new android.IntentExtra("portlet", ctx));
         // The launched class is ctx's runtime class, so the new activity is another instance of
         // that page's class.
         startActivityWithExtras(ctx.getClass(), activity, all);
     }

}
