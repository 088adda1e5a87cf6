/*
 * Drives the app's start-up under Robolectric, from SplashPage to FirstPage and on into a module's
 * page. splash builds the splash screen and polls the main looper until it has started another
 * activity, and firstPage builds FirstPage from that intent; the tests start from there.
 * pageModule and activityOf read the modules of the PortalEngine singleton and keep only those
 * whose config node names an activity. The engine, ConfigManager and LocationStore are singletons
 * shared across tests, so the last test resets the engine's default module before it ends.
 */
package com.ralvivik.mobile.portal.pages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import com.ralvivik.mobile.portal.R;
import com.ralvivik.mobile.portal.engine.PortalEngine;

import exir.config.ConfigManager;
import exir.config.ConfigNode;
import exir.storage.LocationStore;
import sama.framework.app.AppViewer;
import sama.framework.app.ExitDialog;
import sama.framework.app.TreeItem;

/** The start-up chain: SplashPage -> FirstPage, the exit dialog, the language dialog, a default module. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Boots SplashPage (with the given intent), waits for its thread and returns the activity it starts. */
    static Intent splash(Intent intent) throws Exception {
        // setup() runs create, start and resume, but the splash does its loading off the main
        // thread, so the next activity is usually not started yet when this returns.
        SplashPage splash = Robolectric.buildActivity(SplashPage.class, intent).setup().get();
        Intent next = null;
        // Polls at most 500 times, 20 ms apart, for about 10 s. The sleep gives the background
        // thread time to run and idle() runs what it posted to the main thread. If nothing starts,
        // next stays null and the caller fails at getComponent().
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        // This is checked only after the wait, once the splash has shown the engine's version.
        assertEquals(PortalEngine.getInstance().version, ((TextView) splash.findViewById(R.id.lblVersion)).getText().toString());
        return next;
    }

    public static FirstPage firstPage() throws Exception {
        Intent next = splash(new Intent(RuntimeEnvironment.getApplication(), SplashPage.class));
        // The splash must hand over to FirstPage and not to a module page, since this intent has
        // no defaultModule extra.
        assertEquals(FirstPage.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(FirstPage.class, next).setup().get();
    }

    static String activityOf(TreeItem module) {
        // Assumes the item's data is a ConfigNode. The value is null when the node has no activity
        // attribute, and pageModule uses that to skip such modules.
        return ((ConfigNode) module.data).getAttribute("activity");
    }

    /** The first (or last) module that opens a portal page. */
    static TreeItem pageModule(boolean last) {
        // When last is false, found is set once, at the first match. When it is true, every later
        // match replaces it. The result is null if no module names an activity.
        TreeItem found = null;
        for (Object module : PortalEngine.getInstance().modules.children)
            if (activityOf((TreeItem) module) != null && (found == null || last))
                found = (TreeItem) module;
        return found;
    }

    @Test
    public void firstPageListsModulesAndOpensOne() throws Exception {
        FirstPage page = firstPage();
        assertTrue(ExitDialog.enabled);
        assertTrue(AppViewer.getWidth() > 0 && AppViewer.getHeight() > 0);
        ListView list = (ListView) page.findViewById(R.id.module_list);
        TreeItem first = pageModule(false);
        // The list shows every child of modules, as the next assertion checks, so a module's index
        // in that list is also its row position.
        int position = PortalEngine.getInstance().modules.children.indexOf(first);
        assertEquals(PortalEngine.getInstance().modules.children.size(), list.getAdapter().getCount());
        assertEquals(first.label, ((TextView) list.getAdapter().getView(position, null, list)).getText().toString());
        // The test clicks with no row view and passes the position as the row id, since the click
        // handler only needs the position.
        list.performItemClick(null, position, position);
        // The activity attribute gives only the simple class name, so the test matches the suffix
        // after a dot.
        assertTrue(shadowOf(page).getNextStartedActivity().getComponent().getClassName().endsWith("." + activityOf(first)));
    }

    @Test
    public void backShowsExitDialogWhoseButtonsCancelOrFinishTheApp() throws Exception {
        FirstPage page = firstPage();
        // The first back press only shows the exit dialog; the negative button then closes it
        // without finishing the page.
        page.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        // nothing is left behind it: the splash is finished once covered (noHistory)
        ActivityInfo splash = page.getPackageManager().getActivityInfo(new ComponentName(page, SplashPage.class), 0);
        // A splash without FLAG_NO_HISTORY would remain on the back stack, and finishing FirstPage
        // would return to it.
        assertTrue((splash.flags & ActivityInfo.FLAG_NO_HISTORY) != 0);
    }

    @Test
    public void backOnLanguageDialogStoresLanguageAndConfigOne() throws Exception {
        FirstPage page = firstPage();
        RoboMenu menu = new RoboMenu(page);
        page.onCreateOptionsMenu(menu);
        // This opens the language dialog through the same menu path a user would take.
        page.onOptionsItemSelected(menu.findItem(FirstPage.LANGUAGE_COMMAND));
        assertTrue(page.languageDialog.isShowing());
        // Selects config 2 before leaving the dialog, so the stored value can be told apart from
        // the config that ends up current.
        ConfigManager.getInstance().setCurrent(ConfigManager.getInstance().getById(2));
        // Both key events are needed: a Dialog begins tracking the back key on ACTION_DOWN and
        // only calls onBackPressed on ACTION_UP.
        page.languageDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.languageDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(page.languageDialog.isShowing());
        assertEquals("2", LocationStore.load(null, "language"));
        assertEquals(1, ConfigManager.getInstance().getCurrent().id);
        assertEquals(ConfigManager.getInstance().getById(1).name, page.getTitle().toString());
        // the list keeps its entries
        assertEquals("English", ConfigManager.getInstance().getById(2).name);
    }

    @Test
    public void defaultModuleOpensThatModulesPage() throws Exception {
        // Without init the engine's modules would not be loaded yet, and pageModule needs them
        // before the splash runs.
        PortalEngine.getInstance().init(RuntimeEnvironment.getApplication());
        TreeItem last = pageModule(true);
        // The defaultModule extra carries the module's id; SplashPage passes it on through the
        // intent it starts.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SplashPage.class).putExtra("defaultModule", last.id);
        Intent next = splash(start);
        // Built from the splash's intent, FirstPage starts the default module's activity by
        // itself, without any click.
        Activity first = Robolectric.buildActivity(FirstPage.class, next).setup().get();
        assertTrue(shadowOf(first).getNextStartedActivity().getComponent().getClassName().endsWith("." + activityOf(last)));
        // the engine outlives the test: later starts have no default module
        PortalEngine.getInstance().defaultModule = 0;
    }
}
