/*
 * Robolectric tests of the map pages as the app opens them from a module: the places map's point
 * data, its touch zooming and panning, its drawn menu and actions, the portlet's data loading and
 * variable lookups, and the new map page's option menu. The touch helpers send raw MotionEvents,
 * each at time zero, straight to the activity. A drag is only a down and an up with no move in
 * between, and a pinch adds a second pointer. Most checks read the map engine's public zoom level,
 * offsets and tapped item.
 */
package bookmap.pages;

import static org.junit.Assert.*;
import static com.ralvivik.mobile.portal.pages.ListJobsTest.next;
import static com.ralvivik.mobile.portal.pages.ListJobsTest.openModule;
import static com.ralvivik.mobile.portal.pages.ListJobsTest.pageId;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.ListView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import com.ralvivik.mobile.portal.R;
import com.ralvivik.mobile.portal.Runner;
import com.ralvivik.mobile.portal.engine.PortalEngine;
import com.ralvivik.mobile.portal.pages.FirstPage;
import com.ralvivik.mobile.portal.pages.ListJobsTest;
import com.ralvivik.mobile.portal.pages.StartTest;

import bookmap.data.PointItem;
import bookmap.data.PointRepository;
import bookmap.map.MapActions;
import exir.config.ConfigNode;
import exir.pageManager.ExirMapPage;
import exir.pageManager.ExirNewMapPage;
import exir.pageManager.MapPortlet;
import exir.pageManager.PageController;
import exir.variables.Variable;
import sama.framework.app.TreeItem;
import sama.framework.event.MenuEvent;

/** The map jobs as the app joins them: FirstPage -> the map module (or the new map module) -> its page. */
@RunWith(RobolectricTestRunner.class)
public class MapPagesTest {

    static void finger(Activity page, int action, float x, float y) {
        // Down time, event time and meta state are all 0; only the action and the position vary.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static void drag(Activity page, float x1, float y1, float x2, float y2) {
        finger(page, MotionEvent.ACTION_DOWN, x1, y1);
        finger(page, MotionEvent.ACTION_UP, x2, y2);
    }

    /** Finger a from (ax, ay) and finger b from (bx, by) move apart (spread) or together (pinch) by d each. */
    static void pinch(Activity page, float ax, float ay, float bx, float by, float d) {
        finger(page, MotionEvent.ACTION_DOWN, ax, ay);
        // Pointer index 1 goes into the action's index bits, so the second finger is the one going
        // down and then up.
        page.dispatchTouchEvent(Runner.event(0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ax, ay, bx, by));
        // Finger a moves left by d and finger b moves right by d: with d = 40, fingers 40 apart
        // end 120 apart, and d = -40 takes them from 120 apart to 40.
        page.dispatchTouchEvent(Runner.event(0, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ax - d, ay, bx + d, by));
        finger(page, MotionEvent.ACTION_UP, ax - d, ay);
    }

    static Variable variable(String name) {
        // Reads the variable by name from the running portal engine's runner, where the map's open
        // action sets detailId.
        return PortalEngine.getInstance().controller.getRunner().getVariable(name);
    }

    @Test
    public void mapModuleShowsTablePointsCentredOnTheStartPoint() throws Exception {
        ExirMapPage page = (ExirMapPage) openModule("placesMap");
        // The module loads four points from its table; the shrine, point 1, is the start point,
        // tapped and centred.
        assertEquals(4, PointRepository.getInstance().getPoints().size());
        // x = 320 * (59.625 - 59.5) / 0.3125, y = 320 * (36.5 - 36.390625) / 0.3125
        PointItem library = PointRepository.getInstance().getPoint(2);
        assertEquals(128, library.location.point.x);
        assertEquals(112, library.location.point.y);
        assertEquals("Library", library.details.title);
        PointItem shrine = PointRepository.getInstance().getPoint(1);
        assertSame(shrine, page.mapEngine.getTappedItem());
        assertEquals(shrine.location.point.x, page.mapEngine.offsetX);
        assertEquals(shrine.location.point.y, page.mapEngine.offsetY);
    }

    @Test
    public void upperZoomBarTapZoomsInAndDragPansByTravelOverScale() throws Exception {
        ExirMapPage page = (ExirMapPage) openModule("placesMap");
        int x = page.mapEngine.offsetX, y = page.mapEngine.offsetY;
        // A tap near the right edge at the top hits the upper zoom bar and raises the level to 3,
        // whose scale is 2.
        drag(page, page.mapEngine.viewWidth - 5, 10, page.mapEngine.viewWidth - 5, 10);
        assertEquals(3, page.mapEngine.zoomLevel);
        // scale 2: 100 pixels left and 50 up move the view 50 and 25 image pixels
        drag(page, 200, 300, 100, 250);
        assertEquals(x + 50, page.mapEngine.offsetX);
        assertEquals(y + 25, page.mapEngine.offsetY);
        // Dragging left and up raises both offsets because the image follows the finger, and a
        // drag clears the tapped point.
        assertNull(page.mapEngine.getTappedItem());
    }

