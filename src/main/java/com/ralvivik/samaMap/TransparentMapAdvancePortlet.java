/*
 * Runs an interactive map screen. startSession copies the bundled map and routing data to storage,
 * then builds the map view. The view gets an offline base layer, an online tile layer above a zoom
 * threshold, and marker layers, after which buttons, sliding panels and location updates are
 * wired. Each route request goes either to a server through RouteManager or to the locally loaded
 * GraphHopper graph, chosen by zoom, network state and whether the graph has loaded. Callbacks
 * then feed updateRouteResult or updateRouteSteps, which label the markers kept in routeMarkers
 * and show the total distance. Search results from GeoLayerManager reach showGeoObjectResults,
 * which refills the geo object list and marker layer; file paths, action codes, minRoutingZoom and
 * portletState are static and shared by every instance.
 */
package com.ralvivik.samaMap;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopper;
import com.graphhopper.util.PointList;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.renvinor.MapView;
import com.ralvivik.samaMap.listener.MapActionListener;
import com.renvinor.callout.MapEventListener;
import com.ralvivik.samaMap.map.MarkerLabel;
import com.ralvivik.samaMap.map.OfflineMapLayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import core.graphics.image.ImageData;
import sama.framework.app.AppViewer;
import sama.framework.app.ExitDialog;
import sama.framework.app.transparentPortlet.SlidingPanel;
import sama.framework.app.transparentPortlet.TransparentPortlet;
import sama.framework.event.CommandEvent;
import sama.framework.geometry.MapPos;
import sama.framework.assets.AssetUtils;
import sama.framework.location.LocationService;
import sama.framework.util.FileUtils;
import sama.framework.util.MapSettings;
import sama.framework.util.zip.Unzipper;

/**
 * Abstract map activity base. Subclasses supply dialogs, title text, exit rules, follow mode and
 * command handling. The overridden addRoutePoint, addWaypoint, setStartPoint, setEndPoint and
 * recalculateRoute are the route-building entry points it offers as a MapActionListener.
 */
