/*
 * Base Activity for the app's pages. onCreate runs initPortlet, which registers the page with the
 * shared AppViewer, calls Activity.onCreate, lets an optional PageFrame view build itself and then
 * runs the onSetup hook. onResume registers the page again and calls onPageShow, and onDestroy
 * calls onRelease; both happen only after initPortlet has run. Commands added through addCommand
 * or setDefaultCommand fill the options menu, and a chosen item returns through handleCommand to
 * the handleAction hook. onTouchEvent turns a long, mostly horizontal drag into onSwipeLeft or
 * onSwipeRight, and several helpers show toasts and dialogs.
 */
package sama.framework.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.IntentParams;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Vector;

import sama.framework.app.menu.OptionsMenu;
import sama.framework.util.FileUtils;

public class Portlet extends Activity
{
    /**
     * Set on ACTION_DOWN (with touchStartY); both swipe deltas are measured from this point.
     */
    public int touchStartX;
    /**
     * -1 while the drag moves left, 1 otherwise; reset to 0 when the finger lifts.
     */
    public int swipeDirection = 0;
    public sama.framework.command.CommandList commands = null;

    /**
     * ARGB with alpha 0xcc over black. showToast ORs 0xcc000000 into the middle gradient stop, so
     * a background of 0x00112233 gives a middle stop of 0xcc112233.
     */
    public static int defaultToastBackground = 0xcc000000;
    public static int toastTextColor = 0xffffffff;
    public static float toastTextSize = 25;

    /**
     * Static, so the relaunch in exitIfNeeded happens at most once per process, across all pages.
     */
    private static boolean exiting = false;
    protected float touchStartY;
    protected boolean touchActive;
    public android.PageFrame view;
    public Typeface typeface;
    protected short[] titleChars;
    protected IntentParams intentParams;
    protected boolean hasOptionsMenu;
    protected boolean enabled = true;
    protected boolean menuEnabled = true;
    protected boolean scrollable = false;
    protected core.base.display.Screen commandTarget;
    private ConfigChangeListener configListener;
    private int swipeDeltaX;
    private int lastTouchX;
    /**
     * Set by onNewIntent when the intent carries FLAG_ACTIVITY_REORDER_TO_FRONT; it is never
     * cleared afterwards.
     */
    private boolean newIntentFlag;
    public boolean swiping = false;
    private int gestureState = 0;
    private int lastCommandId = -1;
    /** False for a page that exits in its onCreate: it has nothing to show or release. */
    private boolean created;
    protected AppViewer appViewer;

    /**
     * The field initializer leaves commands null, so each page starts with its own empty
     * CommandList. getInstance creates the shared viewer if none exists yet.
     */
    public Portlet()
	{
        if (commands == null)
            commands = new sama.framework.command.CommandList();
        appViewer = AppViewer.getInstance ();
    }

	/**
	 * view must be non-null because the last step uses it; onResume checks this before calling.
	 * The page's onCreateOptionsMenu fills the OptionsMenu, whose items then go to the view.
	 */
	private void buildOptionsMenu ()
	{
        OptionsMenu menu = new OptionsMenu ();
        if (this.menuEnabled && (view != null))
            onCreateOptionsMenu (menu);
        this.view.setMenuItems(menu.getItems());
    }

	/**
	 * A command whose key equals string-table entry 12 counts as not new, and addCommand skips it.
	 */
	private boolean isNewCommand(sama.framework.command.Command command)
	{
        boolean isNew = true;
        String originalKey = sama.framework.text.StringTable.get(12);
        String newKey = command.getKey();
        isNew = (!sama.framework.util.text.StringUtils.areEqual(originalKey, newKey));
        return isNew;
    }

	private void resetView()
    {
        if (view != null)
            view.reset();
    }

	/**
	 * The commands stay; only the screen they were drawn on is dropped.
	 */
	public void clearCommandTarget ()
	{
        commandTarget = null;
    }