    @Test
    public void zoomAreasPinchDirectionAndTapRecentre() throws Exception {
        ExirMapPage page = (ExirMapPage) openModule("placesMap");
        int bar = page.mapEngine.viewWidth - 5, bottom = page.mapEngine.viewHeight - 10;
        // A tap at the bottom of the bar zooms out to level 1, whose scale is 0.5.
        drag(page, bar, bottom, bar, bottom);
        assertEquals(1, page.mapEngine.zoomLevel);
        int x = page.mapEngine.offsetX, y = page.mapEngine.offsetY;
        // Spreading two fingers zooms in one level, and pinching them back together zooms out one.
        pinch(page, 100, 200, 140, 200, 40);
        assertEquals(2, page.mapEngine.zoomLevel);
        pinch(page, 60, 200, 180, 200, -40);
        assertEquals(1, page.mapEngine.zoomLevel);
        // a pinch does not pan
        assertEquals(x, page.mapEngine.offsetX);
        assertEquals(y, page.mapEngine.offsetY);
        // a tap 40 pixels left of the centre at scale 0.5 centres on the image pixel 80 to the left
        drag(page, page.mapEngine.viewWidth / 2 - 40, page.mapEngine.viewHeight / 2, page.mapEngine.viewWidth / 2 - 40, page.mapEngine.viewHeight / 2);
        assertEquals(x - 80, page.mapEngine.offsetX);
        assertEquals(y, page.mapEngine.offsetY);
    }

    @Test
    public void theMenuItemsCarryTheWordsOfTheirActions() throws Exception {
        ExirMapPage page = (ExirMapPage) openModule("placesMap");
        // The open menu is drawn after the map, so its nine labels are the last texts drawn, in
        // this order.
        page.mapEngine.openMenu();
        final List<String> words = new ArrayList<>();
        page.mapCanvas.draw(new Canvas(Bitmap.createBitmap(page.mapEngine.viewWidth, page.mapEngine.viewHeight, Bitmap.Config.ARGB_8888)) {
            public void drawText(String text, float x, float y, Paint paint) {
                words.add(text);
            }
        });
        assertEquals(List.of("open", "refresh", "edit", "layers", "menu", "close", "groups", "filter", "search"), words.subList(words.size() - 9, words.size()));
    }

    @Test
    public void aPressOnThePopupOrTheMenuSpotNeitherPansNorMovesTheFocus() throws Exception {
        ExirMapPage page = (ExirMapPage) openModule("placesMap");
        int centreX = page.mapEngine.viewWidth / 2, centreY = page.mapEngine.viewHeight / 2;
        PointItem library = PointRepository.getInstance().getPoint(2);
        // A point's screen position is the view centre plus its image position minus the offset;
        // tapping there selects the Library.
        int tapX = centreX + library.location.point.x - page.mapEngine.offsetX;
        int tapY = centreY + library.location.point.y - page.mapEngine.offsetY;
        drag(page, tapX, tapY, tapX, tapY);
        // its popup opens the menu on its first item; the menu spot opens the Library
        drag(page, centreX, centreY - 30, centreX, centreY - 30);
        assertEquals(MapActions.OPEN_ITEM, page.mapEngine.getSelectedMenuIndex());
        drag(page, centreX, page.mapEngine.viewHeight - 20, centreX, page.mapEngine.viewHeight - 20);
        assertEquals("placeDetail", pageId(next()));
        // The offsets stay at the Library's 128 and 112: the tap centred the view on it, and the
        // later presses on the popup and the menu spot moved nothing.
        assertEquals(128, page.mapEngine.offsetX);
        assertEquals(112, page.mapEngine.offsetY);
    }

    @Test
    public void afterATurnTheMenuSpotIsAtTheNewBottomCentre() throws Exception {
        ExirMapPage page = (ExirMapPage) openModule("placesMap");
        // Turning to landscape and passing the change to the controller resizes the view, so the
        // centre and the bottom are read only after it.
        RuntimeEnvironment.setQualifiers("+land");
        ListJobsTest.controller.configurationChange();
        int centreX = page.mapEngine.viewWidth / 2, centreY = page.mapEngine.viewHeight / 2;
        drag(page, centreX, centreY - 30, centreX, centreY - 30);
        drag(page, centreX, page.mapEngine.viewHeight - 20, centreX, page.mapEngine.viewHeight - 20);
        assertEquals("placeDetail", pageId(next()));
    }

