/*
 * Opens the places and cities modules from FirstPage and checks the listview and multi-language
 * list pages, their menus, and the list actions the engine runs. openModule finds a module by its
 * page attribute and taps its row, and next builds whatever activity was started last, keeping its
 * ActivityController in the static controller field. run parses an action written as XML and gives
 * it to the engine's controller against the page on top. variable reads the results back from the
 * runner, so actions and assertions meet only through shared runner variables.
 */
package com.ralvivik.mobile.portal.pages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.ralvivik.mobile.portal.R;
import com.ralvivik.mobile.portal.engine.PortalEngine;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import exir.config.ConfigNode;
import exir.pageManager.ExirListviewPage;
import exir.pageManager.ExirMultiLanguageListPage;
import exir.pageManager.ListviewPortlet;
import exir.pageManager.PageController;
import exir.variables.Variable;
import exir.variables.VariableSet;
import sama.framework.app.TreeItem;
import utils.registry.HolderRegistry;

/** The list pages as the app joins them: FirstPage -> the places (listview) and cities (list) modules. */
@RunWith(RobolectricTestRunner.class)
public class ListJobsTest {
    /** The controller of the page next() created last. */
    public static ActivityController<? extends Activity> controller;

    public static Activity openModule(String page) throws Exception {
        // Starts the app again for each call, so each page opened this way begins from a fresh
        // FirstPage.
        return openModule(StartTest.firstPage(), page);
    }

    static Activity openModule(FirstPage first, String page) throws Exception {
        // The index in the module tree is taken as the row in module_list; with no match,
        // elementAt throws once the tree runs out.
        int position = 0;
        while (!page.equals(((ConfigNode) ((TreeItem) PortalEngine.getInstance().modules.children.elementAt(position)).data).getAttribute("page")))
            position++;
        ((ListView) first.findViewById(R.id.module_list)).performItemClick(null, position, 0);
        return next();
    }

    /** The page the app started last, created; null when none was started. */
    public static Activity next() throws Exception {
        // Reads from the application's shadow rather than an activity's, so it finds starts made
        // by any page. Each read consumes the intent, so a second call gives null until something
        // else starts.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Loads the class by name and builds it with the intent, so it works for any page type;
        // the assignment keeps the controller for later lifecycle steps.
        return intent == null ? null : (controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup()).get();
    }

    public static String pageId(Activity page) {
        // Pages reach their PageController through an int key in the holder extra; the id
        // attribute of that controller's config names the page.
        return ((PageController) HolderRegistry.getInstance().get(page.getIntent().getIntExtra("holder", 0))).config.getAttribute("id");
    }

    public static ListView list(Activity page) {
        return (ListView) page.findViewById(com.saba.R.id.listView1);
    }

    static String row(Activity page, int position) {
        // Uses the adapter's item rather than its view, so the text is the item's toString.
        return String.valueOf(list(page).getAdapter().getItem(position));
    }

