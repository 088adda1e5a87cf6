/*
 * Runs the advanced map page through FirstPage and the module list, then drives its GL rendering,
 * touch input, buttons and panels. open stores the page in a field, so frames, zoom, click, focus
 * and places all need open to have run first. StandInGL is given the map view's renderer and size,
 * and frames then draws a frame, sleeps and idles the main looper, in that order, so that
 * animations and posted UI work move forward together. GeoObjectJobsTest and MapLocationJobsTest
 * create their own instance and reuse these helpers on the page it opens.
 */
package com.ralvivik.samaMap;

import static org.junit.Assert.*;
import static com.ralvivik.mobile.portal.pages.ListJobsTest.next;
import static com.ralvivik.mobile.portal.pages.ListJobsTest.pageId;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivik.mobile.portal.pages.ListJobsTest;
import com.ralvivik.mobile.portal.pages.QiblaFinder;
import com.ralvivik.samaMap.map.MarkerLabel;
import com.ralvivik.samaMap.map.OfflineMapLayer;
import com.renvinor.MapRendererTest;
import com.renvinor.element.Marker;
import com.renvinor.geometry.MapPos;
import com.renvinor.geometry.Point3D;
import com.renvinor.layers.AbstractLayer;
import com.renvinor.raster.RasterLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Collection;

import exir.pageManager.AttentionDialog;
import exir.pageManager.ExirMapAdvancePage;
import exir.storage.LocationStore;
import gl.StandInGL;
import tiles.TileServer;

/** The advanced map's jobs as the app joins them: FirstPage -> the advanced map module -> its page. */
@RunWith(RobolectricTestRunner.class)
public class MapAdvanceJobsTest {
    /**
     * Each instance owns its own GL object, so the tests that reuse this class do not share frame
     * state.
     */
    private final StandInGL gl = new StandInGL();
    private ExirMapAdvancePage page;

    /**
     * Replaces the page field on every call; a second call drives the newly opened page.
     */
    ExirMapAdvancePage open() throws Exception {
        page = (ExirMapAdvancePage) ListJobsTest.openModule("advancedMap");
        // The surface gets the view's laid-out size so that screen and map coordinates agree
        // before the first frame.
        gl.surface(StandInGL.rendererOf(page.mapView), page.mapView.getWidth(), page.mapView.getHeight());
        // Thirty frames at 50 ms each, about 1.5 s, let the map settle on its start position.
        frames(30);
        return page;
    }

