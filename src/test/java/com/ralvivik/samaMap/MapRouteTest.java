/*
 * Tests routing on the advanced map page through MapAdvanceJobsTest, which opens the page and
 * drives its clicks, taps, zooms and frames. Before the page opens, each test points the route and
 * geocode server settings at a URL: a closed loopback port, a RouteServer, or an in-process
 * HttpServer. The test then waits for the offline graph and picks points with the route button and
 * map taps. It checks the markers, the route points, the lines in the pick layer and the texts in
 * the route panel. The page is kept in a field so the helpers can read its state. The default
 * locale is saved when the test instance is built and restored after each test.
 */
package com.ralvivik.samaMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.graphhopper.GHResponse;
import com.graphhopper.util.PointList;
import com.ralvivik.samaMap.listener.PickClickListener;
import com.renvinor.callout.BalloonLabel;
import com.renvinor.element.Line;
import com.renvinor.element.Marker;
import com.renvinor.geometry.MapPos;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import route.RouteServer;

/** Routing on the advanced map (module 12): choosing points, offline and online routes, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class MapRouteTest {
    /**
     * Opens the page, clicks its buttons, taps pixels and runs frames. JUnit builds a new test
     * instance for each test, so each test gets its own helper.
     */
    private final MapAdvanceJobsTest map = new MapAdvanceJobsTest();
    /**
     * Captured before any test changes the default, so restoreLocale has the value to put back.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * Set by open. Every other helper reads it, so open must run before them.
     */
    private TransparentMapAdvancePortlet page;

    @After
    public void restoreLocale() {
        // Locale.setDefault is process-wide. Without this, the fa-IR locale from the online test
        // would change the String.format output that later tests compare.
        Locale.setDefault(locale);
    }

    /** The page, its frames drawn, once its graph has loaded; the route servers' settings point at url. */
    private void open(String url) throws Exception {
        // commit writes synchronously, so both server settings are stored before the page is
        // opened.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("route_server", url).putString("geocode_server", url).commit();
        page = map.open();
        // Polls graphLoaded up to 200 times, 50 ms apart, which is about 10 seconds. If the graph
        // never loads, the loop simply ends and the tests' own checks decide.
        for (int i = 0; i < 200 && !page.graphLoaded; i++)
            Thread.sleep(50);
        // Thirty frames draw the page before any test taps on it.
        map.frames(30);
    }

    /** The address of a port of this machine where no server listens. */
    private static String deadServer() throws Exception {
        // Port 0 asks the system for a free loopback port. Closing the socket at once leaves that
        // port with no listener, so requests to it are refused.
        ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        socket.close();
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    /** The route button, taps on the map at the pixels, the route button again; then the answer. */
    private void route(int... pixels) throws Exception {
        // The first click enters route mode and the taps add the points. The second click ends the
        // choice and asks for a route.
        map.click(R.id.btnRoute);
        // pixels holds x,y pairs: route(100, 235, 230, 200) taps (100,235) and then (230,200).
        for (int i = 0; i < pixels.length; i += 2)
            map.tap(pixels[i], pixels[i + 1]);
        map.click(R.id.btnRoute);
        // Runs single frames, up to 100, until the route panel is visible or the route markers
        // have been cleared. A failed online request clears them, so either outcome ends the wait.
        for (int i = 0; i < 100 && page.findViewById(R.id.llayRoute).getVisibility() != View.VISIBLE && page.routeMarkers.size() > 0; i++)
            map.frames(1);
    }

    private String text(int id) {
        // The cast requires id to name a TextView on the page.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Collects the label of every route line in the pick layer, so its size is the number of drawn
     * lines. Each element there must be a Line whose label is a BalloonLabel.
     */
    private ArrayList<BalloonLabel> lines() {
        ArrayList<BalloonLabel> labels = new ArrayList<BalloonLabel>();
        for (Object element : page.pickLayer.getElementList())
            labels.add((BalloonLabel) ((Line) element).getLabel());
        return labels;
    }

    /**
     * Route mode by the button: the button icon changes and the points toast appears. Three taps
     * then make a start marker and two waypoints.
     */
    @Test
    public void routeButtonAndTapsChooseTheStartWaypointsAndRoutePoints() throws Exception {
        open(deadServer());
        map.click(R.id.btnRoute);
        assertEquals(MapMode.ROUTE, TransparentMapAdvancePortlet.portletState);
        assertEquals(R.drawable.map_route_points, shadowOf(((ImageButton) page.findViewById(R.id.btnRoute)).getDrawable()).getCreatedFromResId());
        assertEquals(page.getString(R.string.message_points), ShadowToast.getTextOfLatestToast());
        // The first tap becomes the start and the next two become waypoints 1 and 2.
        int[][] taps = {{100, 235}, {160, 300}, {230, 200}};
        for (int[] tap : taps)
            map.tap(tap[0], tap[1]);
        // the start marker, then waypoints numbered from 1, at the tapped places; route points are (lat, lon)
        assertSame(page.startMarker, page.routeMarkers.get(0));
        // The title is read by reflection. Numbering starts at 1 on the first marker after the
        // start marker.
        assertEquals("1", ReflectionHelpers.getField(((Marker) page.routeMarkers.get(1)).getLabel(), "title"));
        assertEquals("2", ReflectionHelpers.getField(((Marker) page.routeMarkers.get(2)).getLabel(), "title"));
        for (int i = 0; i < taps.length; i++) {
            // getPosFromScreen turns the tapped pixel into a projected map position. Each marker
            // must sit within one projected unit of that position.
            MapPos tapped = page.mapView.getPosFromScreen(taps[i][0], taps[i][1]);
            assertEquals(tapped.x, ((Marker) page.routeMarkers.get(i)).getPosition().x, 1);
            // unproject gives longitude in x and latitude in y. routePoints store them swapped, as
            // (lat, lon), so the two checks cross-compare the values to 1e-4 degrees.
            MapPos wgs = page.mapView.getLayers().getProjection().unproject(tapped.x, tapped.y);
            assertEquals(wgs.y, ((MapPos) page.routePoints.get(i)).x, 1e-4);
            assertEquals(wgs.x, ((MapPos) page.routePoints.get(i)).y, 1e-4);
        }
        // After the taps the selector stays in POINTS, waiting for the second button click.
        assertEquals(MeasureState.POINTS, page.routeSelector.getState());
    }

    /** The graph is loaded and the page is zoomed out: GraphHopper routes on the shipped graph. */
    @Test
    public void offlineRouteDrawsTheLineAndShowsTheDistance() throws Exception {
        // The dead server and the page's opening zoom take the offline path.
        open(deadServer());
        assertTrue(page.graphLoaded);
        route(100, 235, 230, 200);
        assertEquals(1, lines().size());
        assertEquals("مسیر", ReflectionHelpers.getField(lines().get(0), "title"));
        // routePoints keep latitude in x and longitude in y, which is the order GHRequest takes:
        // fromLat, fromLon, toLat, toLon.
        double[] from = {((MapPos) page.routePoints.get(0)).x, ((MapPos) page.routePoints.get(0)).y};
        double[] to = {((MapPos) page.routePoints.get(1)).x, ((MapPos) page.routePoints.get(1)).y};
        // Routes the same two points directly on the page's own GraphHopper, so the expected
        // distance comes from the same graph.
        GHResponse route = page.graphHopper.route(new com.graphhopper.GHRequest(from[0], from[1], to[0], to[1]));
        // The from line prints longitude first, so from[1] comes before from[0], each to two
        // decimals.
        assertEquals(String.format("مبدا : %.02f,%.02f", from[1], from[0]), text(R.id.tvRouteFrom));
        assertEquals(String.format("مقصد : %.02f,%.02f", to[1], to[0]), text(R.id.tvRouteTo));
        // The int cast drops the fraction of a metre before dividing by 1000. For example, 12345.6
        // m becomes 12345, then 12.345, which prints as 12.3.
        assertEquals(String.format("طول مسیر %.1f کیلومتر است.", (int) route.getDistance() / 1000f), text(R.id.tvRouteDesc));
    }

    /** Online (zoomed in, with a network): the directions and reverse lookups of the local server, in a Persian locale. */
    @Test
    public void onlineRouteTakesTheLineNamesAndDistanceFromTheServers() throws Exception {
        // Set before the page opens, so everything the page formats from here on uses this locale.
        // restoreLocale undoes it after the test.
        Locale.setDefault(new Locale("fa", "IR"));
        // The server reads its answers from the app's assets under "mashhad". Its url() goes into
        // both server settings.
        RouteServer server = new RouteServer(RuntimeEnvironment.getApplication().getAssets(), "mashhad", 0);
        open(server.url());
        // Zooming in, with a network present, is what sends routing to the servers.
        map.zoom(R.id.btnZoomIn);
        route(100, 235, 230, 200);
        // Stopped only after route has waited for the answer. The checks read what the page kept.
        server.stop();
        assertEquals(1, lines().size());
        // Each route marker title is its number from 1, a colon, and the reverse lookup's text for
        // that point.
        assertEquals("1:حرم, خیابان امام رضا", ReflectionHelpers.getField(((Marker) page.routeMarkers.get(0)).getLabel(), "title"));
        assertEquals("2:طبرسی, خیابان طبرسی", ReflectionHelpers.getField(((Marker) page.routeMarkers.get(1)).getLabel(), "title"));
        assertEquals("مبدا : حرم, خیابان امام رضا", text(R.id.tvRouteFrom));
        assertEquals("مقصد : طبرسی, خیابان طبرسی", text(R.id.tvRouteTo));
        assertTrue(text(R.id.tvRouteDesc).startsWith("طول مسیر "));
    }

    /**
     * MeasureTool sends map clicks to the target by mode and state. In TWO_POINT it sets the start
     * and then the end and asks for a route. In MULTI_POINT it sets the start and then adds
     * waypoints.
     */
    @Test
    public void measureToolPicksStartEndAndWaypointsByItsState() throws Exception {
        open(deadServer());
        final ArrayList<String> calls = new ArrayList<String>();
        // Records each callback so the order of calls can be compared. Route points print to three
        // decimals with Locale.US, so the default locale cannot change the separator.
        PickClickListener target = new PickClickListener() {
            public void setStartPoint(MapPos pos) { calls.add("start"); }
            public void addWaypoint(MapPos pos) { calls.add("waypoint"); }
            public void setEndPoint(MapPos pos) { calls.add("end"); }
            public void addRoutePoint(MapPos pos) { calls.add(String.format(Locale.US, "%.3f,%.3f", pos.x, pos.y)); }
            public void recalculateRoute() { calls.add("route"); }
        };
        MeasureTool tool = new MeasureTool(page);
        // project takes longitude, latitude. The recorded route point reads latitude,longitude, so
        // (59.6149, 36.288) shows as "36.288,59.615".
        MapPos shrine = page.mapView.getLayers().getProjection().project(59.6149, 36.288);
        // A freshly built tool ignores the click, so nothing is recorded.
        tool.onMapClick(target, shrine.x, shrine.y);
        assertTrue(calls.isEmpty());
        tool.mode = MeasureMode.TWO_POINT;
        tool.setState(MeasureState.READY);
        // In TWO_POINT, the first click sets the start and the second sets the end and asks for a
        // route. The third click records nothing once the state is DONE.
        for (int i = 0; i < 3; i++)
            tool.onMapClick(target, shrine.x, shrine.y);
        assertEquals(Arrays.asList("start", "36.288,59.615", "end", "36.288,59.615", "route"), calls);
        assertEquals(MeasureState.DONE, tool.getState());
        calls.clear();
        tool.mode = MeasureMode.MULTI_POINT;
        tool.setState(MeasureState.READY);
        // In MULTI_POINT, each click after the start adds a waypoint, and no route is requested.
        for (int i = 0; i < 3; i++)
            tool.onMapClick(target, shrine.x, shrine.y);
        assertEquals(Arrays.asList("start", "36.288,59.615", "waypoint", "36.288,59.615", "waypoint", "36.288,59.615"), calls);
        // the route button: one point only ends the choice without a route; READY goes back to OFF
        map.click(R.id.btnRoute);
        page.routeMarkers.add(page.startMarker);
        page.routeSelector.setState(MeasureState.POINTS);
        map.click(R.id.btnRoute);
        assertEquals(MeasureState.OFF, page.routeSelector.getState());
        assertEquals(MapMode.NORMAL, TransparentMapAdvancePortlet.portletState);
        // Two more clicks enter route mode and leave it again with no tap in between.
        map.click(R.id.btnRoute);
        map.click(R.id.btnRoute);
        assertEquals(MeasureState.OFF, page.routeSelector.getState());
    }

    /**
     * Offline when zoomed out, or zoomed in without a network; online otherwise, where a server that
     * does not answer gives the error toast and resets the route.
     */
    @Test
    public void routesGoOfflineUnlessZoomedInWithANetwork() throws Exception {
        // The first route goes offline, at the opening zoom with the dead server.
        open(deadServer());
        route(100, 235, 230, 200);
        assertEquals(1, lines().size());
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo connected = network.getActiveNetworkInfo();
        // With no active network, zoom 11 still routes offline. The recalculated route adds a
        // second line.
        shadowOf(network).setActiveNetworkInfo(null);
        page.mapView.setZoom(11);
        page.recalculateRoute();
        for (int i = 0; i < 100 && lines().size() < 2; i++)
            map.frames(1);
        assertEquals(2, lines().size());
        // With the network back at zoom 11, the page tries the dead server. The failure shows the
        // error toast, clears the lines and markers, and hides the panel.
        shadowOf(network).setActiveNetworkInfo(connected);
        page.recalculateRoute();
        // Waits, up to 200 frames, for the markers to empty, which is how the failure shows.
        for (int i = 0; i < 200 && page.routeMarkers.size() > 0; i++)
            map.frames(1);
        assertEquals("خطا", ShadowToast.getTextOfLatestToast());
        assertEquals(0, lines().size());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.llayRoute).getVisibility());
        // a request the server does not answer is reported as "error"
        final String[] answer = new String[1];
        // HttpTask answers "error" when the connection is refused. The frames give the callback
        // time to arrive.
        new HttpTask(deadServer(), response -> answer[0] = response).execute();
        for (int i = 0; i < 100 && answer[0] == null; i++)
            map.frames(1);
        assertEquals("error", answer[0]);
    }

    /** A directions answer with shape points and an alternative: both lines, the main route's distance once. */
    @Test
    public void alternativeRoutesDrawEachLineAndCountTheMainDistanceOnce() throws Exception {
        // The server binds a free loopback port. Paths ending in /reverse get a road name; every
        // other path gets a route with shape points and one alternate route.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestURI().getPath().endsWith("/reverse") ? "{\"address\":{\"road\":\"جاده\"}}"
                    : "{\"route\":{\"distance\":3.2567,\"shape\":{\"shapePoints\":[36.28,59.59,36.29,59.60,36.30,59.64]},"
                    + "\"alternateRoutes\":[{\"route\":{\"distance\":4.5,\"shape\":{\"shapePoints\":[36.28,59.59,36.30,59.64]}}}]}}").getBytes("UTF-8");
            // The length is sent up front so the body has a fixed size. close ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        open("http://127.0.0.1:" + server.getAddress().getPort());
        map.zoom(R.id.btnZoomIn);
        route(100, 235, 230, 200);
        server.stop(0);
        assertEquals(2, lines().size());
        // Each line's subtitle gives kilometres and whole minutes. 3.2567 km shows cut to three
        // decimals, 3.256, not rounded.
        assertEquals("3.256کیلومتر, زمان:3دقیقه", ReflectionHelpers.getField(lines().get(0), "subtitle"));
        assertEquals("4.5کیلومتر, زمان:4دقیقه", ReflectionHelpers.getField(lines().get(1), "subtitle"));
        // The panel shows only the main route's distance, rounded to one decimal: 3.2567 gives
        // 3.3. The alternative's 4.5 is not added.
        assertEquals("طول مسیر 3.3 کیلومتر است.", text(R.id.tvRouteDesc));
        // The from text is the reverse lookup's road.
        assertEquals("مبدا : جاده", text(R.id.tvRouteFrom));
    }

    /** The offline line's label: kilometres to a tenth, minutes from GraphHopper's time. */
    @Test
    public void offlineLineLabelGivesKilometresAndMinutes() throws Exception {
        open(deadServer());
        PointList points = new PointList();
        points.add(36.28, 59.59);
        points.add(36.29, 59.60);
        // A response of two points, 12345 m and 90500 ms. 12345 / 1000 = 12.345 shows as 12.3 km,
        // and 90500 / 60000 ≈ 1.508 shows as 1.5 minutes.
        Line line = page.buildRouteLine(null, null, new GHResponse().setPoints(points).setDistance(12345).setMillis(90500));
        assertEquals("12.3کیلومتر, زمان:1.5دقیقه", ReflectionHelpers.getField(line.getLabel(), "subtitle"));
        // A response with no points gives no line.
        assertNull(page.buildRouteLine(null, null, new GHResponse()));
    }
}