    /**
     * Builds both menu objects but fills only the one asked for, through the page's own create
     * callback, then reads the titles in order. The context menu is made for the list view, with
     * null menu info.
     */
    static List<String> menu(Activity page, boolean context) {
        RoboMenu options = new RoboMenu(page);
        ContextMenuBuilder contextMenu = new ContextMenuBuilder(page);
        if (context)
            page.onCreateContextMenu(contextMenu, list(page), null);
        else
            page.onCreateOptionsMenu(options);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < (context ? contextMenu.size() : options.size()); i++)
            titles.add(String.valueOf((context ? contextMenu.getItem(i) : options.getItem(i)).getTitle()));
        return titles;
    }

    /** Runs an action, as a command of the page on top would. */
    static void run(String action) throws Exception {
        exir.controller.Controller controller = PortalEngine.getInstance().controller;
        // Parses the string as UTF-8 XML into one ConfigNode and runs it with currentPage as the
        // page it acts on.
        controller.runAction(ConfigNode.parse(new ByteArrayInputStream(action.getBytes("UTF-8"))), controller.currentPage);
    }

    static String variable(String name) {
        // Actions write their results into runner variables, and this returns the named one's
        // string value.
        return PortalEngine.getInstance().controller.getRunner().getVariable(name).getValue();
    }

    @Test
    public void listPageShowsTheTableAndForwardsTheLastCommandOnATap() throws Exception {
        ExirListviewPage page = (ExirListviewPage) openModule("places");
        assertEquals(4, list(page).getAdapter().getCount());
        assertEquals("Tehran", row(page, 1));
        // its icon beside its text
        assertNotNull(((TextView) list(page).getAdapter().getView(1, null, list(page))).getCompoundDrawables()[0]);
        // removeCommandId: the draggable layout
        assertEquals(2, page.getHolder().removeIndex);
        // The options menu lists the page's commands in order, and the context menu gives the same
        // titles.
        assertEquals(List.of("Show the place's id", "Remove the place"), menu(page, false));
        assertEquals(menu(page, false), menu(page, true));
        // Once the command activates on pageLongClick, the context menu built for the list no
        // longer offers it.
        page.getHolder().config.getChild("command").attributes.put("activateOn", "pageLongClick");
        assertEquals(List.of(), menu(page, true));
        // no command run yet: a tap only selects
        list(page).performItemClick(null, 2, 0);
        assertNull(next());
        // Choosing command 1 acts on the row already selected, row 2, and shows 13. Later taps
        // forward that command, so tapping row 0 shows 11.
        page.onOptionsItemSelected(new RoboMenu(page).add(0, 1, 0, "Show the place's id"));
        assertEquals("13", row(next(), 0));
        list(page).performItemClick(null, 0, 0);
        assertEquals("11", row(next(), 0));
        assertEquals(1, page.getCommandId());
    }

    @Test
    public void listPageCommandsReadAndChangeTheList() throws Exception {
        ExirListviewPage page = (ExirListviewPage) openModule("places");
        ListviewPortlet holder = page.getHolder();
        // Row 3 is selected, so the three actions write id 14, title Shiraz and index 3 into v, t
        // and i.
        list(page).performItemClick(null, 3, 0);
        run("<action name='listviewGetSelectedId' selectedId='$v'/>");
        run("<action name='listviewGetSelectedTitle' selectedTitle='$t'/>");
        run("<action name='listviewGetSelectedIndex' selectedIndex='$i'/>");
        assertEquals("14 Shiraz 3", variable("v") + " " + variable("t") + " " + variable("i"));
        // go to id: the last row whose rowValueField matches, 0 when none; an index goes first
        run("<action name='listViewGoToId' selectedId='13'/>");
        assertEquals(2, list(page).getSelectedItemPosition());
        run("<action name='listViewGoToId' selectedId='99'/>");
        assertEquals(0, list(page).getSelectedItemPosition());
        // With both attributes given, index 3 is used, where id 13 alone gives position 2.
        run("<action name='listViewGoToId' selectedId='13' selectedIndex='3'/>");
        assertEquals(3, list(page).getSelectedItemPosition());
        // Removing index 1 drops Tehran, and the later rows shift up by one.
        run("<action name='listviewRemoveIndex' selectedIndex='1'/>");
        assertEquals("Mashhad Isfahan Shiraz", row(page, 0) + " " + row(page, 1) + " " + row(page, 2));
        run("<action name='listviewReset'/>");
        assertEquals(3, list(page).getAdapter().getCount());
        // a table of the caller's: its rows; reset reads the datasource attribute's table again
        PortalEngine.getInstance().controller.project.variables.put("more", new Variable(ConfigNode.parse(new ByteArrayInputStream(
                "<variable name='more'><column name='id'/><column name='Title'/><row id='5' Title='Qom'/></variable>".getBytes()))));
        // The $ prefix takes the runner variable's value, so the list now shows the table just put
        // under more, with Qom as row 0.
        run("<action name='listviewSetDatasource' datasource='$more'/>");
        assertEquals("Qom", row(page, 0));
        holder.refreshDatasource();
        assertEquals("Mashhad", row(page, 0));
        final List<String> styled = new ArrayList<>();
        // A recording styler replaces the holder's, so the style call can be checked without real
        // views.
        holder.commandStyler = (style, id) -> styled.add(style + " " + id);
        PortalEngine.getInstance().controller.getRunner().getVariable("s").setValue("bold");
        // Both attributes come from variables: s is bold, and i still holds 3 from the
        // selected-index action, giving bold 3.
        run("<action name='changeCommandStyle' styleName='$s' commandId='$i'/>");
        assertEquals(List.of("bold 3"), styled);
        // handleCommand returns false for a command name the listview holder does not handle.
        assertFalse(holder.handleCommand(PortalEngine.getInstance().controller.getRunner(), "mapStartViewer", new VariableSet()));
    }

    @Test
    public void multiLanguageListInTheCurrentLanguageWithSelectionAndCommands() throws Exception {
        ExirMultiLanguageListPage page = (ExirMultiLanguageListPage) openModule("cities");
        assertEquals("مشهد", row(page, 0));
        list(page).performItemClick(null, 0, 0);
        // In multi-select both taps stay checked, and the selected id and name come from the last
        // tap: row 2, whose id is 3.
        list(page).performItemClick(null, 2, 0);
        assertEquals(2, list(page).getCheckedItemCount());
        assertEquals(3, page.getSelectedId());
        assertEquals("اصفهان", page.getSelectedName());
        assertTrue(page.isMultiSelect());
        PageController holder = page.getHolder();
        holder.config.attributes.put("multiSelect", "false");
        // With multiSelect set to false in config, a refresh makes the next tap replace the
        // earlier check, leaving one checked row.
        holder.refreshView();
        list(page).performItemClick(null, 0, 0);
        list(page).performItemClick(null, 1, 0);
        assertEquals(1, list(page).getCheckedItemCount());
        PortalEngine.getInstance().controller.getRunner().getVariable("citiesSelectable").setValue("no");
        // With citiesSelectable set to no, the refresh turns off both selection and select mode.
        holder.refreshView();
        assertFalse(page.isSelectable() || page.isSelectMode());
        // the long click's context menu and the options menu list the page's commands
        assertEquals(List.of("Places"), menu(page, true));
        // Choosing the context item with id 1 starts the places module's listview page.
        page.onContextItemSelected(new RoboMenu(page).add(0, 1, 0, "Places"));
        assertTrue(next() instanceof ExirListviewPage);
        // FirstPage's language choice: the rows in English
        FirstPage first = StartTest.firstPage();
        // A fresh app is started here. Choosing item 1 in its language dialog switches the
        // language, so the cities page opened from the same FirstPage shows English names.
        first.showLanguageDialog();
        ((AlertDialog) first.languageDialog).getListView().performItemClick(null, 1, 1);
        ExirMultiLanguageListPage again = (ExirMultiLanguageListPage) openModule(first, "cities");
        assertEquals("Isfahan", row(again, 2));
    }
}