    @Test
    public void menuActionsOpenThePointLeaveOrStartAgain() throws Exception {
        ExirMapPage page = (ExirMapPage) openModule("placesMap");
        MapPortlet holder = (MapPortlet) page.getController();
        // tap the Library: the view centres on it, and opening it sets its id and raises the detail signal
        PointItem library = PointRepository.getInstance().getPoint(2);
        int tapX = page.mapEngine.viewWidth / 2 + library.location.point.x - page.mapEngine.offsetX;
        int tapY = page.mapEngine.viewHeight / 2 + library.location.point.y - page.mapEngine.offsetY;
        drag(page, tapX, tapY, tapX, tapY);
        page.handleAction(new MenuEvent(MapActions.OPEN_ITEM, ""));
        assertEquals(2, variable("detailId").getInt());
        assertEquals("placeDetail", pageId(next()));
        // the page command starts the viewer again on the start point
        PortalEngine.getInstance().controller.runAction(ConfigNode.parse(new ByteArrayInputStream("<action name='mapStartViewer'/>".getBytes())), holder);
        assertSame(PointRepository.getInstance().getPoint(1), page.mapEngine.getTappedItem());
        page.handleAction(new MenuEvent(MapActions.EDIT_GROUPS, ""));
        // EDIT_GROUPS starts the all-groups edit activity directly, which shows up as the next
        // started intent.
        assertEquals(AllGroupsEditPage.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        page.handleAction(new MenuEvent(MapActions.EXIT, ""));
        // EXIT opens the mapLayers page and finishes the map.
        assertEquals("mapLayers", pageId(next()));
        assertTrue(page.isFinishing());
    }

    @Test
    public void openItemWithoutPointExitWithoutLayersAndMissingVariables() throws Exception {
        ExirMapPage page = (ExirMapPage) openModule("placesMap");
        MapPortlet holder = (MapPortlet) page.getController();
        // The drag pans away and clears the tapped point, so OPEN_ITEM has no point to open:
        // detailId stays 0 and no page starts.
        drag(page, 100, 100, 20, 20);
        variable("detailId").setInt(0);
        page.handleAction(new MenuEvent(MapActions.OPEN_ITEM, ""));
        assertEquals(0, variable("detailId").getInt());
        assertNull(next());
        // Attributes that name a variable which does not exist make both select calls return
        // false, for id 2 and for 0 alike.
        holder.attributes = ConfigNode.parse(new ByteArrayInputStream(
                "<page detailPointId='noSuchVariable' selectedMarkerPointId='noSuchVariable' markerLableSignalName='pointDetail'/>".getBytes()));
        assertFalse(holder.selectDetailPoint(2));
        assertFalse(holder.selectMarkerPoint(2));
        assertFalse(holder.selectMarkerPoint(0));
        // With no layers page in these attributes, EXIT neither finishes the map nor opens a page.
        page.handleAction(new MenuEvent(MapActions.EXIT, ""));
        assertFalse(page.isFinishing());
        assertNull(next());
    }

    @Test
    public void loadMapDataSkipsUntitledRowsAndPinsZeroCoordinates() throws Exception {
        ExirMapPage page = (ExirMapPage) openModule("placesMap");
        MapPortlet holder = (MapPortlet) page.getController();
        // Three rows: one without a title, one at longitude 0, and one at the far corner of the
        // 0.3125-degree square east of 59.5 and south of 36.5.
        holder.variables.put("odd", new Variable(ConfigNode.parse(new ByteArrayInputStream((
                "<variable name='odd'><column name='Title'/><column name='MapPointId'/><column name='x'/><column name='y'/>"
                + "<column name='Phone'/><column name='Website'/><column name='Description'/>"
                + "<row Title='' MapPointId='7' x='59.6' y='36.3'/><row Title='Zero' MapPointId='8' x='0' y='36.375'/>"
                + "<row Title='Corner' MapPointId='9' x='59.8125' y='36.1875'/></variable>").getBytes()))));
        holder.attributes = ConfigNode.parse(new ByteArrayInputStream(
                "<page groupData='odd' groupTitle='placesGroup' groupIcon='placesIcon'/>".getBytes()));
        // Loading replaces the module's four points with those of the odd table, which gives two
        // of its three rows.
        holder.loadMapData();
        assertEquals(2, PointRepository.getInstance().getPoints().size());
        assertNull(PointRepository.getInstance().getPoint(7));
        // Longitude 0 is pinned to x 0 instead of the formula's 320 * (0 - 59.5) / 0.3125 =
        // -60928, and latitude 36.375 gives 320 * 0.125 / 0.3125 = 128.
        assertEquals(0, PointRepository.getInstance().getPoint(8).location.point.x);
        assertEquals(128, PointRepository.getInstance().getPoint(8).location.point.y);
        // 59.8125 and 36.1875 are both 0.3125 degrees from the origin, so x and y are both 320.
        assertEquals(320, PointRepository.getInstance().getPoint(9).location.point.x);
        assertEquals(320, PointRepository.getInstance().getPoint(9).location.point.y);
    }

    @Test
    public void newMapMenuItemsRaiseTheirSignalsAndBackCloses() throws Exception {
        ExirNewMapPage page = (ExirNewMapPage) openModule("placesNewMap");
        PageController holder = page.getHolder();
        RoboMenu menu = new RoboMenu(page);
        page.onCreateOptionsMenu(menu);
        // The new map page offers two options: id 7 raises the detail signal and id 4 the layers
        // signal.
        assertEquals(2, menu.size());
        page.onOptionsItemSelected(menu.findItem(7));
        assertEquals("placeDetail", pageId(next()));
        page.onOptionsItemSelected(menu.findItem(4));
        assertEquals("mapLayers", pageId(next()));
        // Back finishes the page and clears the holder's current portlet.
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertNull(holder.currentPortlet);
    }
}
