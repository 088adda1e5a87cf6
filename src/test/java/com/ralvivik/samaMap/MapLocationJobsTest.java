/*
 * Runs the advanced map's GPS buttons and friend location against the page a MapAdvanceJobsTest
 * instance opens. Before each test, the stored location is cleared and then the page is opened, so
 * it starts with no known position. The fix helper feeds a location through Robolectric's location
 * manager shadow and idles the main looper so the page's listeners run. button reads the resource
 * id of the follow button's background, and friend searches layer 3 for the marker labelled with
 * id -1000.
 */
package com.ralvivik.samaMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ralvivik.mobile.portal.Runner;
import com.ralvivik.samaMap.map.MarkerLabel;
import com.renvinor.element.Marker;
import com.renvinor.geometry.MapPos;
import com.renvinor.layers.AbstractLayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import exir.pageManager.ExirMapAdvancePage;
import sama.framework.gps.GpsTracker;
import sama.framework.location.LocationStore;

/** The advanced map's GPS jobs and the friend's location, on the page MapAdvanceJobsTest opens. */
@RunWith(RobolectricTestRunner.class)
public class MapLocationJobsTest {
    /**
     * A helper instance; its open sets the page that click, frames and focus work on.
     */
    private final MapAdvanceJobsTest map = new MapAdvanceJobsTest();
    private ExirMapAdvancePage page;
    private Application app;

    @Before
    public void openWithoutFix() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The stored location is cleared before open, since the page reads it while it opens.
        LocationStore.getInstance().setLocation(null);
        page = map.open();
    }

    private ShadowLocationManager gps() {
        return shadowOf((LocationManager) app.getSystemService(LocationManager.class));
    }

    private void fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // The current time makes the simulated location a fresh one.
        location.setTime(System.currentTimeMillis());
        gps().simulateLocation(location);
        // The location updates are handed to listeners through the main looper, so idle() delivers
        // them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MapPos place(Marker marker) {
        return page.mapView.getLayers().getProjection().unproject(marker.getPosition().x, marker.getPosition().y);
    }

    private int button() {
        // The id of the resource the background was created from is compared with R.drawable
        // values to tell the button's states apart.
        return shadowOf(page.findViewById(R.id.btnMyPossition).getBackground()).getCreatedFromResId();
    }

    private Marker friend() {
        // Other markers may have labels of another type, hence the instanceof check; the result is
        // null when no friend has been shown.
        for (Object element : ((AbstractLayer) page.mapView.getLayers().getAllLayers().get(3)).getElementList())
            if (((Marker) element).getLabel() instanceof MarkerLabel && ((MarkerLabel) ((Marker) element).getLabel()).getId() == -1000)
                return (Marker) element;
        return null;
    }

    @Test
    public void myPlaceButtonCentresOnTheStoredFix() throws Exception {
        map.click(R.id.btnMyPlace);
        // Before any location arrives, the button only shows a toast.
        assertEquals("موقعیت شما پیدا نشد", ShadowToast.getTextOfLatestToast());
        // The marker is then placed at this longitude, and GpsTracker keeps the same latitude.
        fix(36.30, 59.60);
        Marker myPlace = ((TransparentMapAdvancePortlet) page).myPlaceMarker;
        assertTrue(myPlace.isVisible());
        assertEquals(59.60, place(myPlace).x, 1e-6);
        assertEquals(36.30, GpsTracker.getInstance().latitude, 0);
        map.click(R.id.btnMyPlace);
        map.frames(30);
        // A second press, now with a known position, centres the map on it.
        assertEquals(36.30, map.focus().y, 1e-4);
        assertEquals(59.60, map.focus().x, 1e-4);
        // one listener, however often the button is pressed
        assertEquals(1, gps().getLocationUpdateListeners().size());
    }

    @Test
    public void myPositionButtonFollowsTheFixAlsoAfterThePageComesBack() throws Exception {
        map.click(R.id.btnMyPossition);
        // The button shows connecting until the first location arrives and receiving after it.
        assertEquals(R.drawable.gps_connecting, button());
        fix(36.295, 59.605);
        assertEquals(R.drawable.gps_receiving, button());
        map.frames(30);
        assertEquals(59.605, map.focus().x, 1e-4);
        // covered and back: the fixes reach the map again
        Instrumentation instrumentation = new Instrumentation();
        // The page goes through stop, restart and start, which is the path back to the screen
        // after being covered; resume is not called.
        instrumentation.callActivityOnStop(page);
        instrumentation.callActivityOnRestart(page);
        instrumentation.callActivityOnStart(page);
        fix(36.305, 59.545);
        map.frames(30);
        // The focus following the new location shows the listener was registered again on restart
        // or start.
        assertEquals(59.545, map.focus().x, 1e-4);
    }

    @Test
    public void friendsDataSmsShowsTheFriend() throws Exception {
        // The body is longitude first, so 59.61 becomes x and 36.29 becomes y.
        Runner.dataSms(app, "09121234567", 8998, "59.61,36.29");
        map.frames(30);
        assertTrue(friend().isVisible());
        // The label's title text includes the surrounding quotation marks.
        assertEquals("\"موقعیت فرستاده شده از: 09121234567\"", Runner.label(friend().getLabel(), "title"));
        assertEquals(36.29, place(friend()).y, 1e-6);
        assertEquals(59.61, map.focus().x, 1e-4);
    }

    @Test
    public void gpsOffFollowToggleAndMalformedMessages() throws Exception {
        // GPS off: my place asks once to turn it on, then toasts; follow mode warns and stays off
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        map.click(R.id.btnMyPlace);
        // The first press sends the user to the location settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        map.click(R.id.btnMyPlace);
        // A second press does not open the settings again.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("موقعیت شما پیدا نشد", ShadowToast.getTextOfLatestToast());
        map.click(R.id.btnMyPossition);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("جی.پی.اس خاموش میباشد", ((TextView) dialog.findViewById(R.id.tvAttention)).getText().toString());
        // The follow mode stayed off after the warning.
        assertFalse(page.locationKnown);
        // GPS on: the button turns following on and off; 21 finger moves turn it off, later ones do nothing
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        map.click(R.id.btnMyPossition);
        fix(36.295, 59.605);
        // The second press turns following off, and the button shows disconnected.
        map.click(R.id.btnMyPossition);
        assertEquals(R.drawable.gps_disconnected, button());
        map.click(R.id.btnMyPossition);
        // A third press turns following back on.
        assertTrue(page.locationKnown);
        for (int i = 0; i < 42; i++) {
            page.mapView.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, 100, 100 + i, 0));
            // Following stays on for the first 20 moves (i from 0 to 19) and turns off at the 21st
            // (i = 20); later moves leave it off.
            assertEquals(i < 20, page.locationKnown);
        }
        assertEquals(R.drawable.gps_disconnected, button());
        // a body other than "longitude,latitude" throws in the page's handler and shows no friend
        for (String body : new String[] {"59.61", "59.61,north"}) {
            // One body has a single part and the other a non-number, so each breaks the page's
            // handler in a different way.
            Runner.dataSms(app, "09121234567", 8998, body);
            try {
                shadowOf(Looper.getMainLooper()).idle();
                // fail throws an AssertionError, which the catch does not take, so a body that is
                // accepted makes the test fail.
                fail(body);
            } catch (ArrayIndexOutOfBoundsException | NumberFormatException expected) {
            }
        }
        // Neither body showed a friend marker.
        assertNull(friend());
    }
}
