/*
 * Map screen built on TransparentMapAdvancePortlet that hands commands, marker selection, back
 * handling and teardown to a MapPortlet holder taken from HolderRegistry. onCreate stops early
 * when the registry is absent. Otherwise it sets up the window, layers and intent parameters,
 * resolves the holder, attaches to it, and loads either a map group file (advance mode) or plain
 * map data before calling finishSetup. Zoom buttons and the position button are wired afterwards.
 * Follow mode ties GpsChecker and GpsTracker state to locationKnown, and onLocationStateChanged
 * shows that state on the position button.
 */
package exir.pageManager;

import android.GpsChecker;
import android.IntentParams;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvivik.samaMap.TransparentMapAdvancePortlet;

import exir.storage.LocationStore;
import sama.framework.app.AppViewer;
import sama.framework.event.MenuEvent;
import sama.framework.geometry.MapPos;
import sama.framework.gps.GpsTracker;
import utils.registry.HolderRegistry;

public class ExirMapAdvancePage extends TransparentMapAdvancePortlet {
    public static int MAP_REQUEST_CODE = 811;
    /**
     * Set by each constructor and again at the end of onCreate, so it refers to the most recently
     * built page.
     */
    static ExirMapAdvancePage instance;
    /**
     * Read only by toggleFollowMode: when GPS is reported off, a false value both shows the
     * warning dialog and blocks the toggle.
     */
    public boolean gpsEnabled;
    public boolean networkSelected;
    public Handler handler;
    public MapPortlet holder;
    private View myPositionButton;
    TextView infoView;
    private TextView titleView;

    public ExirMapAdvancePage() {
        super(null);
        // The handler is created in both constructors, so it exists before onCreate runs.
        this.handler = new MapAdvanceHandler(this);
        instance = this;
    }

    public ExirMapAdvancePage(MapPortlet portlet) {
        super(null);
        this.handler = new MapAdvanceHandler(this);
        this.holder = portlet;
        instance = this;
    }

    /**
     * Stores the focus point as strings, y as latitude and x as longitude, so it is saved before a
     * command runs.
     */
    private void updateLocation() {
        MapPos pos = getFocusLocation();
        LocationStore.save(null, "latitude", "" + pos.y);
        LocationStore.save(null, "longitude", "" + pos.x);
    }

    public void zoomIn() {
        this.mapView.zoomIn();
    }

    public void zoomOut() {
        this.mapView.zoomOut();
    }

    private View.OnClickListener createZoomListener(boolean zoomIn) {
        return new MapAdvanceClickListener(this, zoomIn);
    }

    /**
     * An empty message does nothing, which lets toggleFollowMode call showDialog("", "")
     * harmlessly. The dialog's gps flag is true only when the context is exactly "gps". A null
     * message throws, and a null context throws whenever the message is non-empty.
     */
    @Override
    public void showDialog(String message, String context) {
        if (message.length() != 0) {
            new AttentionDialog(this, this, context.equals("gps"), message).show();
        }
    }

    @Override
    public void handleMenuEvent(MenuEvent event) {
        super.handleMenuEvent(event);
    }

    /**
     * Acts only when the location is known or the call is not from a map move. With GPS off, it
     * warns unless gpsEnabled is set, and it stops unless GpsChecker.isGpsOn() and gpsEnabled are
     * both true. Past that point locationKnown flips, true to false and false to true. When it
     * ends true, location updates start, and the map centres on the tracker's fix if the tracker
     * is connected.
     */
    @Override
    public void toggleFollowMode(boolean fromMapMove) {
        if (this.locationKnown || !fromMapMove) {
            if (!GpsChecker.isGpsOn(false)) {
                if (!this.gpsEnabled) {
                    showDialog("جی.پی.اس خاموش میباشد", "gps");
                }
                if (!GpsChecker.isGpsOn() || !this.gpsEnabled) {
                    return;
                }
            }
            // The tracker is reset before locationKnown flips and before its connected flag is
            // read below.
            GpsTracker.getInstance().reset();
            showDialog("", "");
            this.locationKnown = !this.locationKnown;
            onLocationStateChanged();
            if (this.locationKnown) {
                registerLocationListener();
                if (GpsTracker.getInstance().connected) {
                    focusPoint(GpsTracker.getInstance().latitude, GpsTracker.getInstance().longitude, true);
                }
            }
        }
    }

