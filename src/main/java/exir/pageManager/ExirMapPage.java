/*
 * Simpler map screen on MapViewerPage that draws into a MapCanvas and hands commands, taps and
 * exit to a MapPortlet holder from HolderRegistry. onCreate sets up the canvas and layers, binds
 * to the holder, loads the page's map data and then the holder's, reloads the map and calls
 * finishSetup, in that order. The command id given through PageCallback is simply stored in
 * selectedId and read back. Leaving, by back or showMenu, releases holder resources and the map
 * engine before finishing.
 */
package exir.pageManager;

import android.IntentParams;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import bookmap.map.MapCanvas;
import bookmap.pages.MapViewerPage;

import sama.framework.app.AppViewer;
import sama.framework.event.MenuEvent;
import sama.framework.util.FileUtils;
import utils.registry.HolderRegistry;

public class ExirMapPage extends MapViewerPage implements PageCallback {
    /**
     * Refers to the latest page, set by both constructors and at the end of onCreate. getInstance
     * returns null until a page has been built.
     */
    private static ExirMapPage instance;
    private MapPortlet holder;
    public int selectedId;

    public ExirMapPage() {
        instance = this;
    }

    public ExirMapPage(MapPortlet portlet) {
        this.mapCanvas = new MapCanvas();
        this.holder = portlet;
        instance = this;
    }

    public static ExirMapPage getInstance() {
        return instance;
    }

    @Override
    public void handleAction(MenuEvent event) {
        super.handleAction(event);
    }

    @Override
    public void setCommandId(int commandId) {
        this.selectedId = commandId;
    }

    @Override
    public boolean canFinish() {
        return this.holder.activateLayers();
    }

    @Override
    public boolean handleTapIndex(int index) {
        // The tap index is passed to the holder as a detail point, and the holder's result is
        // returned as whether the tap was handled.
        return this.holder.selectDetailPoint(index);
    }

    @Override
    public int getCommandId() {
        return this.selectedId;
    }

    @Override
    public PageController getController() {
        return this.holder;
    }

    @Override
    public void onPageReset() {
    }

    protected void bindHolder() {
        this.holder.attachMapPage(this);
    }

    @Override
    public void showMenu() {
        this.holder.releaseResources();
        // mapEngine may be null, so the reset and then the release run only when it exists.
        if (this.mapEngine != null) {
            this.mapEngine.resetMapState();
            this.mapEngine.release();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (!this.holder.isBackHandled()) {
            showMenu();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Without a registry no holder can be resolved, so the page exits before super.onCreate.
        if (HolderRegistry.instance == null) {
            exitIfNeeded(bundle);
            return;
        }
        super.onCreate(bundle);
        if (this.appViewer == null) {
            this.appViewer = AppViewer.getInstance();
        }
        this.appViewer.setCurrentIntent(getIntent());
        this.appViewer.setCurrentPortlet(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FileUtils.currentActivity = this;
        // A fresh canvas is created here, replacing any canvas set by the portlet constructor.
        this.mapCanvas = new MapCanvas();
        setContentView(this.mapCanvas);
        initLayers();
        this.intentParams = new IntentParams(getIntent());
        // The holder is bound before any loading step, because the loading steps and finishSetup
        // call into it.
        this.holder = (MapPortlet) HolderRegistry.getInstance().get(getIntent().getIntExtra("holder", 0));
        bindHolder();
        loadMapData();
        this.holder.loadMapData();
        reloadMap();
        this.holder.finishSetup();
        instance = this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false suppresses the options menu. Any item that does arrive is still run as a
        // holder command.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        this.holder.runCommand(item.getItemId());
        return true;
    }
}
