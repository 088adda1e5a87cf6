/*
 * Replays a step script against the whole app in Robolectric and prints what each screen shows.
 * `run` starts the launcher activity, then feeds each script line to `step` and lets the app run
 * through `settle`, which turns started intents into activities through `open` and retires
 * finishing ones in `finished`. The activity stack, the screen counter and the last toast and SMS
 * printed are shared by all these methods. `print` writes the top window's texts, any open dialog,
 * a new toast or data SMS, and a PNG. `top()` needs a non-empty stack, so `run` stops once the
 * last activity is gone.
 */
package com.ralvivik.mobile.portal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import com.renvinor.MapView;
import com.renvinor.callout.BalloonLabel;
import com.renvinor.element.Line;
import com.renvinor.element.Marker;
import com.renvinor.geometry.MapPos;
import com.renvinor.layers.AbstractLayer;
import com.renvinor.projection.Projection;

import gl.StandInGL;
import route.RouteServer;
import tiles.TileServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (./run): boots the launcher activity in Robolectric, follows the activities the app
 * starts and performs the steps of the file named by -Dsteps (one a line), printing each screen.
 * It is a runner of the host: it only delivers intents, clicks and keys. Kept out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Runner {

    /** The MOVE events of a finger's move (drag, pinch). */
    private static final int MOVES = 10;

    /**
     * Controllers in start order; the last one is the top activity. `open` adds to it and
     * `finished` removes from it.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private Application app;
    /**
     * The number of the next screen image, written as `%02d.png`: 00.png, 01.png and so on.
     */
    private int screen;
    /**
     * The toast printed last. `ShadowToast` keeps returning its latest toast, so this makes
     * `print` report each toast once.
     */
    private Toast shownToast;
    private final Map<GLSurfaceView, StandInGL> surfaces = new HashMap<>();
    /**
     * The last "WxH" drawn for each view. A different size sends the renderer `onSurfaceChanged`.
     */
    private final Map<GLSurfaceView, String> sizes = new HashMap<>();
    /**
     * The sent data message printed last, so that each one is printed once.
     */
    private Object shownSms;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the advanced map's online tiles (res/values map_tiles_url) from this machine
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("map_tiles_url", new TileServer("").url() + "hot/{zoom}/{x}/{y}.png").commit();
        // the advanced map's geo-data server (HttpTask's setting geo_data_server) on this machine
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("geo_data_server", new geodata.GeoDataServer("/geodata/geo-data.txt").url()).commit();
        // the advanced map's directions and reverse-geocoding servers (settings route_server, geocode_server) on this machine
        RouteServer routes = new RouteServer(app.getAssets(), "mashhad", 0);
        // Directions and reverse geocoding both point at the same local route server.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("route_server", routes.url()).putString("geocode_server", routes.url()).commit();
        // the device plays any media source as a minute long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first activity in the app's package that answers MAIN/LAUNCHER. `get(0)` throws if
        // there is none.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(app, launcher.activityInfo.name);
        open(launch);
        print("splash");
        // Three seconds let the first screen's timed work run, so "start" shows the screen that
        // comes after it.
        settle(3000);
        print("start");
        // `-Dsteps=-` reads the steps from standard input. With no property, or an empty one, the
        // run ends after the start screen.
        String file = System.getProperty("steps");
        if (file == null || file.isEmpty())
            return;
        BufferedReader in = new BufferedReader(file.equals("-") ? new InputStreamReader(System.in) : new FileReader(file));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            // A failing step is printed with "!!" and the run goes on; the screen is still printed
            // after it.
            try {
                step(line);
                settle(300);
            } catch (Throwable error) {
                System.out.println("!! " + line + ": " + error);
            }
            // The back key or `finish()` can empty the stack, and `top()` would throw on the next
            // `print`.
            if (stack.isEmpty()) {
                System.out.println("== " + line + "\nthe app has ended: no activity of it is left");
                return;
            }
            print(line);
        }
    }

    private Activity top() {
        return topController().get();
    }

    /**
     * Starts the activity over the top one, which is paused and, once covered, stopped (and
     * finished when its manifest entry says noHistory).
     */
    private void open(Intent intent) throws Exception {
        // The class comes from the manifest entry of the intent's component, so an undeclared
        // activity throws here.
        ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
        // The order follows a device: the covered activity pauses, the new one is created, started
        // and resumed by `setup()`, and only then is the covered one stopped.
        ActivityController<? extends Activity> covered = stack.isEmpty() ? null : topController();
        if (covered != null)
            covered.pause();
        stack.add(Robolectric.buildActivity(type, intent).setup());
        if (covered != null) {
            covered.stop();
            // A noHistory activity is only marked as finishing here. The next `finished()` call in
            // `settle` removes and destroys it.
            if ((app.getPackageManager().getActivityInfo(covered.get().getComponentName(), 0).flags & ActivityInfo.FLAG_NO_HISTORY) != 0)
                covered.get().finish();
        }
    }

    private ActivityController<? extends Activity> topController() {
        return stack.get(stack.size() - 1);
    }

    /**
     * A finished activity goes: the top one is paused, the one below it comes back (restarted,
     * started and resumed; re-created or told first if the configuration changed while it was
     * covered), then the finished one is stopped; a covered one was stopped already.
     */
    private void finished() {
        // The loop walks from the top down, so removing index i does not shift the indexes still
        // to be visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).get().isFinishing())
                continue;
            ActivityController<? extends Activity> gone = stack.remove(i);
            // After the removal, `i == stack.size()` means the removed activity was the top one,
            // which is the only one still resumed.
            if (i == stack.size()) {
                gone.pause();
                if (!stack.isEmpty()) {
                    // The activity below keeps the configuration it had when covered. After a
                    // "rotate" step its orientation differs from the app's, so it is re-created
                    // before it comes back.
                    if (topController().get().getResources().getConfiguration().orientation != app.getResources().getConfiguration().orientation)
                        topController().configurationChange();
                    topController().restart().resume();
                }
                gone.stop();
            }
            // Covered activities were stopped in `open`, so every removed controller only needs
            // destroying.
            gone.destroy();
        }
    }

    /** Lets the app's threads and the UI thread run; follows started and finished activities. */
    private void settle(long ms) throws Exception {
        // The deadline is wall-clock time. Each round idles the main looper, opens explicit
        // started intents at once (`continue` skips the sleep), and prints implicit ones as going
        // to another app.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
                continue;
            }
            if (next != null)
                System.out.println("intent to another app: " + next.getAction());
            finished();
            if (System.currentTimeMillis() >= end)
                return;
            // The real sleep lets the app's background threads run. `idleFor` then advances the
            // looper clock by the same 50 ms so delayed posts fire. `settle(300)` therefore takes
            // about six rounds.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    private void step(String line) throws Exception {
        // With a limit of 3, `words` holds the verb, the first word and the rest. `arg` is
        // everything after the first space. For "type name hello world", `words[1]` is "name",
        // `words[2]` is "hello world" and `arg` is "name hello world".
        String[] words = line.split("\\s+", 3);
        String verb = words[0];
        String arg = words.length > 1 ? line.substring(line.indexOf(' ') + 1).trim() : "";
        if (verb.equals("click"))
            tap(find(arg));
        else if (verb.equals("longclick"))
            find(arg).performLongClick();
        else if (verb.equals("type"))
            ((EditText) (words[1].equals("-") ? field(openDialog().getWindow().getDecorView()) : find(words[1]))).setText(words.length > 2 ? words[2] : "");
        else if (verb.equals("item")) {
            // "item list 2" selects row 2, then clicks it with a fresh row view from the adapter
            // and the list's item id for that row.
            AdapterView list = (AdapterView) find(words[1]);
            int position = Integer.parseInt(words[2]);
            list.setSelection(position);
            list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        } else if (verb.equals("menu")) {
            // The options menu is built afresh on each step. A title must match exactly, otherwise
            // the step throws.
            RoboMenu menu = new RoboMenu(top());
            top().onCreateOptionsMenu(menu);
            for (int i = 0; i < menu.size(); i++)
                if (String.valueOf(menu.getItem(i).getTitle()).equals(arg)) {
                    top().onOptionsItemSelected(menu.getItem(i));
                    return;
                }
            throw new IllegalArgumentException("no menu item " + arg);
        } else if (verb.equals("dialog"))
            dialogButton(arg);
        else if (verb.equals("back")) {
            // An open dialog takes the back key as a down and an up event; otherwise the activity
            // handles back itself.
            Dialog dialog = openDialog();
            if (dialog != null) {
                dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else
                top().onBackPressed();
        } else if (verb.equals("start")) {
            // A name without a dot is a class in the app's `pages` package. In "start Foo id=-3
            // q=x", id becomes an int extra of -3 and q a string extra "x". Words without "=" are
            // ignored.
            String name = words[1].contains(".") ? words[1] : app.getPackageName() + ".pages." + words[1];
            Intent intent = new Intent().setClassName(app, name);
            for (String pair : (words.length > 2 ? words[2] : "").split("\\s+"))
                if (pair.matches("[^=]+=-?\\d+"))
                    intent.putExtra(pair.substring(0, pair.indexOf('=')), Integer.parseInt(pair.substring(pair.indexOf('=') + 1)));
                else if (pair.contains("="))
                    intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            // Opened at once instead of through `settle`, so the step does not wait for the app to
            // start it.
            open(intent);
        } else if (verb.equals("widget"))
            widget();
        else if (verb.equals("gps") && words.length == 2)
            shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, words[1].equals("on"));
        else if (verb.equals("gps")) {
            // a fix a second after the last, as a device's
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            // "gps on" or "gps off" (any word but "on" disables) sets the provider. The three-word
            // form "gps lat lon" delivers a fix to the listeners.
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(Double.parseDouble(words[1]));
            location.setLongitude(Double.parseDouble(words[2]));
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(location);
        } else if (verb.equals("network"))
            shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(words[1].equals("on")
                    ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        else if (verb.equals("sms")) {
            // The limit of 4 keeps spaces in the message: "sms +123 5000 hello there".
            String[] sms = line.split("\\s+", 4);
            dataSms(app, sms[1], Integer.parseInt(sms[2]), sms[3]);
        } else if (verb.equals("rotate")) {
            // Flips the orientation relative to the current one. Only the top activity is told;
            // covered ones are re-created when they come back in `finished`.
            boolean portrait = app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            RuntimeEnvironment.setQualifiers(portrait ? "+land" : "+port");
            topController().configurationChange();
        } else if (verb.equals("wait"))
            settle(Long.parseLong(arg));
        else if (verb.equals("frames"))
            frames(Integer.parseInt(arg));
        else if (verb.equals("touch") || verb.equals("drag") || verb.equals("pinch"))
            fingers(verb, arg.split("\\s+"));
        else if (verb.equals("longpress")) {
            // The finger stays down for 800 ms of app time before it lifts, long enough for a
            // long-press to be detected in between.
            float x = Float.parseFloat(words[1]), y = Float.parseFloat(words[2]);
            finger(top(), MotionEvent.ACTION_DOWN, 0, x, y);
            settle(800);
            finger(top(), MotionEvent.ACTION_UP, 800, x, y);
        }
        else
            throw new IllegalArgumentException("unknown step");
    }

    /**
     * Draws frames of the page's GL views with the GL stand-in, as their GL thread would: the
     * surface once (and again at a new size, as after a turn), then a frame every 50 ms.
     */
    private void frames(int count) throws Exception {
        // GL views are collected depth-first from the top window, and a page without one fails the
        // step.
        List<GLSurfaceView> views = new ArrayList<>();
        glViews(top().getWindow().getDecorView(), views);
        if (views.isEmpty())
            throw new IllegalArgumentException("no GL view");
        for (int i = 1; i <= count; i++) {
            for (GLSurfaceView view : views) {
                String size = view.getWidth() + "x" + view.getHeight();
                if (!surfaces.containsKey(view)) {
                    surfaces.put(view, new StandInGL());
                    surfaces.get(view).surface(StandInGL.rendererOf(view), view.getWidth(), view.getHeight());
                } else if (!size.equals(sizes.get(view))) {
                    System.out.println("surface " + size);
                    StandInGL.rendererOf(view).onSurfaceChanged(surfaces.get(view).gl, view.getWidth(), view.getHeight());
                }
                sizes.put(view, size);
                System.out.println("frame " + i + ": " + surfaces.get(view).frame(StandInGL.rendererOf(view)));
            }
            // 50 ms of app time between rounds, so "frames 4" spans about 200 ms.
            settle(50);
        }
    }

    /**
     * Depth-first in child order, so the views are drawn in layout order.
     */
    private void glViews(View view, List<GLSurfaceView> found) {
        if (view instanceof GLSurfaceView)
            found.add((GLSurfaceView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                glViews(((ViewGroup) view).getChildAt(i), found);
    }

    /**
     * A data SMS from the sender to the port as Android broadcasts it (DATA_SMS_RECEIVED on
     * sms://localhost:port): one SMS-DELIVER PDU (3GPP TS 23.040) of 8-bit data whose user data
     * header holds the 16-bit application ports, handed to each manifest receiver whose filter
     * takes it (Robolectric's broadcasts match manifest filters by action alone).
     */
    public static void dataSms(Application app, String sender, int port, String text) throws Exception {
        // The PDU is written byte by byte in the order a device receives it.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The length byte counts digits, not bytes, and leaves out the "+".
        String digits = sender.replace("+", "");
        pdu.write(0); // no service centre address
        pdu.write(0x44); // SMS-DELIVER, no more messages, a user data header
        pdu.write(digits.length());
        pdu.write(sender.startsWith("+") ? 0x91 : 0x81);
        for (int i = 0; i < digits.length(); i += 2) // semi-octets, low digit first, F filling
            pdu.write((i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 15) << 4 | digits.charAt(i) - '0');
        pdu.write(0); // protocol
        pdu.write(4); // 8-bit data
        // The time stamp is UTC, with seven bytes. The seventh field (-1) writes the zone as 0.
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        for (int field : new int[] {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, -1}) {
            // `Calendar` months start at 0, hence the +1. `% 100` keeps two digits, and each byte
            // holds them swapped: minute 37 is written as 0x73.
            int value = field < 0 ? 0 : (now.get(field) + (field == Calendar.MONTH ? 1 : 0)) % 100;
            pdu.write(value % 10 << 4 | value / 10); // service centre time stamp, zone 0
        }
        // `getBytes()` uses the platform's default charset.
        byte[] data = text.getBytes();
        // The user data length counts the seven header bytes plus the data.
        pdu.write(7 + data.length);
        for (int value : new int[] {6, 5, 4, port >> 8, port & 255, 0, 0}) // header: ports, destination and origin
            pdu.write(value);
        pdu.write(data, 0, data.length);
        Intent intent = new Intent("android.intent.action.DATA_SMS_RECEIVED", Uri.parse("sms://localhost:" + port))
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp");
        // Each matching receiver is built by its public no-argument constructor and called
        // synchronously on this thread, without going through the looper.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0))
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
    }

    /** Delivers APPWIDGET_UPDATE to the app's widget provider as the home screen would. */
    private void widget() throws Exception {
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName());
        // The first receiver in the package for the update action. `get(0)` throws if the app has
        // none.
        ResolveInfo receiver = app.getPackageManager().queryBroadcastReceivers(update, 0).get(0);
        ComponentName name = new ComponentName(app, receiver.activityInfo.name);
        ActivityInfo info = app.getPackageManager().getReceiverInfo(name, PackageManager.GET_META_DATA);
        XmlResourceParser xml = info.loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        // The provider XML is skipped forward to its first start tag, whose `initialLayout` is
        // read; 0 if the attribute is missing.
        while (xml.getEventType() != XmlResourceParser.START_TAG)
            xml.next();
        int layout = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
        Class<? extends AppWidgetProvider> provider = Class.forName(info.name).asSubclass(AppWidgetProvider.class);
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(provider, layout);
        System.out.println("widget:");
        texts(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id), "  ");
    }

    private Dialog openDialog() {
        // Only the most recent dialog counts, and only while it is still showing. An older dialog
        // under it is not found.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void dialogButton(String text) {
        Dialog dialog = openDialog();
        if (dialog instanceof AlertDialog) {
            AlertDialog alert = (AlertDialog) dialog;
            // The alert's buttons are tried in the order positive, negative, neutral. A button
            // must be visible and its text must match exactly.
            for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL})
                if (alert.getButton(which) != null && alert.getButton(which).getVisibility() == View.VISIBLE
                        && String.valueOf(alert.getButton(which).getText()).equals(text)) {
                    alert.getButton(which).performClick();
                    return;
                }
            // Next come the items of a list alert, matched by `String.valueOf` of the adapter
            // item. The position is passed as the item id too.
            AdapterView list = alert.getListView();
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++)
                if (String.valueOf(list.getAdapter().getItem(i)).equals(text)) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                    return;
                }
        }
        // Any view with that exact text in the dialog's window is the last resort, and the only
        // one for dialogs that are not alerts.
        View view = dialog == null ? null : byText(dialog.getWindow().getDecorView(), text);
        if (view == null)
            throw new IllegalArgumentException("no dialog button " + text);
        view.performClick();
    }

    /**
     * A finger's tap: touch down and up on the middle of the view, which then clicks itself (or
     * the clickable view holding it, which takes the touch on a device).
     */
    private void tap(View view) {
        // The touch goes to the nearest clickable ancestor, because a plain label would not click
        // itself.
        while (!view.isClickable() && view.getParent() instanceof View)
            view = (View) view.getParent();
        // The coordinates are view-local: the middle of the view. Dispatching on the view directly
        // bypasses any parent's touch interception.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Fingers on the window at pixels: touch x y (down, up); drag x1 y1 x2 y2 (down, moves, up);
     * pinch ax ay bx by ax2 ay2 bx2 by2 (finger a down, finger b down, both move to their ends,
     * b up, a up), a pinch when the fingers close, a spread when they open. A finger moves as a
     * device reports it: MOVES events 20 ms apart, the app running between them.
     */
    private void fingers(String verb, String[] words) throws Exception {
        // "drag 0 0 100 0" sends moves at x = 10, 20 … 100 at times 20 … 200, then the up at 220.
        float[] p = new float[words.length];
        for (int i = 0; i < p.length; i++)
            p[i] = Float.parseFloat(words[i]);
        Activity activity = top();
        finger(activity, MotionEvent.ACTION_DOWN, 0, p[0], p[1]);
        if (verb.equals("touch")) {
            finger(activity, MotionEvent.ACTION_UP, 50, p[0], p[1]);
        } else if (verb.equals("drag")) {
            for (int i = 1; i <= MOVES; i++) {
                pause(20);
                finger(activity, MotionEvent.ACTION_MOVE, 20 * i, p[0] + (p[2] - p[0]) * i / MOVES, p[1] + (p[3] - p[1]) * i / MOVES);
            }
            finger(activity, MotionEvent.ACTION_UP, 20 * MOVES + 20, p[2], p[3]);
        } else {
            pause(20);
            // The second finger lands 20 ms after the first, as pointer index 1, shifted into the
            // action's index bits.
            fingers(activity, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20, p[0], p[1], p[2], p[3]);
            float[] at = new float[4];
            for (int i = 1; i <= MOVES; i++) {
                pause(20);
                for (int k = 0; k < 4; k++)
                    at[k] = p[k] + (p[k + 4] - p[k]) * i / MOVES;
                fingers(activity, MotionEvent.ACTION_MOVE, 20 + 20 * i, at[0], at[1], at[2], at[3]);
            }
            // The moves end at time 220. Finger b lifts at 240 and finger a at 260, both at their
            // end points.
            fingers(activity, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20 * MOVES + 40, p[4], p[5], p[6], p[7]);
            finger(activity, MotionEvent.ACTION_UP, 20 * MOVES + 60, p[4], p[5]);
        }
    }

    /** Lets the app run between a finger's events. */
    private void pause(long ms) throws InterruptedException {
        // Real time lets background threads run, and looper time moves by the same amount so
        // posted work fires.
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    private void finger(Activity activity, int action, long time, float x, float y) {
        // A single pointer at window pixels. Down time 0 is shared by the whole gesture.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
    }

    private void fingers(Activity activity, int action, long time, float ax, float ay, float bx, float by) {
        activity.dispatchTouchEvent(event(time, action, ax, ay, bx, by));
    }

    /** A touch event at the time, with a pointer (ids 0, 1...) at each x, y pair. */
    public static MotionEvent event(long time, int action, float... xy) {
        // There are `xy.length / 2` pointers, so an odd last value is ignored.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < ids.length; i++) {
            // a new PointerProperties has no id (-1)
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, time, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The first text field under the view. */
    private EditText field(View view) {
        // Depth-first, the first match in child order; null when there is none.
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = field(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** A view by id name, or by its text in quotes. */
    private View find(String key) {
        // The search starts in the open dialog, else in the top activity.
        View root = openDialog() != null ? openDialog().getWindow().getDecorView() : top().getWindow().getDecorView();
        // A quoted key has its quotes removed and is matched by exact text, first in the dialog
        // and then in the activity under it.
        if (key.startsWith("\"")) {
            View view = byText(root, key.replace("\"", ""));
            if (view == null)
                view = byText(top().getWindow().getDecorView(), key.replace("\"", ""));
            if (view == null)
                throw new IllegalArgumentException("no view with text " + key);
            return view;
        }
        // `getIdentifier` gives 0 for an unknown name, and then the step fails with "no view".
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        View view = id == 0 ? null : root.findViewById(id);
        if (view == null && id != 0)
            view = top().getWindow().getDecorView().findViewById(id);
        if (view == null)
            throw new IllegalArgumentException("no view " + key);
        return view;
    }

    /**
     * Exact text of any `TextView`, buttons included; depth-first, and the first match wins.
     */
    private View byText(View view, String text) {
        if (view instanceof TextView && String.valueOf(((TextView) view).getText()).equals(text))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * The output order is header, activity line, window texts, dialog, then any new toast and new
     * data SMS, then the screen image.
     */
    private void print(String step) {
        Activity activity = top();
        System.out.println("== " + step);
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        boolean full = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        System.out.println("activity: " + activity.getClass().getSimpleName() + "  title: " + activity.getTitle()
                + "  screen: " + screen.widthPixels + "x" + screen.heightPixels + (full ? " full screen" : ""));
        texts(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = openDialog();
        if (dialog != null) {
            System.out.println("dialog:");
            texts(dialog.getWindow().getDecorView(), "  ");
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != shownToast) {
            shownToast = toast;
            String text = ShadowToast.getTextOfLatestToast();
            // A toast shown with its own view has no text of its own, so the text is read from
            // that view when it is a `TextView`.
            if (text == null && toast.getView() instanceof TextView)
                text = String.valueOf(((TextView) toast.getView()).getText());
            System.out.println("toast: " + text);
        }
        ShadowSmsManager.DataMessageParams sms = shadowOf(SmsManager.getDefault()).getLastSentDataMessageParams();
        if (sms != null && sms != shownSms) {
            shownSms = sms;
            System.out.println("data sms to " + sms.getDestinationAddress() + " port " + sms.getDestinationPort() + ": " + new String(sms.getData()));
        }
        png(activity.getWindow().getDecorView());
    }

    private void texts(View view, String indent) {
        // Hidden views are skipped, and so are views that were laid out to 0×0. Views not yet laid
        // out are still printed.
        if (view == null || view.getVisibility() != View.VISIBLE || view.isLaidOut() && view.getWidth() == 0 && view.getHeight() == 0)
            return;
        // After its camera and markers, a map is still walked for any child views.
        if (view instanceof MapView)
            map((MapView) view, indent);
        // For image views with an id, the drawable resource the background came from. `>>> 24 ==
        // 0x7f` keeps only app resources, printed as "(id: drawable)".
        int background = view instanceof ImageView && view.getBackground() != null && view.getId() > 0 ? shadowOf(view.getBackground()).getCreatedFromResId() : 0;
        if (background >>> 24 == 0x7f)
            System.out.println(indent + "(" + app.getResources().getResourceEntryName(view.getId()) + ": " + app.getResources().getResourceEntryName(background) + ")");
        // An adapter view prints each row on one line: the row's texts with an empty indent, each
        // followed by two spaces. Its own children are not walked.
        if (view instanceof AdapterView && ((AdapterView) view).getAdapter() != null) {
            AdapterView list = (AdapterView) view;
            Adapter adapter = list.getAdapter();
            String name = view.getId() > 0 ? app.getResources().getResourceEntryName(view.getId()) : "list";
            System.out.println(indent + "[" + name + "]");
            for (int i = 0; i < adapter.getCount(); i++) {
                System.out.print(indent + "  " + i + ": ");
                texts(adapter.getView(i, null, list), "");
                System.out.println();
            }
            return;
        }
        if (view instanceof TextView) {
            String text = String.valueOf(((TextView) view).getText());
            if (!text.isEmpty())
                System.out.print(indent.isEmpty() ? text + "  " : indent + (view instanceof android.widget.Button ? "[" + text + "]" : text) + "\n");
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), indent);
    }

    /** What the GL stand-in does not draw: the map's camera, its layers and their markers (label, place). */
    private void map(MapView map, String indent) {
        // The focus point is unprojected to lon/lat and printed latitude first (`y`, then `x`).
        Projection projection = map.getLayers().getProjection();
        MapPos focus = projection.unproject(map.getFocusPoint().x, map.getFocusPoint().y);
        System.out.printf(Locale.US, "%smap: zoom %.1f, focus %.4f,%.4f%n", indent, map.getZoom(), focus.y, focus.x);
        for (Object layer : map.getLayers().getAllLayers()) {
            System.out.println(indent + "  layer " + layer.getClass().getSimpleName() + (layer == map.getLayers().getBaseLayer() ? " (base)" : ""));
            // Only visible markers and lines are printed, markers with their place and lines with
            // their title and subtitle.
            if (layer instanceof AbstractLayer)
                for (Object element : ((AbstractLayer) layer).getElementList())
                    if (element instanceof Marker && ((Marker) element).isVisible()) {
                        MapPos place = projection.unproject(((Marker) element).getPosition().x, ((Marker) element).getPosition().y);
                        System.out.printf(Locale.US, "%s    marker %s at %.4f,%.4f%n", indent, label(((Marker) element).getLabel(), "title"), place.y, place.x);
                    } else if (element instanceof Line && ((Line) element).isVisible())
                        System.out.println(indent + "    line " + label(((Line) element).getLabel(), "title") + " " + label(((Line) element).getLabel(), "subtitle"));
        }
    }

    /** A balloon label's title or subtitle, quoted. */
    public static String label(Object label, String field) {
        // The field is read by reflection. Any other label, null included, prints as "-".
        return label instanceof BalloonLabel ? "\"" + org.robolectric.util.ReflectionHelpers.getField(label, field) + "\"" : "-";
    }

    private void png(View root) {
        try {
            // A window that was never laid out has no image and uses no number.
            if (root.getWidth() == 0)
                return;
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            // The number is used as soon as the file is opened, even if compressing later fails.
            FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d.png", screen++)));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Throwable error) {
            System.out.println("(no screen image: " + error + ")");
        }
    }
}