	public void executeCommands ()
	{
        this.commands.execute ();
    }

    public sama.framework.command.CommandList getCommandSet()
    {
        return null;
    }

    public void onLayoutChanged()
    {
    }

    public int getDisplayWidth ()
	{
		WindowManager w = getWindowManager ();

		Display d = w.getDefaultDisplay ();

		int width = d.getWidth ();

		return width;
    }

    public int getDisplayHeight ()
	{
		WindowManager w = getWindowManager ();

		Display d = w.getDefaultDisplay ();

		int height = d.getHeight ();

		return height;
    }

	public int getLastCommandId ()
	{
        return this.lastCommandId;
    }

	/**
	 * Built from getIntent() on first use. initPortlet replaces it after onSetup, so a value
	 * fetched during setup is later swapped for a new object.
	 */
	public IntentParams getIntentParams ()
	{
        if (this.intentParams == null)
			this.intentParams = new IntentParams(this.getIntent());

        return this.intentParams;
    }

	protected void onInitialize ()
	{

    }

	protected int getDefaultId ()
	{
        return -1;
    }

	public sama.framework.command.Command getCommandSetLocal()
	{
        return (this.commands.currentCommand);
    }

	/**
	 * Makes this page the static activity and installs a fresh AppViewer, which drops the recorded
	 * current and previous pages. Enabling ExitDialog turns later pushPortlet calls into real
	 * activity starts and finishes.
	 */
	public void initAppViewer()
    {
        AppViewer.activity = this;
        ExitDialog.instance = new ExitDialog();
        AppViewer.setInstance(new AppViewer());
        ExitDialog.viewer = AppViewer.getInstance();
        ExitDialog.enabled = true;
    }

	public int getScreenWidth()
	{
        return getWindowManager().getDefaultDisplay().getWidth();
    }

	/**
	 * Without a view, a plain simple_list_item_1 adapter is used, and the fields, colours and
	 * sizes are ignored.
	 */
	public ArrayAdapter createAdapter (Vector items, String textField, String imageField, int textColor, int bgcolor, int width, int height)
	{
        ArrayAdapter adapter;
        if (view == null)
            adapter = new ArrayAdapter (this, android.R.layout.simple_list_item_1, items);
        else
            adapter = this.view.createListAdapter (null, items, textField, imageField, null, null, textColor, bgcolor, width, height);

        return adapter;
    }

	public int getScreenHeight()
    {
        return getWindowManager ().getDefaultDisplay ().getHeight ();
    }

	protected void onSetup ()
	{

    }

	protected void setView (android.PageFrame view)
	{
        this.view = view;
    }

	/**
	 * The page is registered as current before Activity.onCreate, so AppViewer.getContext returns
	 * it during setup. view.onCreate runs before onSetup, so the hook can use the view. Exceptions
	 * are only printed, and created is still set, so onPageShow and onRelease still run.
	 */
	protected void initPortlet(Bundle savedInstanceState)
    {

        try
        {
            if (this.appViewer == null)
            {
                if (AppViewer.getInstance() == null)
                    AppViewer.setInstance(new AppViewer());
                this.appViewer = AppViewer.getInstance ();
            }
            this.appViewer.setCurrentIntent (getIntent ());
            this.appViewer.setCurrentPortlet (this);

            callSuperOnCreate(savedInstanceState);

            if (this.view != null)
                this.view.onCreate(this, savedInstanceState);

            this.onSetup ();
            this.intentParams = new IntentParams(getIntent ());

        } catch (Exception exception)
        {
            exception.printStackTrace ();
        }
        created = true;
    }

