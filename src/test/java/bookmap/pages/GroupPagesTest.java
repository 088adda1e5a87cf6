/*
 * Robolectric tests that open the places map module, fire one of its menu actions and drive the
 * page it opens. Small helpers wrap the steps: fromMap returns the started page, rows reads the
 * list adapter's items as strings, and tap and command send item clicks and option ids. type fills
 * the text box, choose works the edit form and mapTexts collects the map's drawn titles. The tests
 * share the repositories, so some set the Places group's labels themselves before checking the
 * edit forms.
 */
package bookmap.pages;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import com.ralvivik.mobile.portal.R;
import com.ralvivik.mobile.portal.pages.ListJobsTest;

import bookmap.data.GroupItem;
import bookmap.data.GroupRepository;
import bookmap.data.PointRepository;
import bookmap.map.MapActions;
import exir.pageManager.ExirMapPage;
import exir.storage.LocationStore;
import sama.framework.controls.menu.MenuItem;
import sama.framework.controls.transparent.RadioBox;
import sama.framework.event.MenuEvent;

/** The bookmap pages as the image map opens them: groups, points, group edit, all-groups edit, filter, search. */
@RunWith(RobolectricTestRunner.class)
public class GroupPagesTest {

    /** The map module, and the page its menu action opens. */
    static Activity fromMap(int action) throws Exception {
        ExirMapPage map = (ExirMapPage) ListJobsTest.openModule("placesMap");
        // The action goes through the map's own handler, so the page under test is the one
        // ListJobsTest records as started next.
        map.handleAction(new MenuEvent(action, ""));
        return ListJobsTest.next();
    }

    static List<String> rows(Activity page) {
        ListAdapter adapter = ListJobsTest.list(page).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            rows.add(String.valueOf(adapter.getItem(i)));
        return rows;
    }

    static void tap(Activity page, int row) {
        ListJobsTest.list(page).performItemClick(null, row, 0);
    }

    static void command(Activity page, int id) {
        // A fresh RoboMenu item carries only the id, so the page can react to the id alone.
        page.onOptionsItemSelected(new RoboMenu(page).add(0, id, 0, ""));
    }

    static void type(Activity page, String text) {
        ((EditText) page.findViewById(R.id.text_box)).setText(text);
    }

    static GroupItem places() {
        return GroupRepository.getInstance().findByTitle("Places");
    }

    static ViewGroup form(Activity page) {
        return (ViewGroup) page.findViewById(R.id.form_layout);
    }

    /** Taps the given state of each radio box of the form, in order. */
    static void choose(Activity page, int... states) {
        for (int i = 0; i < states.length; i++)
            ((ViewGroup) form(page).getChildAt(i)).getChildAt(states[i] + 1).performClick();
    }