    /** Frames drawn as the GL thread would, 50 ms apart, the UI thread running between them. */
    void frames(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            // The frame is drawn first, so the UI work run by idle() sees the state it produced.
            gl.frame(StandInGL.rendererOf(page.mapView));
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A zoom button, and frames over its 300 ms animation. */
    void zoom(int id) throws Exception {
        // Ten frames at 50 ms come to 500 ms, comfortably past the 300 ms animation.
        click(id);
        frames(10);
    }

    void click(int id) {
        page.findViewById(id).performClick();
        // A click often posts its work, so idle() runs it before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    MapPos focus() {
        // getFocusPoint is in projected map units. Unprojecting gives x as longitude and y as
        // latitude, which is how the tests read them.
        MapPos focus = page.mapView.getFocusPoint();
        return page.mapView.getLayers().getProjection().unproject(focus.x, focus.y);
    }

    /** The markers of the geo-object layer. */
    Collection<?> places() {
        // Index 5 depends on the order in which the page adds its layers; a change to that order
        // breaks every caller.
        return ((AbstractLayer) page.mapView.getLayers().getAllLayers().get(5)).getElementList();
    }

    @Test
    public void mapPageOpensWithItsLayersAndMarkers() throws Exception {
        TileServer tiles = new TileServer("");
        // The template is committed synchronously before open, so the page reads the local
        // server's URL when it builds its online layer.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("map_tiles_url", tiles.url() + "hot/{zoom}/{x}/{y}.png").commit();
        open();
        // The base layer is offline and index 1 holds the raster layer that uses the tile URL.
        assertTrue(page.mapView.getLayers().getBaseLayer() instanceof OfflineMapLayer);
        assertTrue(page.mapView.getLayers().getAllLayers().get(1) instanceof RasterLayer);
        // the group table's rows, focused on the default point (7, the shrine)
        assertEquals(2, places().size());
        assertEquals(36.288, focus().y, 1e-3);
        assertEquals(59.6155, focus().x, 1e-3);
        // a zoom change shows in the level and the title
        zoom(R.id.btnZoomIn);
        assertEquals("11", ((TextView) page.findViewById(R.id.tvZoomLevel)).getText().toString());
        // The title carries the zoom level together with the online state.
        assertEquals("zoom: 11 (آنلاین)", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        tiles.stop();
    }

    @Test
    public void aTurnedPageKeepsItsMapAndZooms() throws Exception {
        open();
        // Adds the landscape qualifier, then delivers a configuration change to the controller
        // used by ListJobsTest.
        RuntimeEnvironment.setQualifiers("+land");
        ListJobsTest.controller.configurationChange();
        // The same activity instance proves the change was handled in place; a recreated page
        // would hold a new mapView.
        assertSame(page, ListJobsTest.controller.get());
        zoom(R.id.btnZoomIn);
        // The map opens at zoom 10, so one zoom-in step gives 11.
        assertEquals(11, page.mapView.getZoom(), 0.01);
    }

    @Test
    public void aDragPansTheMapAndASpreadZoomsIt() throws Exception {
        open();
        // The longitude before the drag.
        double west = focus().x;
        // each move 20 ms after the last, as a device reports them
        MapRendererTest.fingers(page.mapView, MotionEvent.ACTION_DOWN, 100, 300);
        for (int i = 1; i <= 10; i++) {
            Thread.sleep(20);
            // Ten moves of 10 px each drag the finger 100 px to the right. The map follows the
            // finger, so the focus moves west and x decreases.
            MapRendererTest.fingers(page.mapView, MotionEvent.ACTION_MOVE, 100 + 10 * i, 300);
        }
        MapRendererTest.fingers(page.mapView, MotionEvent.ACTION_UP, 200, 300);
        assertTrue(focus().x < west);
        float zoom = page.mapView.getZoom();
        MapRendererTest.fingers(page.mapView, MotionEvent.ACTION_DOWN, 150, 300);
        // Shifting pointer index 1 into the action bits marks this as the second finger going
        // down.
        MapRendererTest.fingers(page.mapView, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 300, 250, 300);
        for (int i = 1; i <= 10; i++) {
            Thread.sleep(20);
            // The gap between the fingers grows from 100 px (150 to 250) to 200 px (100 to 300).
            // That is a twofold spread, which should add about one zoom level, so the test only
            // asks for more than 0.5.
            MapRendererTest.fingers(page.mapView, MotionEvent.ACTION_MOVE, 150 - 5 * i, 300, 250 + 5 * i, 300);
        }
        // The second finger goes up first, then the first, as on a device.
        MapRendererTest.fingers(page.mapView, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300, 300, 300);
        MapRendererTest.fingers(page.mapView, MotionEvent.ACTION_UP, 100, 300);
        assertTrue(page.mapView.getZoom() > zoom + 0.5);
    }

    @Test
    public void mapControlsZoomFocusTheShrineAndOpenThePanels() throws Exception {
        open();
        zoom(R.id.btnZoomOut);
        // One zoom-out step from the opening zoom of 10.
        assertEquals(9, page.mapView.getZoom(), 0.01);
        // Moves the focus away from the shrine first, so the button's effect can be seen.
        page.mapView.setFocusPoint(page.mapView.getLayers().getProjection().project(59.5, 36.3));
        click(R.id.btnShrine);
        frames(30);
        // Within 1e-3 of the opening focus, which is also on the shrine.
        assertEquals(59.6149, focus().x, 1e-3);
        click(R.id.btnLayers);
        ListView layers = (ListView) page.findViewById(R.id.lvGeoLayers), settings = (ListView) page.findViewById(R.id.lvSettings);
        assertEquals(View.VISIBLE, layers.getVisibility());
        // These are the two layers that come with the app's data.
        assertEquals(2, layers.getAdapter().getCount());
        click(R.id.ibSettings);
        assertEquals(View.VISIBLE, settings.getVisibility());
        // help and about: the page's commands 5 and 4
        settings.performItemClick(null, 1, 1);
        assertEquals("mapHelp", pageId(next()));
        settings.performItemClick(null, 2, 2);
        assertEquals("mapAbout", pageId(next()));
        // a search fills the geo-objects panel; its button opens and closes it
        ((EditText) page.findViewById(R.id.etSearch)).setText("هتل");
        click(R.id.btnSearch);
        // This search returns one hit.
        assertEquals(1, ((ListView) page.findViewById(R.id.lvGeoObjects)).getAdapter().getCount());
        click(R.id.btnShowGeoObjects);
        assertTrue(((TransparentMapAdvancePortlet) page).geoObjectsPanel.isOpen);
        click(R.id.btnShowGeoObjects);
        assertFalse(((TransparentMapAdvancePortlet) page).geoObjectsPanel.isOpen);
    }

    @Test
    public void longPressMenuSavesThePressedPlaceAndSendsIt() throws Exception {
        open();
        View menu = page.findViewById(R.id.llayLongClickMenuBack);
        // the pressed place becomes the map's focus, saved for the qibla command
        MapPos pressed = page.mapView.getPosFromScreen(100, 150);
        pressed = page.mapView.getLayers().getProjection().unproject(pressed.x, pressed.y);
        // The event times and the real sleep both span 700 ms, longer than Android's default 500
        // ms long-press timeout.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 150, 0));
        Thread.sleep(700);
        page.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_UP, 100, 150, 0));
        frames(30);
        // The menu is shown by giving it a nonzero width; hiding it sets the width back to 0.
        assertTrue(menu.getLayoutParams().width != 0);
        assertEquals(pressed.x, focus().x, 1e-3);
        // byText returns the parent of the matching TextView, which is the clickable menu row.
        byText("قبله نما").performClick();
        Activity qibla = next();
        assertTrue(qibla instanceof QiblaFinder);
        // The latitude stored in LocationStore is the focus after the press.
        assertEquals(focus().y, Double.parseDouble(LocationStore.load(null, "latitude")), 1e-9);
        assertEquals(LocationStore.load(null, "latitude"), qibla.getIntent().getStringExtra("lat"));
        assertEquals(LocationStore.load(null, "longitude"), qibla.getIntent().getStringExtra("lng"));
        byText("اوقات شرعی").performClick();
        assertEquals("PrayTimesPage", next().getClass().getSimpleName());
        // send location: a data SMS of "longitude,latitude" to port 8998; no number, no message
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        for (String number : new String[] {"", "09121234567"}) {
            byText("ارسال موقعیت").performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) shadowOf(dialog).getView()).setText(number);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("09121234567", sms.getLastSentDataMessageParams().getDestinationAddress());
        assertEquals(8998, sms.getLastSentDataMessageParams().getDestinationPort());
        // Both values are doubles joined with a comma, so the text is in Java's default double
        // format.
        assertEquals(focus().x + "," + focus().y, new String(sms.getLastSentDataMessageParams().getData()));
        // a tap beside the menu hides it
        menu.performClick();
        assertEquals(0, menu.getLayoutParams().width);
    }

    /** A finger's tap on the map; the click thread waits out a double tap, then frames pick. */
    void tap(double x, double y) throws Exception {
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (float) x, (float) y, 0));
        // The finger goes up 50 ms after it went down, far short of a long press.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, (float) x, (float) y, 0));
        // Sleeping 600 ms lets the double-tap window pass before the click thread reports the tap.
        Thread.sleep(600);
        frames(2);
    }

    private View byText(String text) {
        // Searches only inside the long-press menu, so a matching text elsewhere on the page is
        // never picked.
        return find(page.findViewById(R.id.llayLongClickMenu), text);
    }

    /**
     * A depth-first search that returns the parent of the first TextView whose text matches
     * exactly, or null if there is none.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return (View) view.getParent();
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void markerLabelTapSelectsItsPoint() throws Exception {
        open();
        // If no label has id 7, shrine stays null and the test fails at transform.
        Marker shrine = null;
        for (Object element : places())
            if (((MarkerLabel) ((Marker) element).getLabel()).getId() == 7)
                shrine = (Marker) element;
        // near enough to tell the point from the map's own shrine marker beside it
        page.mapView.setZoom(17);
        frames(10);
        // a tap on the marker shows its label above it; a tap on the label selects the point
        Point3D anchor = shrine.transform(null);
        // Projects the marker's 3D anchor to screen pixels with the renderer's current camera.
        MapPos at = page.mapView.getComponents().renderer.getRenderer().toScreen(anchor.x, anchor.y, anchor.z);
        tap(at.x, at.y);
        // The label is drawn above the marker, so a point half its height above the anchor falls
        // on the label.
        tap(at.x, at.y - shrine.getLabel().render().height / 2);
        // Selecting the point stores its id both as an int variable and as the text of
        // lastMapPoint.
        assertEquals(7, page.holder.getVariable("selectedMapPoint").getInt());
        assertEquals("7", page.holder.getVariable("lastMapPoint").getValue());
    }

    /** A tap the listener leaves unconsumed centres the place tilted to 60; a second later the tilt goes back to 80. */
    @Test
    public void anUnconsumedTapTiltsTheMapAndRestoresTheTilt() throws Exception {
        open();
        MapPos at = page.mapView.getFocusPoint();
        // Calls the map listener directly, with no element, at the focus point.
        page.mapView.getOptions().getMapListener().onElementClick(null, at.x, at.y, false);
        frames(20);
        assertEquals(60, page.mapView.getTilt(), 1);
        // Moves the main looper's clock on by a second so the delayed tilt restore runs; the
        // following 40 frames play its animation.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        frames(40);
        assertEquals(80, page.mapView.getTilt(), 1);
    }

    @Test
    public void offlineAtAnOnlineZoomShowsTheAttentionDialog() throws Exception {
        open();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means the device is offline.
        shadowOf(network).setActiveNetworkInfo(null);
        // Zooming in to 11 reaches an online zoom, which needs the network.
        zoom(R.id.btnZoomIn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AttentionDialog && dialog.isShowing());
        assertEquals("عدم دسترسی به اینترنت!", ((TextView) dialog.findViewById(R.id.tvAttention)).getText().toString());
        // "offline": the choice is kept, and the warning does not come back at the next online zoom
        dialog.findViewById(R.id.btnDowhat).performClick();
        assertFalse(dialog.isShowing());
        // Choosing offline leaves the page enabled.
        assertTrue(page.enabled);
        zoom(R.id.btnZoomOut);
        zoom(R.id.btnZoomIn);
        // No newer dialog was shown, so the latest is still the one already dismissed.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
