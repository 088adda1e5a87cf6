/*
 * Drives the menu module end to end under Robolectric. menuPage starts the app through
 * StartTest.firstPage, taps the first module whose config node has a page attribute, and builds
 * the ExirMenuPage that tap started. next turns each later start into a live activity, so only
 * ZekrCounter and ExirMenuPage can follow a page here. The tests share the engine's CommandRunner
 * through runner(), setting and reading zekrCount to see what menu items and the counter did. row,
 * tap and touch act on the listView1 list and the counter's buttons as a user would.
 */
package com.ralvivik.mobile.portal.pages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.ralvivik.mobile.portal.R;
import com.ralvivik.mobile.portal.engine.PortalEngine;

import exir.command.CommandRunner;
import exir.config.ConfigNode;
import exir.pageManager.ExirMenuPage;
import sama.framework.app.AppViewer;
import sama.framework.app.TreeItem;
import sama.framework.event.MenuEvent;
import utils.registry.HolderRegistry;

/** The engine's jobs as the app joins them: FirstPage -> the menu module's page -> its items -> the zekr counter. */
@RunWith(RobolectricTestRunner.class)
public class ExirJobsTest {

    /**
     * Scans the module tree from index 0 for the first node with a page attribute and uses that
     * index as the row in module_list, so the tap assumes the list shows modules in tree order. If
     * no node has the attribute, elementAt throws once position passes the end.
     */
    static ExirMenuPage menuPage() throws Exception {
        FirstPage first = StartTest.firstPage();
        int position = 0;
        while (((ConfigNode) ((TreeItem) PortalEngine.getInstance().modules.children.elementAt(position)).data).getAttribute("page") == null)
            position++;
        ((ListView) first.findViewById(R.id.module_list)).performItemClick(null, position, 0);
        return (ExirMenuPage) next(first);
    }

    /**
     * Takes the intent the given activity started last, so it must follow a tap that started
     * something; a null intent throws here. Any class but ZekrCounter is built as ExirMenuPage,
     * and setup runs create, start and resume.
     */
    static android.app.Activity next(android.app.Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends android.app.Activity> type = intent.getComponent().getClassName().equals(ZekrCounter.class.getName())
                ? ZekrCounter.class : ExirMenuPage.class;
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Builds a fresh row view through the adapter with no recycled view and reads its text, so it
     * checks what the row would show; the cast expects each row view to be a TextView.
     */
    static String row(android.app.Activity page, int position) {
        ListView list = (ListView) page.findViewById(com.saba.R.id.listView1);
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    /**
     * Clicks with a null view and id 0, which runs the list's item click listener for that
     * position only.
     */
    static void tap(android.app.Activity page, int position) {
        ((ListView) page.findViewById(com.saba.R.id.listView1)).performItemClick(null, position, 0);
    }

    /**
     * Sends a down and then an up at the same point, 10 ms apart, so listeners that watch raw
     * touches rather than clicks see one full press.
     */
    static void touch(View button) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * The runner holds the variables that the engine's pages and actions share; the tests set and
     * read zekrCount on it.
     */
    static CommandRunner runner() {
        return PortalEngine.getInstance().controller.getRunner();
    }

    @Test
    public void menuModuleShowsItemsWhoseTapsRunTheirActions() throws Exception {
        ExirMenuPage menu = menuPage();
        ListView list = (ListView) menu.findViewById(com.saba.R.id.listView1);
        // The menu has three items, and row 0 has a left compound drawable as its icon.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Zekr counter", row(menu, 0));
        assertNotNull(((TextView) list.getAdapter().getView(0, null, list)).getCompoundDrawables()[0]);
        // zekrCount starts at 7, so the third item's action shows itself by putting it back to 0.
        runner().getVariable("zekrCount").setValue("7");
        tap(menu, 2);
        assertEquals("0", runner().getVariable("zekrCount").getValue());
        tap(menu, 1);
        // The second item starts another ExirMenuPage; before any counter has saved in this test,
        // its first row reads none.
        ExirMenuPage saved = (ExirMenuPage) next(menu);
        assertEquals("none", row(saved, 0));
        // -1: the default command, the first item (the zekr counter, with the runner as object extra)
        menu.handleAction(new MenuEvent(-1, ""));
        Intent zekr = shadowOf(menu).getNextStartedActivity();
        assertEquals(ZekrCounter.class.getName(), zekr.getComponent().getClassName());
        // The intent does not carry the runner itself, only an int key under commandRunner that
        // resolves in HolderRegistry to the very same runner object.
        assertSame(runner(), HolderRegistry.getInstance().get(zekr.getIntExtra("commandRunner", 0)));
        // An id with no command shows a toast that names the id instead of throwing.
        menu.handleAction(new MenuEvent(9, ""));
        assertEquals("No command 9", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void menuPageWithoutRegisteredHolderExits() throws Exception {
        StartTest.firstPage();
        // The holder key 999 names nothing registered, and the page is expected to finish during
        // setup.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExirMenuPage.class).putExtra("holder", 999);
        assertTrue(Robolectric.buildActivity(ExirMenuPage.class, intent).setup().get().isFinishing());
    }

    @Test
    public void zekrCounterCountsSavesAndSignals() throws Exception {
        ExirMenuPage menu = menuPage();
        // A count that is not a number; the counter must still open showing 0.
        runner().getVariable("zekrCount").setValue("many");
        tap(menu, 0);
        ZekrCounter zekr = (ZekrCounter) next(menu);
        TextView count = (TextView) zekr.findViewById(R.id.zekr_count_tv);
        assertEquals("0", count.getText().toString());
        // Save and refresh each take a third of the viewer width by integer division; a width of
        // 1080 gives 360.
        assertEquals(AppViewer.getWidth() / 3, zekr.findViewById(R.id.zekr_save_count).getLayoutParams().width);
        assertEquals(AppViewer.getWidth() / 3, zekr.findViewById(R.id.zekr_referesh_count).getLayoutParams().width);
        // Three full presses of plus raise the shown count from 0 to 3.
        for (int i = 0; i < 3; i++)
            touch(zekr.findViewById(R.id.zekr_btn_plus));
        assertEquals("3", count.getText().toString());
        touch(zekr.findViewById(R.id.zekr_save_count));
        assertEquals("3", runner().getVariable("zekrCount").getValue());
        // Refresh resets only the display to 0, while the 3 saved into zekrCount stays.
        touch(zekr.findViewById(R.id.zekr_referesh_count));
        assertEquals("0", count.getText().toString());
        assertEquals("3", runner().getVariable("zekrCount").getValue());
        // the signal's action copied the count where the "Saved zekr" page shows it
        tap(menu, 1);
        assertEquals("3", row(next(menu), 0));
    }

    @Test
    public void zekrCounterWithoutRunnerExits() throws Exception {
        StartTest.firstPage();
        // Only the variable name is given and there is no commandRunner extra, so the counter has
        // no runner and must finish in setup.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZekrCounter.class).putExtra("countVariableName", "zekrCount");
        assertTrue(Robolectric.buildActivity(ZekrCounter.class, intent).setup().get().isFinishing());
    }
}