    /** The titles the map draws. */
    static List<String> mapTexts(ExirMapPage map) {
        List<String> texts = new ArrayList<>();
        // The canvas subclass records each drawText call instead of checking pixels, so the list
        // holds every title drawn on a 320 by 480 page, in drawing order.
        map.mapCanvas.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)) {
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    @Test
    public void groupsListOpensTheGroupsPointsAndAChosenPointZoomsTheMap() throws Exception {
        Activity groups = fromMap(MapActions.GROUPS);
        assertEquals(List.of("Places"), rows(groups));
        assertNotNull(((MenuItem) ListJobsTest.list(groups).getAdapter().getItem(0)).icon);
        tap(groups, 0);
        Activity points = ListJobsTest.next();
        assertEquals(List.of("Shrine", "Library", "Park", "Station"), rows(points));
        // Row 2 is Park, which is point 3: the pick finishes both lists and centres the map on
        // that point.
        tap(points, 2);
        assertTrue(points.isFinishing() && groups.isFinishing());
        ExirMapPage map = ExirMapPage.getInstance();
        assertSame(PointRepository.getInstance().getPoint(3), map.mapEngine.getTappedItem());
        assertEquals(PointRepository.getInstance().getPoint(3).location.point.x, map.mapEngine.offsetX);
    }

    @Test
    public void groupEditWritesTheLabelsOfTheCheckedRadiosAndStoresThem() throws Exception {
        Activity groups = fromMap(MapActions.GROUPS);
        // the edit command: the selection opens the group's edit page
        command(groups, 2);
        places().labels = "2";
        places().applyLabels();
        tap(groups, 0);
        Activity edit = ListJobsTest.next();
        // Box i stands for label i + 1 and index 1 means on, so labels "2" show box 0 off and box
        // 1 on.
        assertEquals(0, ((RadioBox) form(edit).getChildAt(0)).getSelectedIndex());
        assertEquals(1, ((RadioBox) form(edit).getChildAt(1)).getSelectedIndex());
        // States 1, 0, 1 turn on labels 1 and 3; command 1 saves them to the group and to the
        // store, then finishes the page.
        choose(edit, 1, 0, 1);
        command(edit, 1);
        assertEquals("1,3", places().labels);
        assertTrue(places().hasLabel(3) && !places().hasLabel(2));
        assertEquals("1,3", LocationStore.load(null, "groupLabels.Places"));
        assertTrue(edit.isFinishing());
        // All boxes off saves an empty list, which disables the group.
        choose(edit, 0, 0, 0);
        command(edit, 1);
        assertEquals("", places().labels);
        assertFalse(places().isEnabled());
        // Command 0 leaves without saving, so the labels stay empty even though all three boxes
        // are on.
        choose(edit, 1, 1, 1);
        command(edit, 0);
        assertEquals("", places().labels);
    }

    @Test
    public void allGroupsEditTurnsAGroupOffAndTheMapDrawsNoTitlesOfIt() throws Exception {
        Activity edit = fromMap(MapActions.EDIT_GROUPS);
        ExirMapPage map = ExirMapPage.getInstance();
        places().labels = "1,2,3";
        places().applyLabels();
        assertTrue(mapTexts(map).contains("Library"));
        // The form has one radio box per group, here only Places.
        assertEquals(GroupRepository.getInstance().getGroups().size(), form(edit).getChildCount());
        // Turning Places off clears all its labels and stores the empty list, and the map then
        // draws no Library title.
        choose(edit, 0);
        command(edit, 1);
        assertEquals("", places().labels);
        assertEquals("", LocationStore.load(null, "groupLabels.Places"));
        assertTrue(edit.isFinishing());
        assertFalse(mapTexts(map).contains("Library"));
        // Turning it back on restores all three labels 1, 2 and 3.
        choose(edit, 1);
        command(edit, 1);
        assertEquals("1,2,3", places().labels);
        assertTrue(mapTexts(map).contains("Library"));
    }

    @Test
    public void filterSearchesGroupNamesThenSelectOpensTheGroupsPoints() throws Exception {
        Activity filter = fromMap(MapActions.FILTER);
        assertEquals(List.of("Places"), rows(filter));
        // "ace" is a substring of "Places": the first select command filters, and the second opens
        // the chosen group's points.
        type(filter, "ace");
        command(filter, 2);
        assertEquals(List.of("Places"), rows(filter));
        command(filter, 2);
        assertTrue(ListJobsTest.next() instanceof PointsListPage);
    }

    @Test
    public void filterIsACaseSensitiveSubstringAndNoMatchLeavesOnlyTheSearchCommand() throws Exception {
        Activity filter = fromMap(MapActions.FILTER);
        // The match is case sensitive, so "pla" finds nothing, the list hides and the menu keeps
        // only the search command, id 2.
        type(filter, "pla");
        command(filter, 2);
        assertEquals(List.of(), rows(filter));
        assertEquals(View.GONE, ListJobsTest.list(filter).getVisibility());
        RoboMenu menu = new RoboMenu(filter);
        filter.onCreateOptionsMenu(menu);
        assertEquals(1, menu.size());
        assertEquals(2, menu.getItem(0).getItemId());
        // the panel is open again: select searches
        type(filter, "Pla");
        command(filter, 2);
        assertEquals(List.of("Places"), rows(filter));
        assertEquals(View.VISIBLE, ListJobsTest.list(filter).getVisibility());
        // Command 1 closes the filter page.
        command(filter, 1);
        assertTrue(filter.isFinishing());
    }

    @Test
    public void searchFindsPointsByNameAndAChosenResultZoomsTheMap() throws Exception {
        Activity search = fromMap(MapActions.SEARCH);
        // The result page lists the points whose names contain "ar", Library and Park; row 1 picks
        // Park, which is point 3.
        type(search, "ar");
        command(search, 1);
        Activity result = ListJobsTest.next();
        assertEquals(List.of("Library", "Park"), rows(result));
        tap(result, 1);
        assertTrue(result.isFinishing() && search.isFinishing());
        assertSame(PointRepository.getInstance().getPoint(3), ExirMapPage.getInstance().mapEngine.getTappedItem());
    }

    @Test
    public void anEmptySearchListsEveryPointAndNoMatchIsAnEmptyResult() throws Exception {
        Activity search = fromMap(MapActions.SEARCH);
        // An empty query lists all four points.
        command(search, 1);
        assertEquals(4, rows(ListJobsTest.next()).size());
        // Matching is case sensitive, so "park" finds nothing, and command 1 on the empty result
        // then finishes neither page.
        type(search, "park");
        command(search, 1);
        Activity result = ListJobsTest.next();
        assertEquals(List.of(), rows(result));
        command(result, 1);
        assertFalse(result.isFinishing() || search.isFinishing());
    }
}