    @Override
    public void setTitleText(String title) {
        // titleView is assigned only in onCreate, so calling this before then throws.
        this.titleView.setText(title);
    }

    @Override
    public void selectMarkerPoint(int pointId) {
        this.holder.selectMarkerPoint(pointId);
    }

    /**
     * Saves the focus location first, as onOptionsItemSelected does, then runs the command.
     */
    @Override
    public void runCommand(int id) {
        updateLocation();
        this.holder.runCommand(id);
    }

    @Override
    public void onBackPressed() {
        // Base-class back handling runs first, then the holder's. Only if both decline is the page
        // closed, which also releases the holder's resources.
        if (!super.handleBackPressed() && !this.holder.isBackHandled()) {
            closePage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A null registry means no holder can be resolved, so the page exits before super.onCreate
        // runs.
        if (HolderRegistry.instance == null) {
            exitIfNeeded(savedInstanceState);
            return;
        }
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (this.appViewer == null) {
            this.appViewer = AppViewer.getInstance();
        }
        this.appViewer.setCurrentIntent(getIntent());
        this.appViewer.setCurrentPortlet(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        showMainLayout();
        initLayers();
        this.intentParams = new IntentParams(getIntent());
        // The holder is fetched after layers and intent params are set up. No null check follows,
        // so an unknown holder id fails at initComponents.
        this.holder = (MapPortlet) HolderRegistry.getInstance().get(getIntent().getIntExtra("holder", 0));
        initComponents();
        // In advance mode a map group is loaded only when a file name is known, and without one
        // nothing is loaded before finishSetup. Outside advance mode the holder loads plain map
        // data.
        if (this.holder.mapAdvance) {
            String mapFile = this.holder.getMapFileName();
            if (mapFile != null) {
                this.holder.loadMapGroup(this, mapFile);
            }
        } else {
            this.holder.loadMapData();
        }
        this.holder.finishSetup();
        // Reassigned here so the static field refers to this page even if another page was
        // constructed in the meantime.
        instance = this;
        ((ImageButton) findViewById(com.sama.R.id.btnZoomIn)).setOnClickListener(createZoomListener(true));
        ((ImageButton) findViewById(com.sama.R.id.btnZoomOut)).setOnClickListener(createZoomListener(false));
        this.titleView = (TextView) findViewById(com.sama.R.id.tvTitle);
        // The initial title shows the current zoom level followed by a fixed suffix.
        this.titleView.setText("zoom: " + this.zoomLevel + " (آفلاین)");
        // The position button is looked up only if the map is already ready at this point.
        // Otherwise it stays null and onLocationStateChanged leaves it alone.
        if (this.mapReady) {
            this.myPositionButton = findViewById(com.sama.R.id.btnMyPossition);
            this.myPositionButton.setOnClickListener(new MyPositionClickListener(this));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both the options menu and the hardware menu key open the layers menu.
        super.openLayersMenu();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                super.openLayersMenu();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the layers menu, saves the focus location, then runs the item id as a holder
        // command, in the same order as runCommand.
        super.openLayersMenu();
        updateLocation();
        this.holder.runCommand(item.getItemId());
        return true;
    }

    @Override
    public void onLocationStateChanged() {
        // There are three states. Following with a connected tracker shows receiving and is
        // clickable. Following while the tracker is not connected shows connecting and is not
        // clickable. Not following shows disconnected and is clickable. Nothing happens while the
        // button is unset.
        if (this.myPositionButton != null) {
            if (this.locationKnown) {
                if (GpsTracker.getInstance().connected) {
                    this.myPositionButton.setBackgroundResource(com.saba.R.drawable.gps_receiving);
                    this.myPositionButton.setClickable(true);
                    return;
                }
                this.myPositionButton.setBackgroundResource(com.saba.R.drawable.gps_connecting);
                this.myPositionButton.setClickable(false);
                return;
            }
            this.myPositionButton.setBackgroundResource(com.saba.R.drawable.gps_disconnected);
            this.myPositionButton.setClickable(true);
        }
    }

    @Override
    public boolean canExit() {
        // Exit is allowed only when the holder's activateLayers returns true.
        return this.holder.activateLayers();
    }

    protected void initComponents() {
        this.holder.attachAdvancePage(this);
    }

    public void closePage() {
        // Holder resources are released before the activity finishes.
        this.holder.releaseResources();
        finish();
    }
}
