/*
 * Opens each portal page the way FirstPage does and checks what it shows: pray times, qibla,
 * sound, video and panorama, along with the home screen widget. openModule matches a module by the
 * activity StartTest.activityOf gives for it, taps its row and returns the started intent unbuilt,
 * so a test can change extras before page builds the activity. page also checks that the intent
 * targets the expected class. Every test runs with the default time zone set to Asia/Tehran and
 * restored afterwards, so computed clock times do not depend on the host. Pages that work over
 * time are moved on by idling the main looper for set durations.
 */
package com.ralvivik.mobile.portal.pages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ZoomControls;

import org.robolectric.RuntimeEnvironment;

import com.panoramagl.PLCubicPanorama;
import com.panoramagl.PLSphericalPanorama;
import com.panoramagl.enumerations.PLCubeFaceOrientation;
import com.ralvivik.mobile.portal.R;
import com.ralvivik.mobile.portal.engine.PortalEngine;
import com.ralvivik.mobile.portal.widget.MainWidgetProvider;

import java.time.Duration;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import exir.pageManager.ExirMenuPage;
import exir.storage.LocationStore;
import sama.framework.app.TreeItem;
import sama.framework.assets.AssetUtils;
import sama.framework.date.CalendarDate;
import sama.framework.date.DateUtils;
import utils.registry.HolderRegistry;

/** The portal pages as FirstPage opens them (modules 1..6 of portal.xml), and the home widget. */
@RunWith(RobolectricTestRunner.class)
public class PortalPagesTest {

    /**
     * The default zone from before the test, which restoreTime puts back so later tests see the
     * host's zone.
     */
    private TimeZone zone;