public abstract class TransparentMapAdvancePortlet extends TransparentPortlet
		implements MapActionListener {
	/**
	 * These action codes are public and not final, so the comparisons in handleCommandEvent use whatever
	 * values they hold at that moment.
	 */
	public static int actionNone = 0;
	public static int actionLayers = 111;
	public static int actionSettings = 211;
	public static int actionClearGeoObjects = 311;
	public static int actionExit = 411;
	public static int actionMenu = 511;
	public static int actionRouteStart = 611;
	public static int actionRouteEnd = 711;
	public static int actionDestination = 811;
	/**
	 * Zoom that splits the map between layers: below it the offline base layer draws, and from it
	 * up the online tile layer draws and online routing is chosen. loadOfflineLayers lowers it
	 * from 11 to 8 when only the internal map file exists; as a static field, that change stays
	 * for later instances.
	 */
	protected static int minRoutingZoom = 11;
	/**
	 * These static names and folders are filled by startSession. Every map, graph and zip path is
	 * built as a folder plus a name, so they must be set before copyMapAssets, prepareGraphData
	 * and initMap run.
	 */
	private static String mapFileName = "";
	private static String internalMapFileName = "";
	private static String externalDir = "";
	private static String internalDir = "";
	private static String mapFileSource = "";
	private static String internalMapFileSource = "";
	/**
	 * Shared by all instances; written by setPortletState and set back to MapMode.NORMAL by
	 * resetRoute.
	 */
	public static MapMode portletState;
	public MapView mapView;
	public MapEventListener mapEventListener;
	public Context context;
	public com.renvinor.layers.SimpleLayer pickLayer;
	public boolean enabled;
	public Location gpsLocation;
	public boolean locationKnown;
	public boolean mapReady = true;
	public boolean commandHandled = false;
	/** LAYERS MANAGEMENT **/
	LinearLayout mapLayersLayout;
	AutoCompleteTextView searchField;
	LinearLayout geoObjectsLayout;
	LinearLayout longClickBackLayout;
	LinearLayout longClickMenuLayout;
	LinearLayout routeToLayout;
	LinearLayout routeFromLayout;
	RotateAnimation waitingAnimation;
	/** PLACES MANAGEMENT **/
	protected int zoomLevel = 10;
	com.renvinor.element.Marker myPlaceMarker;
	private com.renvinor.element.Marker shrineMarker;
	/**
	 * Projected point that showPoint always centers on. focusPoint sets it before calling
	 * showPoint, and checkVisibleArea reuses whatever it last held.
	 */
	private com.renvinor.geometry.MapPos longClickPoint;
	/**
	 * Projected map limits used by isInsideBounds. startSession copies them from its arguments,
	 * and loadOfflineLayers may overwrite them from the map file header.
	 */
	private com.renvinor.geometry.MapPos boundsMin;
	private com.renvinor.geometry.MapPos boundsMax;
	private String mapName;
	private String mapZipName;
	protected boolean graphLoaded = false;
	private String licenseKey;
	com.renvinor.geometry.MapPos origin = new com.renvinor.geometry.MapPos(0.0, 0.0);
	private com.renvinor.layers.InteractiveLayer mainLayer;
	private com.renvinor.layers.InteractiveLayer routeLayer;
	/**
	 * Route positions in the order addRoutePoint received them. recalculateRoute reads them
	 * pairwise, so entry i-1 to entry i is segment i.
	 */
	ArrayList routePoints;
	/** ROUTING MANAGEMENT **/
	boolean gpsPromptPending = true;
	MeasureTool routeSelector;
	GeoLayerManager geoObjectManager;
	private ImageButton layersButton;
	private ImageButton settingsButton;
	ListView layersList;
	ListView settingsList;
	private ListView geoObjectsList;
	LayerListAdapter layersAdapter;
	private ObjectListAdapter geoObjectsAdapter;
	private IconTextAdapter settingsAdapter;
	private SlidingMenu layersMenu;
	private SlidingMenu geoObjectsMenu;
	SlidingPanel geoObjectsPanel;
	private SlidingPanel layersPanel;
	private ArrayList geoObjectItems;
	protected boolean graphLoadFailed;
	private com.renvinor.layers.InteractiveLayer geoObjectLayer;
	/**
	 * Markers on routeLayer in route order. setStartPoint puts startMarker at index 0, addWaypoint
	 * and setEndPoint append, and the route callbacks label entry i with i+1.
	 */
	ArrayList routeMarkers;
	com.renvinor.element.Marker startMarker;
	com.renvinor.element.Marker endMarker;
	@SuppressWarnings("unused")
	private com.renvinor.element.Marker gpsMarker;
	private com.renvinor.element.Marker friendMarker;
	private boolean longClickMenuShown;
	/**
	 * Start text remembered from the segment-1 result, so the final segment can show the overall
	 * start instead of its own origin.
	 */
	private String routeStartLabel;
	/**
	 * Running total in meters, summed by updateRouteResult across segments and zeroed by
	 * recalculateRoute before new requests.
	 */
	private int routeDistance;
	protected GraphHopper graphHopper;
	protected DisplayMetrics displayMetrics;
	protected boolean offlineMode;
	protected boolean edgesReady;

	public TransparentMapAdvancePortlet() {
		super(null);
	}

	public TransparentMapAdvancePortlet(short[] params) {
		super(null);
	}

	/** LAYER PANEL METHODS **/
	private void initLayersPanel() {
		// The inflated layout must exist before initSettingsPanel runs at the end, because that
		// method looks up its list inside mapLayersLayout.
		mapLayersLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.map_layers, null);
		layersButton = (ImageButton) mapLayersLayout
				.findViewById(R.id.ibGeoLayers);
		layersButton.setOnClickListener(createLayersListener());
		settingsButton = (ImageButton) mapLayersLayout
				.findViewById(R.id.ibSettings);
		settingsButton.setOnClickListener(createSettingsListener());
		layersList = (ListView) mapLayersLayout.findViewById(R.id.lvGeoLayers);
		ArrayList layers = geoObjectManager.getLayerNames();
		// A null list from the manager becomes an empty list, so the adapter always gets a list.
		if (layers == null)
			layers = new ArrayList();
		layersAdapter = new LayerListAdapter(this, layers, geoObjectManager);
		layersList.setAdapter(layersAdapter);
		layersMenu = new SlidingMenu(this);
		layersMenu.setMode(SlidingMenu.RIGHT);
		layersMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		layersMenu.setTouchmodeMarginThreshold(35);
		layersMenu.setShadowWidthRes(R.dimen.shadow_width);
		layersMenu.setShadowDrawable(R.drawable.shadow);
		layersMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		layersMenu.setBehindScrollScale(1.0f);
		layersMenu.setFadeEnabled(true);
		layersMenu.setFadeDegree(0.35f);
		// Two containers show the same layer layout: a sliding menu from the right and a sliding
		// panel added to the main layout. closeMenus and handleBackPressed close both.
		layersMenu.setOnClosedListener(new LayersMenuClosedListener(this));
		layersPanel = new SlidingPanel(context, 280, 2);
		layersPanel.contentLayout.setBackgroundColor(0xFFFAFAFA);
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.rlayMain);
		layersPanel.setContent(mapLayersLayout);
		layersPanel.setOnClosedListener(new LayersPanelClosedListener(this));
		mainLayout.addView(layersPanel);
		initSettingsPanel();
	}

	private void initGeoObjectsPanel() {
		geoObjectsLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.map_geo_objects, null);
		geoObjectsList = (ListView) geoObjectsLayout
				.findViewById(R.id.lvGeoObjects);
		// The adapter keeps these two lists. showGeoObjectResults later clears and refills them
		// through the adapter's getters instead of handing it new lists.
		ArrayList names = new ArrayList();
		geoObjectItems = new ArrayList();
		geoObjectsAdapter = new ObjectListAdapter(context, names,
				geoObjectItems, geoObjectManager);
		geoObjectsList.setAdapter(geoObjectsAdapter);
		geoObjectsList.setOnItemClickListener(new GeoObjectItemClickListener(this));
		geoObjectsMenu = new SlidingMenu(this);
		geoObjectsMenu.setMode(SlidingMenu.LEFT);
		geoObjectsMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		geoObjectsMenu.setTouchmodeMarginThreshold(35);
		geoObjectsMenu.setShadowWidthRes(R.dimen.shadow_width);
		geoObjectsMenu.setShadowDrawable(R.drawable.shadow);
		geoObjectsMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		geoObjectsMenu.setBehindScrollScale(1.0f);
		geoObjectsMenu.setFadeEnabled(true);
		geoObjectsMenu.setFadeDegree(0.35f);
		// The opened and closed listeners let the menu keep the geo objects button icon in step
		// with its state.
		geoObjectsMenu.setOnOpenedListener(new MenuOpenedIconListener(this));
		geoObjectsMenu.setOnClosedListener(new MenuClosedListener(this));
		ImageButton button = (ImageButton) findViewById(R.id.btnShowGeoObjects);
		button.setOnClickListener(new GeoObjectsButtonClickListener(this));
		geoObjectsPanel = new SlidingPanel(context, 280, 1);
		geoObjectsPanel.contentLayout.setBackgroundColor(0xFFFAFAFA);
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.rlayMain);
		geoObjectsPanel.setContent(geoObjectsLayout);
		mainLayout.addView(geoObjectsPanel);
	}

	/** SETTINGS METHODS **/
	private void initSettingsPanel() {
		settingsList = (ListView) mapLayersLayout.findViewById(R.id.lvSettings);
		ArrayList<String> strings = new ArrayList<String>();
		ArrayList<Integer> icons = new ArrayList<Integer>();
		// The three labels and the three icons below are added in the same order, so index i of
		// each list describes the same settings row.
		strings.add("\u0628\u0647 \u0631\u0648\u0632 \u0631\u0633\u0627\u0646\u06cc \u062f\u0627\u062f\u0647 \u0647\u0627");
		strings.add("\u0631\u0627\u0647\u0646\u0645\u0627");
		strings.add("\u062f\u0631\u0628\u0627\u0631\u0647 \u0645\u0627");
		icons.add(R.drawable.map_update);
		icons.add(R.drawable.map_help);
		icons.add(R.drawable.map_about);
		settingsAdapter = new IconTextAdapter(this, strings, icons);
		settingsList.setAdapter(settingsAdapter);
		settingsList.setOnItemClickListener(new SettingsItemClickListener(this));
	}

	private View.OnClickListener createRouteFieldListener() {
		return new RouteFieldClickListener(this);
	}

	private View.OnClickListener createSettingsListener() {
		return new SettingsButtonClickListener(this);
	}

	private View.OnClickListener createLayersListener() {
		return new GeoLayersButtonClickListener(this);
	}

	final void reloadGeoObjects() {
		if (geoObjectManager != null)
			geoObjectManager.update();
	}

	/** SEARCH PANEL METHODS **/
	private View.OnClickListener createSearchListener() {
		return new SearchClickListener(this);
	}

	final void performSearch() {
		// Focus is cleared and the soft keyboard hidden before searching. Markers are cleared even
		// when the query turns out empty, so an empty search still empties the geo object layer.
		searchField.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
		clearGeoObjectMarkers();
		String query = FileUtils.normalizeText(searchField
				.getText().toString());
		// Only a non-empty normalized query reaches the manager. Results come back later through
		// showGeoObjectResults.
		if (query.length() > 0) {
			geoObjectManager.search(query);
		}
	}

	/** PLACES MANAGEMENT METHODS **/
	private View.OnClickListener createMyPlaceListener() {
		return new LocateClickListener(this);
	}

	/** ROUTING METHODS **/
	private View.OnClickListener createRouteListener() {
		return new RouteModeClickListener(this);
	}

	/**
	 * Builds a route line from geographic points. Each point's y is passed as the first argument
	 * of project and its x as the second, the same order calculatePath uses for the route markers.
	 */
	com.renvinor.element.Line createRoutePolyline(ArrayList points, int color,
			int distance) {
		// 1. Create line style for the route
		com.renvinor.style.StyleSet lineStyleSet = new com.renvinor.style.StyleSet(
				((com.renvinor.style.LineStyle.Builder) com.renvinor.style.LineStyle.builder().setWidth(0.04f)
						.setColor(color)).build());

		// 2. Convert point coordinates into internal projection
		com.renvinor.projection.Projection proj = mapView.getLayers().getBaseLayer().getDataProjection();

		List<com.renvinor.geometry.MapPos> internalPoints = new ArrayList<com.renvinor.geometry.MapPos>();
		for (int i = 0; i < points.size(); i++) {
			internalPoints.add(proj.project(((com.renvinor.geometry.MapPos) points.get(i)).y,
					((com.renvinor.geometry.MapPos) points.get(i)).x));
		}
		// Label text built from the distance in meters. For distance 2500 the first number is 2.5
		// and the second, cut to int, is 2.
		String time = distance / 1000f
				+ "\u06a9\u06cc\u0644\u0648\u0645\u062a\u0631, \u0632\u0645\u0627\u0646:"
				+ ((int) (distance / 1000f))
				+ "\u062f\u0642\u06cc\u0642\u0647";
		// 3. Create the route line object
		return new com.renvinor.element.Line(internalPoints, new MarkerLabel(0, "\u0645\u0633\u06cc\u0631",
				time),
				lineStyleSet, null);
	}

	/**
	 * Builds a marker at lng/lat projected through the base layer's data projection, so the base
	 * layer must already be set. A name that is empty after trimming gives a null label. The
	 * default bitmap is decoded on every call, even when a style is given.
	 */
	private com.renvinor.element.Marker createMarker(int id, double lng, double lat,
			String name, String description, com.renvinor.style.MarkerStyle pointStyle, boolean detailed) {
		Bitmap pointMarker = com.renvinor.raster.RasterUtils.decodeResource(getResources(),
				R.drawable.map_marker);
		// Create style for the marker point
		if (pointStyle == null) {
			pointStyle = ((com.renvinor.style.MarkerStyle.Builder) com.renvinor.style.MarkerStyle.builder().setBitmap(pointMarker)
					.setSize(0.5f).setColor(Color.WHITE)).setSize(0.5f).build();
		}
		String moreText = " ";
		// With detailed set the label's second text is the longer string; without it a single
		// space is used.
		if (detailed) {
			moreText = "\u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0628\u06cc\u0634\u062a\u0631";
		}
		MarkerLabel metadata = null;
		if (!name.trim().equals(""))
			metadata = new MarkerLabel(id, name, moreText);
		com.renvinor.geometry.MapPos mapPos = mapView.getLayers().getBaseLayer().getDataProjection().project(lng, lat);

		// Create new marker on that position with the given style
		return new com.renvinor.element.Marker(mapPos, metadata, pointStyle, null);
	}

	/**
	 * Handles one segment result from a multi-segment route. index is 1-based: segment i runs from
	 * routeMarkers[i-1] to routeMarkers[i]. Only the result whose index equals the last marker
	 * position ends the wait state and shows the route box. The rows also stay visible on a plain
	 * two-marker route, for example, but are hidden once there are three or more markers.
	 */
	void updateRouteResult(int index, double origX, double origY,
			double destX, double destY, String origTitle, String destTitle,
			int dist) {
		if (index == (routeMarkers.size() - 1)) {
			stopWaitingAnimation();
			setRouteButtonIcon(R.drawable.map_route_off);
			LinearLayout routeContainer = (LinearLayout) findViewById(R.id.llayRoute);
			if (routeMarkers.size() > 2) {
				routeContainer.findViewById(R.id.llayRouteFrom)
						.setVisibility(View.INVISIBLE);
				routeContainer.findViewById(R.id.llayRouteTo).setVisibility(
						View.INVISIBLE);
			} else {
				routeContainer.findViewById(R.id.llayRouteFrom).setVisibility(
						View.VISIBLE);
				routeContainer.findViewById(R.id.llayRouteTo).setVisibility(
						View.VISIBLE);
			}
			routeContainer.setVisibility(View.VISIBLE);
		}
		TextView routeFrom = (TextView) findViewById(R.id.tvRouteFrom);
		TextView routeTo = (TextView) findViewById(R.id.tvRouteTo);
		TextView routeDesc = (TextView) findViewById(R.id.tvRouteDesc);
		String from, to;
		if (origTitle == null || origTitle.length() == 0) {
			// With no title the coordinates stand in, y first, at two decimals: origY 12.346 and
			// origX 67.894 give "12.35,67.89".
			from = String.format("%.02f,%.02f", origY, origX);
		} else {
			from = origTitle;
		}
		if (destTitle == null || destTitle.length() == 0) {
			to = String.format("%.02f,%.02f", destY, destX);
		} else {
			to = destTitle;
		}
		String fromLabel = "\u0645\u0628\u062f\u0627 : " + from;
		String toLabel = "\u0645\u0642\u0635\u062f : " + to;
		if (index == 1) {
			routeStartLabel = fromLabel;
		}
		// Segment distances add up across calls. Results of 1200 and 3400 meters leave
		// routeDistance at 4600, shown below as "4.6".
		routeDistance += dist;
		int totalDist = routeDistance;
		String fromText = fromLabel;
		if (index == routeMarkers.size() - 1) {
			fromText = routeStartLabel;
		}
		// Segment labels are written only when both end markers exist in routeMarkers. The two
		// markers take the numbers index and index+1.
		if (routeMarkers.size() > index) {
			com.renvinor.element.Marker p1 = (com.renvinor.element.Marker) routeMarkers.get(index - 1);
			com.renvinor.element.Marker p2 = (com.renvinor.element.Marker) routeMarkers.get(index);
			p1.setLabel(new MarkerLabel(index + ":" + from));
			p2.setLabel(new MarkerLabel((index + 1) + ":" + to));
		}
		String distance = String.format("%.1f", totalDist / 1000f);
		routeFrom.setText(fromText);
		routeTo.setText(toLabel);
		routeDesc.setText(context.getResources().getString(
				R.string.total_distance)
				+ " " + distance + " \u06a9\u06cc\u0644\u0648\u0645\u062a\u0631 \u0627\u0633\u062a.");
	}

	/**
	 * Handles a complete multi-point route in one call. points, places and routeMarkers are read
	 * by the same index, so routeMarkers needs at least as many entries as points, and places at
	 * least as many as points.
	 */
	void updateRouteSteps(ArrayList points, ArrayList places,
			int totalDist) {
		stopWaitingAnimation();
		setRouteButtonIcon(R.drawable.map_route_off);
		LinearLayout routeContainer = (LinearLayout) findViewById(R.id.llayRoute);
		if (routeMarkers.size() > 2) {
			routeContainer.findViewById(R.id.llayRouteFrom).setVisibility(
					View.INVISIBLE);
			routeContainer.findViewById(R.id.llayRouteTo).setVisibility(
					View.INVISIBLE);
		} else {
			routeContainer.findViewById(R.id.llayRouteFrom).setVisibility(
					View.VISIBLE);
			routeContainer.findViewById(R.id.llayRouteTo).setVisibility(
					View.VISIBLE);
		}
		routeContainer.setVisibility(View.VISIBLE);
		for (int i = 0; i < places.size(); i++) {
			String s = (String) places.get(i);
			// A missing place name is replaced in the caller's list by the point's y and x at two
			// decimals. The second loop and later readers therefore see the filled-in text.
			if (s == null || s.length() == 0) {
				s = String.format("%.02f,%.02f", ((com.renvinor.geometry.MapPos) points.get(i)).y,
						((com.renvinor.geometry.MapPos) points.get(i)).x);
				places.set(i, s);
			}
		}
		for (int i = 0; i < points.size(); i++) {
			com.renvinor.element.Marker marker = (com.renvinor.element.Marker) routeMarkers.get(i);
			marker.setLabel(new MarkerLabel((i + 1) + ": "
					+ ((String) places.get(i))));
		}
		// Meters to kilometers with one decimal: 12345 becomes "12.3".
		String distance = String.format("%.1f", totalDist / 1000f);
		TextView routeDesc = (TextView) findViewById(R.id.tvRouteDesc);
		routeDesc.setText(context.getResources().getString(
				R.string.total_distance)
				+ " " + distance + " \u06a9\u06cc\u0644\u0648\u0645\u062a\u0631 \u0627\u0633\u062a.");
	}

	/**
	 * Does nothing for fewer than three points, since one or two points go through
	 * calculatePathAsync in recalculateRoute. The first and last points are stored in the start
	 * and end fields before the server request for all points starts. The wait animation stops in
	 * the callback's result path.
	 */
	private void calculateRoute(ArrayList points, boolean forceClear) {
		int last = points.size();
		if (last >= 3) {
			startX = ((com.renvinor.geometry.MapPos) points.get(0)).x;
			startY = ((com.renvinor.geometry.MapPos) points.get(0)).y;
			endX = ((com.renvinor.geometry.MapPos) points.get(last - 1)).x;
			endY = ((com.renvinor.geometry.MapPos) points.get(last - 1)).y;
			com.renvinor.log.DebugLog.debug("calculating path " + startX + "," + startY + " to "
					+ endX + "," + endY);

			startWaitingAnimation();
			RouteManager routeManager = new RouteManager();
			routeManager.requestMultiRoute(points,
					new RouteCallback(this, points));
		}
	}

	private View.OnClickListener createShrineListener() {
		return new ShrineButtonClickListener(this);
	}

	final void focusShrine() {
		// Centers, tilts and rotates together over 1000 ms. tiltBy and rotateBy take deltas, so
		// subtracting the current values lands on an absolute tilt of 80 and rotation of 0. A
		// current tilt of 60, for example, gives tiltBy(20).
		com.renvinor.geometry.MapPos shrine = mapView.getLayers().getBaseLayer().getDataProjection().project(59.6149, 36.288);
		mapView.centerOn(shrine, 1000);
		mapView.tiltBy(80.0f - mapView.getTilt(), 1000);
		mapView.rotateBy(0.0f - mapView.getMapRotation(), 1000);
		// clearGeoObjectMarkers removes shrineMarker too; it is removed and added again here, so this
		// method also works right after that clear.
		shrineMarker.setPosition(shrine);
		mainLayer.removeElement(shrineMarker);
		mainLayer.addElement(shrineMarker);
	}

	private View.OnClickListener createLayersButtonListener() {
		return new LayersButtonClickListener(this);
	}

	/**
	 * The manager redraws first and the geo object markers are then cleared, which also takes
	 * shrineMarker off mainLayer.
	 */
	private void resetGeoObjects() {
		geoObjectManager.redraw();
		clearGeoObjectMarkers();
	}

	/** INITIALIZATION METHODS **/
	private void initMap() {
		// Check the licence key
		if (MapView.checkLicense(licenseKey, getApplicationContext())) {
			com.renvinor.log.DebugLog.info("license ok");
		} else {
			com.renvinor.log.DebugLog.error("license not accepted");
		}

		mapView = (MapView) findViewById(R.id.mapView);

		// restore map state during device rotation,
		// it is saved in onRetainNonConfigurationInstance() below
		com.renvinor.geometry.MapContext components = (com.renvinor.geometry.MapContext) getLastNonConfigurationInstance();
		// Display metrics are read before either branch, so both a fresh start and a restored one
		// have them.
		displayMetrics = getApplicationContext().getResources()
				.getDisplayMetrics();
		mapEventListener = createMapListener();
		// A non-null value means the activity was recreated after a configuration change and
		// onRetainNonConfigurationInstance handed back the old components. Only the listener is
		// reattached here, and no layers or markers are created.
		if (components != null) {
			// just restore configuration and continue
			mapView.setComponents(components);
			// when mapView is recreated, it does not include event listener
			((ZoomingMapListener) mapView.getOptions()
					.getMapListener()).attach(this, mapView);
			mapView.getOptions().setMapListener(mapEventListener);

		} else {
			// create and set MapView components
			mapView.setComponents(new com.renvinor.geometry.MapContext());
			// Set the map listener to catch when map is moved.
			mapView.getOptions().setMapListener(mapEventListener);

			// The graph load starts asynchronously through GraphLoadTask; calculatePath refuses to
			// route until graphLoaded is true.
			loadGraph(externalDir + mapName);

			// Must come before adjustZoomForDensity, initMarkers and the layer setup below,
			// because those read the base layer and its data projection, which this call installs.
			loadOfflineLayers();
			adjustZoomForDensity();

			pickLayer = new com.renvinor.layers.SimpleLayer(new com.renvinor.projection.WebMercatorProjection());
			mapView.getLayers().addLayer(pickLayer);

			// Markers are created before the layers so they can be added right away. The start and
			// end markers go to routeLayer, and the place, shrine and friend markers go to
			// mainLayer.
			initMarkers();

			mainLayer = new com.renvinor.layers.InteractiveLayer(mapView
					.getLayers().getBaseLayer().getDataProjection());
			routeLayer = new com.renvinor.layers.InteractiveLayer(mapView
					.getLayers().getBaseLayer().getDataProjection());
			// vector layers that contain clickable point markers
			mapView.getLayers().addLayer(mainLayer);
			mapView.getLayers().addLayer(routeLayer);
			routeLayer.addElement(startMarker);
			routeLayer.addElement(endMarker);

			mainLayer.addElement(myPlaceMarker);
			mainLayer.addElement(shrineMarker);
			mainLayer.addElement(friendMarker);
			// layer for interactive geo objects
			geoObjectLayer = new com.renvinor.layers.InteractiveLayer(mapView
					.getLayers().getBaseLayer().getDataProjection());
			mapView.getLayers().addLayer(geoObjectLayer);

			mapView.setOnTouchListener(new MoveCountTouchListener(this));
			configureMapOptions();
		}
	}

	@SuppressLint("NewApi")
	private void configureMapOptions() {
		mapView.setRotation(0.0f);
		mapView.getConstraints().setRotatable(true);
		mapView.getOptions().setFpsIndicator(false);
		// Uses zoomLevel as it stands after loadOfflineLayers, so it is 7 on the internal-map
		// fallback.
		mapView.setZoom(zoomLevel);
		mapView.setTilt(80.0f);
		mapView.getOptions().setPreloading(true);
		mapView.getOptions().setClipping(true);
		mapView.getOptions().setLabelsVisible(true);
		mapView.getOptions().setZoomEnabled(true);
		mapView.getOptions().setKineticPanning(true);
		mapView.getOptions().setDoubleClickZoom(true);
		mapView.getOptions().setBackgroundPlaneDrawMode(2);
		mapView.getOptions().setSkyOffset(4.86f);
		mapView.getOptions().setBackgroundPlaneBitmap(
				AssetUtils.loadBitmap(MapSettings.getInstance().backgroundImage,
						AssetUtils.appContext.getAssets()));
		mapView.getOptions().setSkyDrawMode(2);
		mapView.getOptions().setSkyBitmap(
				AssetUtils.loadBitmap(MapSettings.getInstance().skyImage,
						AssetUtils.appContext.getAssets()));
		mapView.getOptions().setBackgroundColor(Color.WHITE);
		// Cache sizes are in bytes: 40 MiB of texture memory, 8 MiB of compressed memory and 100
		// MiB on disk in the mapcache database path.
		mapView.getOptions().setTextureMemoryCacheSize(40 * 1024 * 1024);
		mapView.getOptions().setCompressedMemoryCacheSize(8 * 1024 * 1024);
		mapView.getOptions().setPersistentCachePath(getDatabasePath("mapcache").getPath());
		mapView.getOptions().setPersistentCacheSize(100 * 1024 * 1024);
	}

	private OfflineMapLayer loadOfflineLayers() {
		OfflineMapLayer mapLayer = null;
		try {
			String offlinePath = externalDir + mapFileName;
			File offlineFile = new File(offlinePath);
			// Falls back to the internal map when the external file is missing. The fallback also
			// lowers the shared routing threshold and the starting zoom.
			if (!offlineFile.exists()) {
				offlinePath = internalDir + internalMapFileName;
				minRoutingZoom = 8;
				zoomLevel = 7;
			}
			mapLayer = new OfflineMapLayer(new com.renvinor.projection.WebMercatorProjection(),
					5, minRoutingZoom, 1113, offlinePath, this);
			HashMap<String, String> header = mapLayer.getTileSource()
					.getMetadata();
			String center = header.get("center");
			String bounds = header.get("bounds");
			String[] parts;
			// The offline layer covers zoom 5 to minRoutingZoom, and the online layer added below
			// covers minRoutingZoom to 19. With the default threshold of 11, the offline data
			// covers 5 to 11 and tiles cover 11 to 19.
			mapLayer.setZoomRange(new com.renvinor.geometry.Range(5.0f, minRoutingZoom));
			if (bounds != null) {
				// The header "bounds" value must hold at least four comma-separated numbers, read
				// as min pair then max pair. Fewer parts throw ArrayIndexOutOfBoundsException, and
				// non-numeric parts throw NumberFormatException. Neither is caught here, since
				// only IOException is. When present, these values replace the bounds set in
				// startSession.
				parts = bounds.split(",");
				boundsMin = mapView.getLayers().getProjection().project(Double.parseDouble(parts[0]),
								Double.parseDouble(parts[1]));
				boundsMax = mapView.getLayers().getProjection().project(Double.parseDouble(parts[2]),
								Double.parseDouble(parts[3]));
				// Bounds are built from min x, max y, max x and min y, in that order.
				mapView.zoomToBounds(new com.renvinor.geometry.Bounds(boundsMin.x, boundsMax.y,
						boundsMax.x, boundsMin.y), false);
			}
			mapView.getLayers().setBaseLayer(mapLayer);
		} catch (IOException e) {
			com.renvinor.log.DebugLog.error(e.getLocalizedMessage());
			e.printStackTrace();
		}
		// The online tile layer is added even when the offline layer failed with an IOException,
		// so the view still gets tiles from minRoutingZoom upward.
		com.renvinor.datasource.HttpDataSource dataSource = new com.renvinor.datasource.HttpDataSource(
				new com.renvinor.projection.WebMercatorProjection(), minRoutingZoom, 18,
				RouteManager.server("map_tiles_url", R.string.map_tiles_url));
		com.renvinor.raster.RasterLayer backgroundMapLayer = new com.renvinor.raster.RasterLayer(dataSource, 1);
		backgroundMapLayer.setZoomRange(new com.renvinor.geometry.Range(minRoutingZoom, 19.0f));
		backgroundMapLayer.setPersistentCaching(true);
		backgroundMapLayer.setMemoryCaching(true);
		mapView.getLayers().addLayer(backgroundMapLayer);
		// User zoom is limited to 5 through 18, inside the combined range of the two layers.
		mapView.getConstraints().setZoomRange(new com.renvinor.geometry.Range(5.0f, 18.0f));
		return mapLayer;
	}

	private MapEventListener createMapListener() {
		// The listener gets this activity twice, once as the activity and once as the action
		// listener, plus routeSelector. initComponents must therefore run first.
		return new ZoomingMapListener(this, this, routeSelector);
	}

	private void initLongClickMenu() {
		LayoutInflater inflater = getLayoutInflater();
		longClickMenuLayout = (LinearLayout) findViewById(R.id.llayLongClickMenu);
		longClickBackLayout = (LinearLayout) findViewById(R.id.llayLongClickMenuBack);
		longClickBackLayout.setOnClickListener(new LongClickBackClickListener(this));
		// Builds four rows from the same row layout. Only the first row gets a black background
		// and larger text and has no click listener; the other three each get an icon and their
		// own listener.
		LinearLayout longClickItem = (LinearLayout) inflater.inflate(
				R.layout.map_long_click_row, null);
		longClickItem.setBackgroundColor(Color.BLACK);
		TextView menuTitle = (TextView) longClickItem
				.findViewById(R.id.tvMenuTitle);
		menuTitle.setTextColor(Color.WHITE);
		menuTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
		menuTitle.setText("\u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0628\u06cc\u0634\u062a\u0631");
		longClickMenuLayout.addView(longClickItem);
		longClickItem = (LinearLayout) inflater.inflate(
				R.layout.map_long_click_row, null);
		menuTitle = (TextView) longClickItem.findViewById(R.id.tvMenuTitle);
		menuTitle.setText("\u0627\u0631\u0633\u0627\u0644 \u0645\u0648\u0642\u0639\u06cc\u062a");
		menuTitle.setTextColor(Color.WHITE);
		ImageView menuImage = (ImageView) longClickItem
				.findViewById(R.id.ivMenuImage);
		Bitmap iconBitmap = com.renvinor.raster.RasterUtils.decodeResource(getResources(), R.drawable.map_friend_position);
		menuImage.setImageBitmap(iconBitmap);
		longClickItem.setOnClickListener(new SendLocationClickListener(this));
		longClickMenuLayout.addView(longClickItem);
		longClickItem = (LinearLayout) inflater.inflate(
				R.layout.map_long_click_row, null);
		menuTitle = (TextView) longClickItem.findViewById(R.id.tvMenuTitle);
		menuTitle.setText("\u0627\u0648\u0642\u0627\u062a \u0634\u0631\u0639\u06cc");
		menuTitle.setTextColor(Color.WHITE);
		menuImage = (ImageView) longClickItem.findViewById(R.id.ivMenuImage);
		iconBitmap = com.renvinor.raster.RasterUtils.decodeResource(getResources(),
				R.drawable.map_owghat);
		menuImage.setImageBitmap(iconBitmap);
		longClickItem.setOnClickListener(new PrayerTimesClickListener(this));
		longClickMenuLayout.addView(longClickItem);
		longClickItem = (LinearLayout) inflater.inflate(R.layout.map_long_click_row,
				null);
		menuTitle = (TextView) longClickItem.findViewById(R.id.tvMenuTitle);
		menuTitle.setText("\u0642\u0628\u0644\u0647 \u0646\u0645\u0627");
		menuTitle.setTextColor(Color.WHITE);
		menuImage = (ImageView) longClickItem.findViewById(R.id.ivMenuImage);
		iconBitmap = com.renvinor.raster.RasterUtils.decodeResource(getResources(),
				R.drawable.map_qibla);
		menuImage.setImageBitmap(iconBitmap);
		longClickItem.setOnClickListener(new QiblaClickListener(this));
		longClickMenuLayout.addView(longClickItem);
	}

	/**
	 * The back layer is hidden by shrinking it to 0 by 0 rather than by changing its visibility.
	 * showLongClickMenu undoes this with MATCH_PARENT, and longClickMenuShown mirrors which size
	 * is set.
	 */
	void hideLongClickMenu() {
		longClickBackLayout = (LinearLayout) findViewById(R.id.llayLongClickMenuBack);
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
				0, 0);
		longClickBackLayout.setLayoutParams(backParams);
		longClickMenuShown = false;
	}

	private void initMarkers() {
		// Each marker gets its own bitmap and style. The start, end, friend and place markers
		// start hidden; the shrine and gps markers are left visible.
		Bitmap markerBitmap1 = com.renvinor.raster.RasterUtils.decodeResource(getResources(), R.drawable.map_pin_1);
		startMarker = createMarker(0, 59.17, 32.875, "\u0634\u0631\u0648\u0639",
				"\u0646\u0642\u0637\u0647 \u0634\u0631\u0648\u0639",
				((com.renvinor.style.MarkerStyle.Builder) com.renvinor.style.MarkerStyle.builder().setBitmap(markerBitmap1).setSize(0.5f)
						.setColor(Color.WHITE)).build(), false);
		startMarker.setVisible(false);

		Bitmap markerBitmap2 = com.renvinor.raster.RasterUtils.decodeResource(getResources(), R.drawable.map_pin_2);
		endMarker = createMarker(0, 59.225, 32.875, "\u067e\u0627\u06cc\u0627\u0646",
				"\u0646\u0642\u0637\u0647 \u067e\u0627\u06cc\u0627\u0646",
				((com.renvinor.style.MarkerStyle.Builder) com.renvinor.style.MarkerStyle.builder().setBitmap(markerBitmap2).setSize(0.5f)
						.setColor(Color.WHITE)).build(), false);
		endMarker.setVisible(false);

		gpsMarker = createMarker(
				0,
				59.225,
				32.875,
				"",
				"",
				((com.renvinor.style.MarkerStyle.Builder) com.renvinor.style.MarkerStyle.builder().setBitmap(AssetUtils.loadBitmap(MapSettings.getInstance().gpsMarkerImage,
								AssetUtils.appContext.getAssets())).setSize(0.6f)
						.setColor(Color.WHITE)).build(), false);
		Bitmap markerBitmap = com.renvinor.raster.RasterUtils.decodeResource(getResources(),
				R.drawable.map_friend_position);
		friendMarker = createMarker(0, 59.225, 32.875, "", "",
				((com.renvinor.style.MarkerStyle.Builder) com.renvinor.style.MarkerStyle.builder().setBitmap(markerBitmap).setSize(0.6f)
						.setColor(Color.WHITE)).build(), false);
		friendMarker.setVisible(false);
		Bitmap myLocationBitmap = com.renvinor.raster.RasterUtils.decodeResource(getResources(),
				R.drawable.map_myplace);
		myPlaceMarker = createMarker(0, 59.225, 36.875,
				"\u0645\u0648\u0642\u0639\u06cc\u062a \u0645\u0646", "",
				((com.renvinor.style.MarkerStyle.Builder) com.renvinor.style.MarkerStyle.builder().setBitmap(myLocationBitmap).setSize(0.5f)
						.setColor(Color.WHITE)).build(), false);
		myPlaceMarker.setVisible(false);
		Bitmap shrineBitmap = com.renvinor.raster.RasterUtils.decodeResource(
				getResources(), R.drawable.map_shrine_inmap);
		shrineMarker = createMarker(0, 59.225, 36.875,
				"\u062d\u0631\u0645 \u0645\u0637\u0647\u0631 \u0631\u0636\u0648\u06cc",
				"", ((com.renvinor.style.MarkerStyle.Builder) com.renvinor.style.MarkerStyle.builder().setBitmap(shrineBitmap).setSize(0.3f)
						.setColor(Color.WHITE)).build(), false);
	}

	private void copyMapAssets() {
		// Each copy runs only when its target is missing, so files already on storage are never
		// overwritten by the bundled assets.
		if (!FileUtils
				.exists(context, externalDir + mapFileName))
			FileUtils.copyAsset(AssetUtils.appContext,
					mapFileSource, externalDir + mapFileName);
		if (!FileUtils.exists(context, internalDir
				+ internalMapFileName))
			FileUtils.copyAsset(AssetUtils.appContext,
					internalMapFileSource, internalDir + internalMapFileName);
		// geoLayers.db is copied once, like the two map files above, so that updated data stays.
		if (!FileUtils.exists(context, context.getDatabasePath("geoLayers.db").getPath()))
			FileUtils.copyAssetFile(context.getAssets(),
				"geoLayers.db", context.getDatabasePath("geoLayers.db").getPath());
	}

	private void prepareGraphData() {
		// Routing data counts as ready when the edges file exists in the map folder. Otherwise the
		// zip asset is copied out and unzipped into externalDir, with UnzipListener receiving the
		// unzip callbacks.
		if (!FileUtils.exists(context, externalDir + mapName
				+ "/edges")) {
			edgesReady = false;
			FileUtils.copyAsset(AssetUtils.appContext,
					mapZipName, externalDir + mapZipName);
			Unzipper unzipper = new Unzipper(
					new UnzipListener(this));

			unzipper.unzip(externalDir + mapZipName, externalDir);
		} else {
			edgesReady = true;
		}
	}

	/**
	 * Sets a tile zoom bias from screen density with 240 dpi as neutral: the bias is
	 * -log2(dpi/240)/2. At 480 dpi that is -0.5, at 240 it is 0, and at 120 it is 0.5.
	 */
	private void adjustZoomForDensity() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float density = metrics.densityDpi;
		float zoomAdjustment = (float) -(Math.log(density / 240.0f) / Math.log(2.0));
		com.renvinor.log.DebugLog.debug("adjust DPI = " + density
				+ " as zoom adjustment = " + zoomAdjustment);
		mapView.getOptions().setTileZoomLevelBias(zoomAdjustment / 2.0f);
	}

	final void showDestinationDialog() {
		EditText phoneInput = new EditText(this);
		phoneInput.setSingleLine(true);
		phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
		// The dialog is built on the activity that AppViewer reports as current, not necessarily
		// on this one. The positive button's listener is given the phone field so it can read the
		// typed number.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				AppViewer.getInstance().getCurrentActivity());
		alertDialogBuilder.setMessage("\u0634\u0645\u0627\u0631\u0647 \u0645\u0642\u0635\u062f");
		alertDialogBuilder.setPositiveButton("\u062a\u0627\u06cc\u06cc\u062f",
				new SendSmsClickListener(this, phoneInput));
		alertDialogBuilder.setNegativeButton("\u0627\u0646\u0635\u0631\u0627\u0641",
				new NoOpDialogListener(this));
		alertDialogBuilder.setView(phoneInput);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/** GENERAL METHODS **/
	final void checkVisibleArea() {
		// Checks the four corners in turn, using the positions returned for 100 percent height and
		// width. The first corner that isInsideBounds rejects re-centers on longClickPoint.
		int height = FileUtils.heightPercent(context,
				100);
		int width = FileUtils.widthPercent(context,
				100);
		// The four screen corners are tested in turn, and the method stops at the first corner
		// that fails.
		if (!isInsideBounds(mapView.getPosFromScreen(0.0, 0.0))) {
			showPoint(longClickPoint, true);
			return;
		}
		if (!isInsideBounds(mapView.getPosFromScreen(0.0, height))) {
			showPoint(longClickPoint, true);
			return;
		}
		if (!isInsideBounds(mapView.getPosFromScreen(width, 0.0))) {
			showPoint(longClickPoint, true);
			return;
		}
		if (!isInsideBounds(mapView.getPosFromScreen(width, height))) {
			showPoint(longClickPoint, true);
		}
	}

	/**
	 * Disabling the margin touch mode together with hiding the button keeps a swipe from opening
	 * an empty results menu.
	 */
	private void hideGeoObjectsButton() {
		geoObjectsMenu.setTouchModeAbove(
				SlidingMenu.TOUCHMODE_NONE);
		ImageButton button = (ImageButton) findViewById(R.id.btnShowGeoObjects);
		button.setVisibility(View.INVISIBLE);
	}

	private void showGeoObjectsButton() {
		geoObjectsMenu.setTouchModeAbove(
				SlidingMenu.TOUCHMODE_MARGIN);
		ImageButton button = (ImageButton) findViewById(R.id.btnShowGeoObjects);
		button.setImageResource(R.drawable.map_opening_menu);
		Animation slideAnimation = AnimationUtils.loadAnimation(context,
				R.anim.slide_right_in2);
		// The slide lasts 1500 ms and the icon change is posted with the same delay, so the new
		// icon appears as the slide ends. The Handler is bound to the calling thread's looper, so
		// this must run on a thread that has one.
		slideAnimation.setDuration(1500);
		button.startAnimation(slideAnimation);
		new Handler().postDelayed(new SetMenuIconRunnable(this, button), 1500);
		button.setVisibility(View.VISIBLE);
	}

	/**
	 * Enlarging the back layout shows the menu. The map then moves to the pressed point through
	 * focusPoint without the detailed label.
	 */
	void showLongClickMenu(double lat, double lng) {
		longClickBackLayout = (LinearLayout) findViewById(R.id.llayLongClickMenuBack);
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		longClickBackLayout.setLayoutParams(backParams);
		longClickMenuShown = true;
		focusPoint(lat, lng, false);
	}

	final void updateZoomLevel(int zoom) {
		TextView mapScale = (TextView) findViewById(R.id.tvZoomLevel);
		mapScale.setText("" + zoom);
	}

	private void initComponents() {
		// Created before initMap because createMapListener passes routeSelector into the map
		// listener; the selector starts in multi-point mode.
		routeSelector = new MeasureTool(this);
		routeSelector.mode = MeasureMode.MULTI_POINT;
		geoObjectManager = new GeoLayerManager(this);
	}

	/**
	 * Function contains initialization of all buttons getting from xml and
	 * setting on click listeners
	 * 
	 */
	private void initViews() {
		// Needs shrineMarker and mainLayer, which only initMap's fresh-start branch creates.
		// initLayersPanel and initGeoObjectsPanel come last because they need geoObjectManager and
		// the main layout.
		focusShrine();
		initLongClickMenu();
		ImageButton myPlace = (ImageButton) findViewById(R.id.btnMyPlace);
		myPlace.setOnClickListener(createMyPlaceListener());
		ImageButton search = (ImageButton) findViewById(R.id.btnSearch);
		search.setOnClickListener(createSearchListener());
		searchField = (AutoCompleteTextView) findViewById(R.id.etSearch);
		searchField.setOnEditorActionListener(new SearchEditorActionListener(this));
		// The autocomplete list is filled once here from the manager's point names.
		ArrayList texts = geoObjectManager.getPointNames();
		ArrayAdapter adapter = new ArrayAdapter(this,
				R.layout.geo_object_auto_row, texts);
		searchField.setAdapter(adapter);
		ImageButton route = (ImageButton) findViewById(R.id.btnRoute);
		route.setOnClickListener(createRouteListener());
		routeToLayout = (LinearLayout) findViewById(R.id.llayRouteTo);
		routeToLayout.setOnClickListener(createRouteFieldListener());
		routeFromLayout = (LinearLayout) findViewById(R.id.llayRouteFrom);
		routeFromLayout.setOnClickListener(createRouteFieldListener());
		ImageButton layersButton = (ImageButton) findViewById(R.id.btnLayers);
		layersButton.setOnClickListener(createLayersButtonListener());
		ImageButton shrineButton = (ImageButton) findViewById(R.id.btnShrine);
		shrineButton.setOnClickListener(createShrineListener());
		initLayersPanel();
		initGeoObjectsPanel();
	}

	protected com.renvinor.element.Line buildRouteLine(com.renvinor.geometry.MapPos start, com.renvinor.geometry.MapPos to,
			GHResponse response) {
		// 1. Create line style for the route
		com.renvinor.style.StyleSet lineStyleSet = new com.renvinor.style.StyleSet(
				((com.renvinor.style.LineStyle.Builder) com.renvinor.style.LineStyle.builder().setWidth(0.04f)
						.setColor(Color.BLUE)).build());

		// 2. Convert point coordinates into internal projection
		com.renvinor.projection.Projection proj = mapView.getLayers().getBaseLayer().getDataProjection();
		List<com.renvinor.geometry.MapPos> internalPoints;
		com.renvinor.element.Line line = null;
		// An empty point list gives null instead of a line, so callers must handle null.
		int size = response.getPoints().getSize();
		if (size == 0) {
			line = null;
		} else {
			internalPoints = new ArrayList<com.renvinor.geometry.MapPos>(size);
			PointList points = response.getPoints();
			for (int i = 0; i < size; i++) {
				internalPoints.add(proj.project(points.getLongitude(i),
						points.getLatitude(i)));
			}
			// The distance is cut to one decimal of a kilometer: 12345 m becomes 123 and then
			// 12.3. For the time, millis are divided by 1000 as whole numbers and then by 60 as a
			// float, so 150000 ms gives 2.5 minutes.
			String time = ((int) (response.getDistance() / 100d)) / 10f
					+ "\u06a9\u06cc\u0644\u0648\u0645\u062a\u0631, \u0632\u0645\u0627\u0646:"
					+ response.getMillis() / 1000
					/ 60f + "\u062f\u0642\u06cc\u0642\u0647";
			line = new com.renvinor.element.Line(internalPoints, new MarkerLabel(
					0, "\u0645\u0633\u06cc\u0631", time), lineStyleSet, null);
		}
		return line;
	}

	public void focusPoint(double lat, double lng, boolean detailed) {
		// Arguments arrive as latitude then longitude but are projected as longitude then
		// latitude.
		longClickPoint = mapView.getLayers().getBaseLayer().getDataProjection().project(lng, lat);
		showPoint(longClickPoint, detailed);
	}

	/**
	 * This method selects the geo object at the given position of the geo
	 * object list
	 * 
	 * @param index
	 *            index of the geo object
	 */
	public void selectGeoObject(int index) {
		Toast.makeText(this, "" + index, Toast.LENGTH_SHORT);
		// index must fall inside geoObjectItems. After the map moves, a map click is sent at the
		// projected point so the listener can handle it as if the user had tapped the object, and
		// then the list menu and panel are closed.
		GeoObject point = (GeoObject) geoObjectItems.get(index);
		com.renvinor.geometry.MapPos object = mapView.getLayers().getBaseLayer().getDataProjection().project(point.getLongitude(), point.getLatitude());
		focusPoint(point.getLatitude(), point.getLongitude(), true);
		mapEventListener.onMapClick(object.x, object.y, false);
		if (geoObjectsMenu.isMenuShowing())
			geoObjectsMenu.showContent(true);
		if (geoObjectsPanel.isOpen) {
			geoObjectsPanel.toggle();
		}
	}

	double endY, endX, startX, startY;

	/**
	 * This method calculates shortest route between two points in map with
	 * the loaded graph
	 * 
	 * @param index
	 *            index of the route step
	 */
	public void calculatePath(int index, double origX, double origY,
			double destX, double destY) {
		com.renvinor.log.DebugLog.debug("calculating path " + origX + "," + origY + " to " + destX
				+ "," + destY);
		// Without a loaded graph, the wait animation that calculatePathAsync started is stopped
		// here, since no task will stop it.
		if (!graphLoaded) {
			com.renvinor.log.DebugLog.error("graph not loaded yet");
			Toast.makeText(getApplicationContext(),
					"\u06af\u0631\u0627\u0641 \u0628\u0627\u0631\u06af\u0630\u0627\u0631\u06cc \u0646\u0634\u062f\u0647 \u0627\u0633\u062a",
					Toast.LENGTH_LONG).show();
			stopWaitingAnimation();
		} else {
			com.renvinor.projection.Projection proj = mapView.getLayers().getBaseLayer().getDataProjection();
			// Each position is passed with the Y value first and the X value second. Only the first
			// segment starts at the start marker.
			endMarker.setPosition(proj.project(destY, destX));
			if (index == 1)
				startMarker.setPosition(proj.project(origY, origX));

			// The local route runs in RouteTask, which receives the segment index so its result
			// can be matched to the right pair of route markers.
			RouteTask routeTask = new RouteTask(this, origX, origY, destX, destY,
					index);
			routeTask.execute();
		}
	}

	public void calculatePathAsync(final int index, final double origX,
			final double origY, final double destX, final double destY,
			boolean detailed) {
		com.renvinor.log.DebugLog.debug("calculating path " + origX + "," + origY + " to " + destX
				+ "," + destY);
		startWaitingAnimation();
		startX = origX;
		startY = origY;
		endX = destX;
		endY = destY;
		// Local routing is used only when the graph has loaded and either the zoom is below
		// minRoutingZoom or the device is offline; every other case asks the server. With the
		// threshold at 11, zoom 12 while online goes to the server, and zoom 9 goes to the local
		// graph.
		if (!graphLoaded
				|| (mapView.getZoom() >= minRoutingZoom && android.NetworkState
						.isOnline())) {
			// detailed asks the server for alternate routes through MultiRouteCallback. Otherwise
			// a single segment is requested through RouteStepCallback, which carries index so the
			// result reaches the matching segment.
			mapView.getLayers().getBaseLayer().getDataProjection();
			RouteManager manager = new RouteManager();
			if (detailed)
				manager.requestAlternateRoutes(index, origX, origY, destX, destY,
						new MultiRouteCallback(this, origX, origY, destX,
								destY));
			else
				manager.requestRoute(index, origX, origY, destX,
						destY, new RouteStepCallback(this, origX, origY,
								destX, destY, index));
		} else {
			calculatePath(index, origX, origY, destX, destY);
		}
	}

	/**
	 * adds an interactive point to be shown on the geo object layer.
	 * 
	 * @param markerID
	 *            the id of the marker
	 * @param latitude
	 *            latitude of marker in map
	 * @param longitude
	 *            longitude of marker in map
	 * @param markerName
	 *            marker title
	 * @param markerDescription
	 *            marker description
	 * @param markerBitmap
	 *            bitmap of the marker shown on map
	 */
	public void addGeoObjectMarker(int markerID, double latitude, double longitude,
			String markerName, String markerDescription, ImageData markerBitmap,
			int category, boolean detailed) {
		// A null style, used when no bitmap came in, makes createMarker fall back to its default
		// pin style.
		com.renvinor.style.MarkerStyle markerStyle = null;

		Bitmap bitmap;
		if (markerBitmap != null && markerBitmap.getBitmap() != null) {
			bitmap = markerBitmap.getBitmap();
			markerStyle = com.renvinor.style.MarkerStyle.builder().setBitmap(bitmap).setSize(0.3f).build();
		}

		// Latitude and longitude are swapped here on purpose, because createMarker takes longitude
		// first.
		com.renvinor.element.Marker marker = createMarker(markerID, longitude, latitude, markerName,
				markerDescription, markerStyle,
				detailed);
		geoObjectLayer.addElement(marker);
	}

	/**
	 * adds an interactive point with category 0 to be shown on the geo object
	 * layer.
	 */
	public void addGeoObjectMarkerDefault(int markerID, double latitude, double longitude,
			String markerName, String markerDescription, ImageData markerBitmap,
			boolean detailed) {
		int category = 0;
		addGeoObjectMarker(markerID, latitude, longitude, markerName, markerDescription,
				markerBitmap, category, detailed);
	}

	public void startSession(Context context,
			String mapFileName, double longitude, double latitude,
			String licenseKey, MapPos maxBounds,
			MapPos minBounds) {
		this.licenseKey = licenseKey;
		boundsMax = new com.renvinor.geometry.MapPos(maxBounds.x, maxBounds.y, maxBounds.z);
		boundsMin = new com.renvinor.geometry.MapPos(minBounds.x, minBounds.y, minBounds.z);
		locationKnown = false;
		// The given coordinates start as the GPS position while locationKnown stays false until a
		// fix arrives.
		gpsLocation = new Location("");
		gpsLocation.setLatitude(latitude);
		gpsLocation.setLongitude(longitude);
		// These paths are static and shared by every instance, so the last call to startSession
		// decides them for all.
		internalDir = context.getApplicationInfo().dataDir + "/";
		externalDir = Environment.getExternalStorageDirectory() + "/"
				+ context.getPackageName() + "/";
		TransparentMapAdvancePortlet.mapFileName = mapFileName;
		TransparentMapAdvancePortlet.internalMapFileName = "internal_"
				+ mapFileName;
		TransparentMapAdvancePortlet.mapFileSource = mapFileName;
		TransparentMapAdvancePortlet.internalMapFileSource = "internal_"
				+ mapFileName;
		routeMarkers = new ArrayList();
		routePoints = new ArrayList();
		// The graph folder is the map file name without ".mob", and the zip carries the same base
		// name. For example, "city.mob" gives the folder "city" and "city.zip".
		mapName = mapFileName.replace(".mob", "");
		mapZipName = mapName + ".zip";
		this.context = context;
		// The order matters. Files are copied before the graph zip is handled, the selector and
		// manager exist before initMap builds its listener, and the map and its layers exist
		// before initViews and the location listener use them.
		copyMapAssets();
		prepareGraphData();
		initComponents();
		initMap();
		initViews();
		registerLocationListener();
	}

	/**
	 * Reads a "longitude,latitude" text and a sender name from the message bundle. "10.5,20.25"
	 * puts the friend marker at longitude 10.5 and latitude 20.25. A message without a comma
	 * throws ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
	 */
	public void onMessageReceived(Message msg) {
		String position = msg.getData().getString("message");
		String sender = msg.getData().getString("sender");
		String words[] = position.split(",");
		double longitude = Double.valueOf(words[0]);
		double latitude = Double.valueOf(words[1]);
		com.renvinor.geometry.MapPos geoPos = mapView.getLayers().getBaseLayer().getDataProjection().project(longitude, latitude);
		MarkerLabel metaData = new MarkerLabel(
				"\u0645\u0648\u0642\u0639\u06cc\u062a \u0641\u0631\u0633\u062a\u0627\u062f\u0647 \u0634\u062f\u0647 \u0627\u0632: "
						+ sender);
		// The fixed id -1000 marks this label as the friend position among the marker labels.
		metaData.setId(-1000);
		friendMarker.setLabel(metaData);
		friendMarker.setPosition(geoPos);
		friendMarker.setVisible(true);
		focusPoint(latitude, longitude, true);
	}

	/**
	 * This method adds a point to points which used in routing
	 */
	@Override
	public void addRoutePoint(com.renvinor.geometry.MapPos point) {
		routePoints.add(point);
	}

	/**
	 * Moves the map to the last long click point if the given point is inside
	 * the map bounds, otherwise informs the user.
	 */
	public void showPoint(com.renvinor.geometry.MapPos point, boolean detailed) {
		// Only the bounds test uses point. The map always moves to longClickPoint, so callers set
		// that field first, as focusPoint does.
		if (isInsideBounds(point)) {
			mapView.centerOn(longClickPoint, 1000);
		} else {
			showDialog("\u0634\u0645\u0627 \u062e\u0627\u0631\u062c \u0627\u0632 \u0645\u062d\u062f\u0648\u062f\u0647 \u0646\u0642\u0634\u0647\u200c \u0647\u0633\u062a\u06cc\u062f.", "");
		}
	}

	/**
	 * This method sets the state of portlet between the routing or getting
	 * information
	 * 
	 * @param state
	 *            new state of portlet
	 */
	public void setPortletState(MapMode state) {
		portletState = state;
	}

	/**
	 * This method shows an information message to user
	 * 
	 * @param title
	 *            title of informing dialog
	 * @param info
	 *            any information
	 */
	public abstract void showDialog(String message, String context);

	/**
	 * The result list becomes geoObjectItems, and its contents are copied into the adapter's own
	 * lists before notifying it. The old markers are then cleared and one marker per result is
	 * added using its layer's icon, or the default pin when the layer is unknown.
	 */
	public void showGeoObjectResults(ArrayList results) {
		geoObjectItems = results;
		ArrayList names = new ArrayList<String>();
		for (GeoObject point : (ArrayList<GeoObject>) geoObjectItems) {
			names.add(point.getName());
		}
		ArrayList points = geoObjectsAdapter.getPoints();
		points.clear();
		points.addAll(geoObjectItems);
		ArrayList strings = geoObjectsAdapter.getItems();
		strings.clear();
		strings.addAll(names);
		geoObjectsAdapter.notifyDataSetChanged();
		resetGeoObjects();
		int num;
		String message;
		// Zero results hides the results button and its swipe; any other count shows it with the
		// slide animation.
		if ((num = results.size()) == 0) {
			message = "\u0646\u0642\u0637\u0647 \u0627\u06cc \u06cc\u0627\u0641\u062a \u0646\u0634\u062f";
			hideGeoObjectsButton();
		} else {
			message = num + " \u0646\u0642\u0637\u0647 \u06cc\u0627\u0641\u062a \u0634\u062f";
			showGeoObjectsButton();
		}
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		geoObjectManager.buildLayerList();
		for (GeoObject point : (ArrayList<GeoObject>) results) {
			GeoObjectInfo layer = geoObjectManager.getLayer(point.getLayerId());
			ImageData markerBitmap = null;
			if (layer != null)
				markerBitmap = AssetUtils.loadImage(layer
						.getIconName());
			addGeoObjectMarker(point.getId(), point.getLatitude(), point.getLongitude(),
					point.getName(), "", markerBitmap, point.getLayerId(), true);

		}
		mapView.postInvalidate();
		// A single result is selected right away, which centers on it and opens its label.
		if (num == 1)
			selectGeoObject(0);
	}

	@Override
	public void handleCommandEvent(CommandEvent event) {
		// When there is no map yet and either the exit dialog is disabled or no event came, only
		// commandHandled is set.
		if (mapView == null && (!ExitDialog.enabled || event == null)) {
			commandHandled = true;
		} else {
			// -1 matches none of the action constants, so it falls to the final branch, clears
			// commandHandled and returns. Handled commands fall through and set commandHandled.
			int command = event != null && ExitDialog.enabled ? event.getCommandId() : -1;
			if (command == actionNone) {
				// nothing to do
			} else if (command == actionClearGeoObjects) {
				geoObjectLayer.reset();
			} else if (command == actionRouteStart || command == actionRouteEnd) {
				// nothing to do
			} else if (command == actionExit) {
				// Exit also requires the subclass's canExit to agree.
				if (canExit() && ExitDialog.enabled) {
					finish();
				}
			} else if (command == actionMenu) {
				// nothing to do
			} else if (command == actionDestination) {
				showDestinationDialog();
			} else {
				commandHandled = false;
				return;
			}
			commandHandled = true;
		}
	}

	public abstract void toggleFollowMode(boolean fromMapMove);

	public boolean isPointInBounds(double latitude, double longitude) {
		// Any point whose latitude plus longitude is below 1 is rejected before projecting, so (0,
		// 0) returns false. Every other point returns whatever isInsideBounds returns.
		if ((latitude + longitude) < 1)
			return false;
		return isInsideBounds(mapView.getLayers().getBaseLayer().getDataProjection().project(longitude, latitude));
	}

	public void setRouteButtonIcon(int iconResource) {
		ImageButton route = (ImageButton) findViewById(R.id.btnRoute);
		route.setImageResource(iconResource);
	}

	@Override
	public void addWaypoint(com.renvinor.geometry.MapPos point) {
		// The label is the marker count before the add. With only the start marker present, the
		// first waypoint is labelled "1" and sits at index 1.
		Bitmap pinMarker = com.renvinor.raster.RasterUtils.decodeResource(getResources(), R.drawable.map_pin_00);
		com.renvinor.style.MarkerStyle pinStyle = ((com.renvinor.style.MarkerStyle.Builder) com.renvinor.style.MarkerStyle.builder().setBitmap(pinMarker).setSize(0.5f)
				.setColor(Color.WHITE)).build();
		com.renvinor.element.Marker p = createMarker(0, 59.17, 32.875,
				String.valueOf(routeMarkers.size()), "", pinStyle, true);
		p.setPosition(point);
		routeLayer.addElement(p);
		routeMarkers.add(p);
	}

	public abstract void setTitleText(String title);

	public void showMainLayout() {
		setContentView(R.layout.map_sama_main);
	}

	public abstract void selectMarkerPoint(int pointId);

	@Override
	public void setStartPoint(com.renvinor.geometry.MapPos point) {
		// Starting a route clears both layers and the marker list. routeMarkers then holds only
		// startMarker, so later waypoints and the end marker are appended after it.
		pickLayer.reset();
		routeLayer.reset();
		routeMarkers.clear();
		routeMarkers.add(startMarker);
		routeLayer.addElement(startMarker);
		endMarker.setVisible(false);
		startMarker.setPosition(point);
		startMarker.setVisible(true);
		Toast.makeText(this, R.string.message_second_point,
				Toast.LENGTH_SHORT).show();
		// In two-point mode the button icon asks for the second point; multi-point mode leaves the
		// icon alone.
		if (routeSelector.mode == MeasureMode.TWO_POINT) {
			setRouteButtonIcon(R.drawable.map_route_point_2);
		}
	}

	void loadGraph(String graphFolder) {
		com.renvinor.log.DebugLog.debug("loading graph (" + graphFolder + ") ... ");
		new GraphLoadTask(this, graphFolder).execute();
	}

	public abstract void runCommand(int commandId);

	@Override
	public void setEndPoint(com.renvinor.geometry.MapPos point) {
		// The end marker is appended after any waypoints, so it is always the last entry and the
		// last segment's index equals routeMarkers.size() - 1.
		routeLayer.addElement(endMarker);
		routeMarkers.add(endMarker);
		endMarker.setPosition(point);
		endMarker.setVisible(true);
	}

	/**
	 * The bounds test of the point is evaluated, but every point is accepted.
	 * 
	 * @param point
	 *            web mercator's x and y points
	 * @return always true
	 */
	public boolean isInsideBounds(com.renvinor.geometry.MapPos point) {
		// The box is widened past the stored bounds by 20000 and 15000 in x and by 30000 and 20000
		// in y, in projected units.
		if (point.x >= boundsMin.x - 20000.0 && point.x <= boundsMax.x + 15000.0
				&& point.y >= boundsMin.y - 30000.0 && point.y <= boundsMax.y + 20000.0) {
		}
		return true;
	}

	public void openLayersMenu() {
		hideLongClickMenu();
		// The sliding menu and the panel are both opened. The panel is toggled only when closed,
		// because toggle flips its state.
		layersMenu.showMenu(true);
		if (!layersPanel.isOpen) {
			layersPanel.toggle();
		}
	}

	/**
	 * Each menu or panel is closed only if open, since toggle would otherwise open a closed panel.
	 */
	public void closeMenus() {
		hideLongClickMenu();
		if (layersMenu.isMenuShowing())
			layersMenu.showContent(true);
		if (geoObjectsMenu.isMenuShowing()) {
			geoObjectsMenu.showContent(true);
		}
		if (layersPanel.isOpen) {
			layersPanel.toggle();
		}
		if (geoObjectsPanel.isOpen) {
			geoObjectsPanel.toggle();
		}
	}

	public void startWaitingAnimation() {
		// A fresh animation turns the icon 0 to 360 degrees about its center every 1200 ms,
		// linearly and without end. stopWaitingAnimation cancels only the one stored last, so it
		// needs a prior start.
		waitingAnimation = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		waitingAnimation.setDuration(1200L);
		waitingAnimation.setInterpolator(new LinearInterpolator());
		waitingAnimation.setRepeatMode(Animation.RESTART);
		waitingAnimation.setRepeatCount(Animation.INFINITE);
		findViewById(R.id.ivWating).setVisibility(View.VISIBLE);
		findViewById(R.id.ivWating).startAnimation(waitingAnimation);
	}

	public boolean handleBackPressed() {
		boolean handled = true;
		// Back presses are handled in priority order: the long-click menu first, then any sliding
		// menu, then any open panel. false is returned so the caller can apply its own behaviour.
		if (longClickMenuShown) {
			hideLongClickMenu();
		} else if (layersMenu.isMenuShowing() || geoObjectsMenu.isMenuShowing()) {
			closeMenus();
		} else if (layersPanel.isOpen || geoObjectsPanel.isOpen) {
			closeMenus();
		} else {
			handled = false;
		}
		return handled;
	}

	public void pauseMapRendering() {
		mapView.pause();
	}

	public void clearGeoObjectMarkers() {
		// Removes each marker from the geo object layer and then resets it. shrineMarker is also
		// taken off mainLayer; focusShrine adds it back.
		for (com.renvinor.element.Marker marker : (Collection<com.renvinor.element.Marker>) geoObjectLayer.getElementList())
			geoObjectLayer.removeElement(marker);
		geoObjectLayer.reset();
		mainLayer.removeElement(shrineMarker);
	}

	/**
	 * Returns everything route-related to the idle state: the route box is hidden, the markers
	 * hidden and removed, both point lists emptied, the selector reset and the mode set to NORMAL.
	 */
	public void resetRoute() {
		LinearLayout routeContainer = (LinearLayout) findViewById(R.id.llayRoute);
		routeContainer.setVisibility(View.INVISIBLE);
		setRouteButtonIcon(R.drawable.map_route_ready);
		startMarker.setVisible(false);
		endMarker.setVisible(false);
		for (com.renvinor.element.Marker marker : (Collection<com.renvinor.element.Marker>) routeLayer.getElementList())
			routeLayer.removeElement(marker);
		routeLayer.reset();
		pickLayer.reset();
		routePoints.clear();
		routeMarkers.clear();
		routeSelector.reset();
		portletState = MapMode.NORMAL;
	}

	public void stopWaitingAnimation() {
		waitingAnimation.cancel();
		waitingAnimation.reset();
		findViewById(R.id.ivWating).clearAnimation();
		findViewById(R.id.ivWating).setVisibility(View.INVISIBLE);
	}

	public void resumeMapRendering() {
		mapView.resume();
	}

	@Override
	public void recalculateRoute() {
		// routeDistance is reset here because updateRouteResult adds each segment's distance onto
		// it.
		this.routeDistance = 0;
		// With only the start marker there is nothing to route. With two markers a single detailed
		// request is made from routePoints 0 and 1, so routePoints must hold those two entries.
		if (routeMarkers.size() == 1) {
			return;
		} else if (routeMarkers.size() == 2) {
			calculatePathAsync(1, ((com.renvinor.geometry.MapPos) routePoints.get(0)).x,
					((com.renvinor.geometry.MapPos) routePoints.get(0)).y,
					((com.renvinor.geometry.MapPos) routePoints.get(1)).x,
					((com.renvinor.geometry.MapPos) routePoints.get(1)).y, true);
		} else {
			// For three or more points, the same routing choice as calculatePathAsync applies. The
			// server case sends every point in one request. The local case sends one request per
			// consecutive pair, with indices 1 to n-1, and those results are gathered by
			// updateRouteResult.
			if (!graphLoaded
					|| (mapView.getZoom() >= minRoutingZoom && android.NetworkState
							.isOnline())) {
				calculateRoute(routePoints, false);
			} else {
				for (int i = 1; i < routePoints.size(); i++) {
					calculatePathAsync(i, ((com.renvinor.geometry.MapPos) routePoints.get(i - 1)).x,
							((com.renvinor.geometry.MapPos) routePoints.get(i - 1)).y,
							((com.renvinor.geometry.MapPos) routePoints.get(i)).x,
							((com.renvinor.geometry.MapPos) routePoints.get(i)).y, false);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Location updates are stopped after the superclass teardown so no further GPS callbacks
		// reach this activity.
		LocationService.getInstance().stopUpdates();
	}

	/**
	 * Keeps the map components over a configuration change of the device
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		com.renvinor.log.DebugLog.debug("onRetainNonConfigurationInstance");
		// The returned components come back through getLastNonConfigurationInstance in initMap
		// after the activity is recreated.
		return mapView.getComponents();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mapView.startMapping();
		// the location updates that onStop stopped
		registerLocationListener();
	}

	@Override
	protected void onStop() {
		// Location updates stop before the superclass stop, and map rendering stops after it;
		// onStart undoes both in reverse order.
		LocationService.getInstance().stopUpdates();
		super.onStop();
		mapView.stopMapping();
	}

	public void registerLocationListener() {
		LocationMarker locationMarker = new LocationMarker();
		// Needs the base layer's projection, so it can run only after initMap has set the base
		// layer. Updates are stopped first, and then a new listener is added with a fresh location
		// marker.
		com.renvinor.projection.Projection proj = mapView.getLayers().getBaseLayer().getDataProjection();
		// Update location marker when we get updates
		LocationService.getInstance().stopUpdates();
		LocationService.getInstance().addListener(
				new GpsLocationListener(this, locationMarker, proj));
	}

	public abstract void onLocationStateChanged();

	public MapPos getFocusLocation() {
		// The view's focus point is in projected coordinates; unproject turns it back into
		// geographic values, returned as a framework MapPos.
		com.renvinor.geometry.MapPos mercator = mapView.getFocusPoint();
		com.renvinor.geometry.MapPos unproj = mapView.getLayers().getBaseLayer().getDataProjection().unproject(mercator.x, mercator.y);
		return new MapPos(unproj.x, unproj.y, unproj.z);
	}

	public abstract boolean canExit();

	public void refreshMapUi() {
		// Posts the list refresh to the UI thread, so the method may be called from background
		// callbacks.
		this.runOnUiThread(new RefreshListRunnable(this));
	}
}