	/** The window's background is the page style's colour (e.g. "#FFE0B2"). */
	protected void applyPageStyle (sama.framework.controls.transparent.cotainer.ContainerView style)
	{
        // A null pageStyle keeps the current background. A string that Color.parseColor cannot
        // read makes it throw IllegalArgumentException.
        if (style.pageStyle != null)
            getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.parseColor(style.pageStyle)));
    }

	/** The page is shown again (each resume once created). */
	protected void onPageShow ()
	{
    }

	/** The page closes (once created). */
	protected void onRelease ()
	{
    }

	protected void onDestroy ()
	{
        // onRelease runs before the platform teardown, while the page's window and views still
        // exist.
        if (created)
            onRelease();
        super.onDestroy();
    }

	protected void setCommandTarget (core.base.display.Screen target)
	{
    }

	protected void setContentViewId (int contentId)
	{
        super.setContentView (contentId);
    }

	public void onMessage (core.base.display.Message msg)
	{

    }

	/**
	 * The dialog has only a positive button, labelled with the translation of "OK"; ok may be
	 * null.
	 */
	protected void showConfirmDialog (String message, String title, DialogInterface.OnClickListener ok)
	{
        String oklabel = exir.locale.Translator.getInstance().translate("OK");
        new AlertDialog.Builder(this)
                              .setIcon(android.R.drawable.ic_dialog_alert)
                              .setTitle(title)
                              .setMessage(message)
                              .setPositiveButton(oklabel, ok)
                              .show ();
    }

	public void setConfigListener(ConfigChangeListener configListener)
    {
        this.configListener = configListener;
    }

	protected core.base.display.Screen getCommandTarget ()
	{
       return commandTarget;

    }

	public void handleCommand (sama.framework.command.Command command)
	{
        handleAction(command);
    }

	/** What the page does for a command: a menu item, the default command or one of its own. */
	public void handleAction (sama.framework.command.Command action)
	{
    }

	/** Redraws the page's content. */
	protected void refresh ()
	{
    }

	/** The page's own window set-up, after its window features; a plain page has none. */
	protected void setupWindow ()
	{
    }

	/** The drawn mode's layers; a page of Android views has none. */
	protected void initLayers ()
	{
    }

	/**
	 * Index 0 adds a main command and any other index adds a sub-command. Commands rejected by
	 * isNewCommand are dropped without any signal to the caller.
	 */
	public void addCommand (sama.framework.command.Command command, int index)
    {
        if (commands == null)
            commands = new sama.framework.command.CommandList();
        if(isNewCommand(command))
        {
            if (index == 0)
                commands.addMainCommand(command);//main command
            else
                commands.addSubCommand(command);//sub command
        }
    }

	/**
	 * The short codes become a string through LabelCodes.toText and are shown in the custom toast.
	 */
	protected void showToastMessage (short[] text)
	{
        String message = android.LabelCodes.toText(text).toString();
        this.showToast(message);
    }

	public boolean handlePress (int x, int y)
	{
        return false;
    }

	/**
	 * Always returns true. Example: down at (100,200) and up at (20,230) give dx = -80 and |dy| =
	 * 30 ≤ 80, which calls onSwipeLeft; up at (150,300) gives dx = 50 < 80, which is not a swipe.
	 */
	public boolean onTouchEvent(int x, int y, int action)
	{
		final int SWIPE_MIN_DISTANCE = 80;
		if (action == MotionEvent.ACTION_UP)
		{
			// Stored in the field, so the last horizontal delta stays readable after the gesture
			// ends.
			swipeDeltaX = x - this.touchStartX;
			int swipeDeltaY = (int)(y - this.touchStartY);
			// a swipe must be long enough and mostly horizontal
			if(Math.abs(swipeDeltaX) >= SWIPE_MIN_DISTANCE && Math.abs(swipeDeltaY) <= Math.abs(swipeDeltaX))
			{
				if(swipeDeltaX > 0)
				{
					onSwipeRight();
				}
				else
				{
					onSwipeLeft();
				}

				this.swiping = false;
				this.swipeDirection = 0;
				this.touchActive = false;
			}
			else
			{
				swipeDirection = 0;
				swiping = false;
			}
		}
		else
		{
			if (action == MotionEvent.ACTION_DOWN)
			{
				this.touchStartX = x;
				this.touchStartY = y;
				this.touchActive = true;
			}
			else
				if (action == MotionEvent.ACTION_MOVE)
				{
					// Movement counts only after a DOWN. A delta of exactly 0 counts as direction
					// 1.
					if (this.touchActive)
					{
						int swipeDeltaY = (int)(y - this.touchStartY);
						swipeDeltaX = x - this.touchStartX;

						if (swipeDeltaX < 0)
							this.swipeDirection = -1;
						else
							this.swipeDirection = 1;
					}

				}
			// Updated for DOWN and MOVE, not for UP.
			this.lastTouchX = x;
		}
		return true;
	}

	/**
	 * Visible main commands are added first, then visible sub-commands, all in group 0 with order
	 * 0, using each command's id and label.
	 */
	public boolean addCommandItems(Menu menu)
	{
        final int length = commands.mainCommands.size();

        for (int i = 0 ; i < length ; i++)
        {
            final sama.framework.command.Command comm = (sama.framework.command.Command) commands.mainCommands.elementAt(i);
            if (comm.visible)
            {
            	menu.add(0, comm.getId(), 0, comm.getLabel().toString());
            }
        }
        final int lengthI = commands.subCommands.size();

        for (int i = 0 ; i < lengthI ; i++)
        {
            final sama.framework.command.Command comm = (sama.framework.command.Command) commands.subCommands.elementAt(i);
            if (comm.visible)
            {
            	menu.add(0, comm.getId(), 0, comm.getLabel().toString());
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

	/**
	 * The platform handles the change first, then any listener is told.
	 */
	public void onConfigurationChanged(Configuration newConfig)
	{
        super.onConfigurationChanged(newConfig);
        if(configListener != null)
        {
            configListener.onConfigurationChanged(newConfig);
        }
    }

	protected void onSwipeLeft()
	{

    }

	protected void onCreate(Bundle savedInstanceState)
	{
        initPortlet(savedInstanceState);
    }

	/**
	 * Also called from buildOptionsMenu with an OptionsMenu; the view is reset before the command
	 * items are added.
	 */
	public boolean onCreateOptionsMenu(Menu menu)
	{
        resetView();
        addCommandItems(menu);

        return super.onCreateOptionsMenu(menu);
    }

	protected void onNewIntent(android.content.Intent intent)
	{
        super.onNewIntent(intent);
        int flagNo = (intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if(flagNo != 0)
        {
            newIntentFlag = true;
        }
    }

	/**
	 * handleCommand receives a new Command built from the item's id and title, not the object that
	 * was added through addCommand.
	 */
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
        int id = menuItem.getItemId();
        String text = menuItem.getTitle().toString();
        sama.framework.command.Command command = new sama.framework.command.Command(id, text);
        handleCommand(command);
        return super.onOptionsItemSelected(menuItem);
    }

	protected void onSwipeRight()
    {

    }

	/**
	 * Order: rebuild the view's menu, register this page as current, then run the onPageShow hook.
	 */
	protected void onResume()
    {
        super.onResume();
        if(view != null)
        {
            buildOptionsMenu ();
        }
        if (this.appViewer != null)
            this.appViewer.setCurrentPortlet (this);
        if (created)
            onPageShow();
    }

	public void showShortMessage (String message)
	{
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

	public void showMessage (short[] text)
	{
        Toast.makeText(this, android.LabelCodes.toText(text), Toast.LENGTH_LONG).show();
    }

	/**
	 * With a view, the layout is inflated into the view's content group and added to what is
	 * already there; otherwise Activity's own setContentView replaces the content. The view is
	 * refreshed in both cases.
	 */
	public void setContentView(int layoutResId)
	{
        if(view != null)
        {
            ViewGroup viewGroup = view.getContentGroup();
            LayoutInflater li = (LayoutInflater)getBaseContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            li.inflate(layoutResId, viewGroup);
        }
        else
        {
            super.setContentView(layoutResId);
        }
        refreshView ();
    }

	public void onPause2()
    {

    }

	public void refreshView()
	{
        if(view != null)
            view.refresh ();
    }

	public boolean handleDrag (int x, int y)
	{
        return false;
    }

	/**
	 * Activity.onCreate must still run before finish(), because the platform requires a call to
	 * super.onCreate. created stays false, so onPageShow and onRelease are skipped.
	 */
	public void exitIfNeeded (Bundle savedInstanceState)
	{
        callSuperOnCreate(savedInstanceState);
        this.finish();
        boolean removed = !FileUtils.getAppFile(this).exists();

        // relaunch the app once when its file is missing
        if(removed && !exiting)
        {
            exiting = true;
            // The launch intent for this package starts the app again when its app file is
            // missing; the static exiting flag allows this only once.
            Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
            this.startActivity(i);
        }
        return;

    }

	public void setLastCommandId (int lastCommandId)
	{
        this.lastCommandId = lastCommandId;
    }

	/**
	 * For callers off the UI thread: the message is posted to the UI thread through
	 * MessageRunnable.
	 */
	public void showMessageOnUiThread(final String text)
	{
        runOnUiThread(new MessageRunnable(this, text));
    }

	public void finish()
	{
        super.finish();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !this.isTaskRoot())
        {
            if(newIntentFlag)
            {
                ActivityManager am = (ActivityManager)this
                        .getSystemService(ACTIVITY_SERVICE);
            }
        }
    }

	protected void showError(final short[] error)
	{
        Toast.makeText(this, android.LabelCodes.toText(error), Toast.LENGTH_LONG).show();
    }

	/**
	 * The title is encoded into titleChars even when it is null. The window title is set only for
	 * a non-null title, while the view receives the title in either case.
	 */
	public void setPageTitle (String title)
	{
        this.titleChars = sama.framework.text.StringTable.getInstance().encode(title);

        if(title != null){
            this.setTitle(title);
        }
        if (view != null)
            this.view.setTitle (title);
    }

	/**
	 * Creates the list lazily, like addCommand, then hands the command to CommandList.setCommand.
	 */
	public void setDefaultCommand (sama.framework.command.Command command)
	{
        if(commands == null)
            commands = new sama.framework.command.CommandList();
        commands.setCommand(command);
    }

	public void onShow ()
	{

    }

	public void clearCommands ()
	{
        commands.clear();

    }

	/**
	 * Posts showConfirmDialog's work to the UI thread through DialogRunnable, for callers on other
	 * threads.
	 */
	public void showDialogOnUiThread (String message, String title, DialogInterface.OnClickListener ok)
	{
        runOnUiThread(new DialogRunnable(this, message, title, ok));
    }

	public void showToast (String text)
	{
        try
        {
            // The toast uses the application context while its TextView uses this page. Any
            // exception, such as a call from a non-looper thread, is only printed along with the
            // text.
            final Toast toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            final TextView textView = new TextView(this);
            final GradientDrawable draw = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                    Portlet.defaultToastBackground,
                    Portlet.defaultToastBackground | 0xcc000000,
                    Portlet.defaultToastBackground
            });
            draw.setCornerRadius(5);

            textView.setBackgroundDrawable(draw);
            textView.setTextColor(Portlet.toastTextColor);
            textView.setPadding(15, 7, 15, 7);
            textView.setText(text);
            textView.setTextSize(Portlet.toastTextSize);
            toast.setView(textView);

            toast.show();
        }
        catch (Exception e)
        {
            System.out.println("error: " + text);
            e.printStackTrace();
        }
    }

	public void onHide()
	{

    }

	/**
	 * Gives initPortlet and exitIfNeeded a route to Activity.onCreate that skips this class's
	 * onCreate override.
	 */
	protected void callSuperOnCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
    }

}