    @Before
    public void tehranTime() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"));
    }

    @After
    public void restoreTime() {
        TimeZone.setDefault(zone);
    }

    /** SplashPage -> FirstPage -> tap the module that opens that page; the intent the tap started. */
    private static Intent openModule(String activity) throws Exception {
        FirstPage first = StartTest.firstPage();
        int position = 0;
        // Matches on the activity a module starts, not its page attribute; an unknown name runs
        // past the tree and elementAt throws.
        while (!activity.equals(StartTest.activityOf((TreeItem) PortalEngine.getInstance().modules.children.elementAt(position))))
            position++;
        ((ListView) first.findViewById(R.id.module_list)).performItemClick(null, position, 0);
        // The intent is returned without building its activity, so callers may change extras
        // first.
        return shadowOf(first).getNextStartedActivity();
    }

    private static <T extends Activity> T page(Class<T> type, Intent intent) {
        // Fails early if the tap started a different page than the test expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String[] times(Activity page) {
        // Keeps the first seven lines and, from each, the text after its last space: the date in
        // slot 0, then six clock times. Fewer than seven lines throw.
        String[] lines = ((TextView) page.findViewById(R.id.txt_oghate_sharee_content)).getText().toString().split("\n");
        String[] times = new String[7];
        for (int i = 0; i < 7; i++)
            times[i] = lines[i].substring(lines[i].lastIndexOf(' ') + 1);
        return times;
    }

    private static int minutes(String time) {
        // Reads HH:MM as minutes since midnight, so 05:12 gives 5*60+12 = 312. It expects
        // two-digit hours and the separator at index 2.
        return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3));
    }

    private static String[] timesOn(CalendarDate date) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrayTimesPage.class);
        // The intent carries only the int key the registry returned for the date, not the date
        // itself.
        intent.putExtra("date", HolderRegistry.getInstance().register(date));
        return times(page(PrayTimesPage.class, intent));
    }

    @Test
    public void prayTimesShowTodayInOrder() throws Exception {
        String[] t = times(page(PrayTimesPage.class, openModule("PrayTimesPage")));
        assertEquals(DateUtils.today().toString(), t[0]);
        // Times 1 to 5 must rise strictly; time 6 may wrap past 00:00, so it is checked on its
        // own.
        for (int i = 1; i < 5; i++)
            assertTrue(t[i] + " before " + t[i + 1], minutes(t[i]) < minutes(t[i + 1]));
        // midnight falls between maghrib and the next fajr
        assertTrue(minutes(t[6]) > minutes(t[5]) || minutes(t[6]) < minutes(t[1]));
    }

    @Test
    public void prayTimesFollowDateAndStoredLocation() throws Exception {
        // Called only to set the app up; its intent is not used.
        openModule("PrayTimesPage");
        String[] summer = timesOn(new CalendarDate(2025, 6, 21));
        String[] winter = timesOn(new CalendarDate(2025, 12, 21));
        assertEquals("2025/06/21", summer[0]);
        // Mashhad: long summer day, short winter day, noon about half past eleven
        assertTrue(minutes(summer[4]) - minutes(summer[2]) > 14 * 60);
        assertTrue(minutes(winter[4]) - minutes(winter[2]) < 10 * 60);
        // Time 1 must come more than an hour earlier in June than in December.
        assertTrue(minutes(summer[1]) < minutes(winter[1]) - 60);
        // A delta of 15 lets noon fall anywhere from 11:15 to 11:45 in either season.
        assertEquals(11 * 60 + 30, minutes(summer[3]), 15);
        assertEquals(11 * 60 + 30, minutes(winter[3]), 15);

        // a stored location (Tehran, about 8 degrees west) moves noon about half an hour later
        LocationStore.save(null, "latitude", "35.6892");
        LocationStore.save(null, "longitude", "51.389");
        String[] tehran = timesOn(new CalendarDate(2025, 6, 21));
        // About 8 degrees of longitude at 4 minutes a degree gives 32 minutes; 33 within 2 allows
        // for the exact difference.
        assertEquals(33, minutes(tehran[3]) - minutes(summer[3]), 2);
    }

    @Test
    public void qiblaFromModuleAndSelectLocation() throws Exception {
        QiblaFinder page = page(QiblaFinder.class, openModule("QiblaFinder"));
        // Mashhad: the qibla bears about 235 degrees, 55 past south
        assertEquals(55, QiblaView.qiblaOffset);
        assertEquals("مشهد", ((TextView) page.findViewById(R.id.qibla_tv)).getText().toString());
        QiblaView view = (QiblaView) page.findViewById(R.id.qibla_view);
        // The first child carries an animation once setup has run.
        assertNotNull(view.getChildAt(0).getAnimation());
        Button select = (Button) page.findViewById(R.id.ibtn_select_location);
        assertEquals(View.VISIBLE, select.getVisibility());
        // the signal opens the places of portal.xml; the second is Tehran, 39 past south
        select.performClick();
        // The click finishes the qibla page and starts a menu page of places. Tapping its row 1
        // then starts a new QiblaFinder for that place.
        assertTrue(page.isFinishing());
        ExirMenuPage places = page(ExirMenuPage.class, shadowOf(page).getNextStartedActivity());
        ExirJobsTest.tap(places, 1);
        page(QiblaFinder.class, shadowOf(places).getNextStartedActivity());
        assertEquals(39, QiblaView.qiblaOffset);
    }

    @Test
    public void qiblaAtKaabaLongitudeAndNullSignal() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QiblaFinder.class);
        // Coordinates come straight from the extras. The signal is the literal string null, which
        // gives an offset of 180 and hides the select button.
        intent.putExtra("lat", "0").putExtra("lng", "39.823333").putExtra("qsignal", "null");
        QiblaFinder page = page(QiblaFinder.class, intent);
        assertEquals(180, QiblaView.qiblaOffset);
        assertEquals(View.GONE, page.findViewById(R.id.ibtn_select_location).getVisibility());
    }

    @Test
    public void soundPlaysPausesAndSeeks() throws Exception {
        Intent intent = openModule("SoundPlayer");
        Application app = RuntimeEnvironment.getApplication();
        // Registers 5000 ms of fake media for the module's path so the shadow player can prepare
        // it. The create listener then captures the player the page makes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(intent.getStringExtra("path"))),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        final MediaPlayer[] created = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);
        ActivityController<SoundPlayer> controller = Robolectric.buildActivity(SoundPlayer.class, intent).setup();
        SoundPlayer page = controller.get();
        Button button = (Button) page.findViewById(R.id.ButtonPlayStop);
        SeekBar bar = (SeekBar) page.findViewById(R.id.SeekBar01);
        // The bar's max is the media duration in milliseconds.
        assertEquals(5000, bar.getMax());

        button.performClick();
        assertEquals(page.getString(R.string.pause_str), button.getText().toString());
        assertTrue(created[0].isPlaying());
        // Two seconds of looper time advance both playback and the page's progress updates, within
        // 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(2000, bar.getProgress(), 100);

        bar.setProgress(4000);
        long now = SystemClock.uptimeMillis();
        // setProgress alone does not seek the player; the touch down on the bar is what moves the
        // player to 4000.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4000, created[0].getCurrentPosition(), 100);

        button.performClick();
        assertEquals(page.getString(R.string.play_str), button.getText().toString());
        assertFalse(created[0].isPlaying());
        // leaving the page releases the player
        page.onBackPressed();
        // After back, the full teardown must release the player, leaving it in END.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(created[0]).getState());
    }

    @Test
    public void soundWithAPathThatCannotPlayOpensWithTheButtonOff() throws Exception {
        Intent intent = openModule("SoundPlayer");
        // No media info is registered for this resource, so the page cannot prepare it and leaves
        // the button disabled.
        intent.putExtra("path", "android.resource://com.ralvivik.mobile.portal/raw/missing");
        assertFalse(page(SoundPlayer.class, intent).findViewById(R.id.ButtonPlayStop).isEnabled());
    }

    @Test
    public void videoPagesPlayPathAndUrl() throws Exception {
        Intent intent = openModule("VideoPage");
        VideoPage video = page(VideoPage.class, intent);
        ShadowVideoView shadow = shadowOf((VideoView) video.findViewById(R.id.video_view));
        assertEquals(intent.getStringExtra("path"), shadow.getVideoPath());
        // The video view gets the path extra and is started in setup.
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

        intent = openModule("VideoOnlineView");
        VideoOnlineView online = page(VideoOnlineView.class, intent);
        // The online view plays the url extra rather than a path.
        assertEquals(intent.getStringExtra("url"),
                shadowOf((VideoView) online.findViewById(R.id.surface_view)).getVideoPath());
    }

    @Test
    public void emptyUrlShowsToast() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoOnlineView.class);
        // An empty url shows a toast instead of starting playback.
        intent.putExtra("url", "");
        page(VideoOnlineView.class, intent);
        assertEquals("Path is empty", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void panoramaCubeSphereZoomAndLoading() throws Exception {
        Intent intent = openModule("PanoramaActivity");
        PanoramaActivity page = page(PanoramaActivity.class, intent);
        // One idle lets work posted during setup run before the cube is read.
        shadowOf(Looper.getMainLooper()).idle();
        PLCubicPanorama cube = (PLCubicPanorama) page.getPanorama();
        // assertSame holds only if loadBitmap returns the same bitmap object for the same name on
        // each call.
        assertSame(AssetUtils.loadBitmap(intent.getStringExtra("leftImage"), page.getAssets()),
                cube.getImage(PLCubeFaceOrientation.PLCubeFaceOrientationLeft).getBitmap());
        assertSame(AssetUtils.loadBitmap(intent.getStringExtra("downImage"), page.getAssets()),
                cube.getImage(PLCubeFaceOrientation.PLCubeFaceOrientationDown).getBitmap());
        ZoomControls zoom = (ZoomControls) page.findViewById(R.id.zoom_controls);
        Spinner spinner = (Spinner) page.findViewById(R.id.spinner_panorama_type);
        // Zoom and type choice stay off until two seconds of looper time have passed.
        assertEquals(View.INVISIBLE, zoom.getVisibility());
        assertFalse(spinner.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, zoom.getVisibility());
        assertTrue(spinner.isEnabled());

        // Finds the platform's zoomIn button inside ZoomControls by its android id; one press sets
        // the camera zoom to 1.25.
        zoom.findViewById(Resources.getSystem().getIdentifier("zoomIn", "id", "android")).performClick();
        assertEquals(1.25f, page.getCamera().zoom, 0.001f);

        // Spinner index 2 switches to a spherical panorama, whose preview is the sphericalImage
        // bitmap.
        spinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(AssetUtils.loadBitmap(intent.getStringExtra("sphericalImage"), page.getAssets()),
                ((PLSphericalPanorama) page.getPanorama()).getPreview());
    }

    @Test
    public void widgetShowsTextAndImageAndOpensSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        ShadowAppWidgetManager shadow = shadowOf(manager);
        // createWidget makes a new widget id with the widget_main layout and runs the provider's
        // update for it.
        int id = shadow.createWidget(MainWidgetProvider.class, R.layout.widget_main);
        View view = shadow.getViewFor(id);
        TextView label = (TextView) view.findViewById(R.id.widget1label);
        assertTrue(label.getText().toString().startsWith(DateUtils.today() + "\n"));
        // The label starts with today's date and holds four lines in all.
        assertEquals(4, label.getText().toString().split("\n").length);
        ImageView image = (ImageView) view.findViewById(R.id.widgetImage);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());

        // assets without the widget image (the system's): the image is hidden, and shown again by the next update
        ContextWrapper noImage = new ContextWrapper(app) {
            public AssetManager getAssets() {
                // Frame 1 of a new stack trace is the caller of getAssets. Only calls made
                // directly from MainWidgetProvider get the system's assets; every other caller
                // gets the app's.
                boolean widget = new Throwable().getStackTrace()[1].getClassName().equals(MainWidgetProvider.class.getName());
                return widget ? Resources.getSystem().getAssets() : super.getAssets();
            }
        };
        MainWidgetProvider provider = (MainWidgetProvider) shadow.getAppWidgetProviderFor(id);
        // Clears the asset cache so the next update must load the image again through noImage.
        AssetUtils.cleanup();
        provider.onUpdate(noImage, manager, new int[] { id });
        assertEquals(View.GONE, shadow.getViewFor(id).findViewById(R.id.widgetImage).getVisibility());
        provider.onUpdate(app, manager, new int[] { id });
        assertEquals(View.VISIBLE, shadow.getViewFor(id).findViewById(R.id.widgetImage).getVisibility());

        PendingIntent tap = PendingIntent.getActivity(app, 0, new Intent(app, SplashPage.class)
                .setAction(MainWidgetProvider.CLOCK_WIDGET_UPDATE_ACTION), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        assertTrue(shadowOf(tap).isImmutable());
        // Clicking the label fires that pending intent, which starts SplashPage.
        shadow.getViewFor(id).findViewById(R.id.widget1label).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashPage.class.getName(), started.getComponent().getClassName());
    }
}
