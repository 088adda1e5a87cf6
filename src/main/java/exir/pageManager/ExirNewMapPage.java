/*
 * Runs a map page portlet whose ExirMapHolder comes from HolderRegistry under the "holder" intent
 * extra. Its own map hooks, refresh and event methods are empty, so the holder's refreshView,
 * finishSetup, buildMenu and handleMenuItem do the work. onCreate registers the page with
 * AppViewer, sets up the window and then calls the hooks and holder steps in a fixed sequence.
 * Back closes the page through finishPage unless the holder claims it.
 */
package exir.pageManager;

import android.IntentParams;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import sama.framework.app.AppViewer;
import sama.framework.app.Portlet;
import sama.framework.event.Event;
import sama.framework.util.FileUtils;
import utils.registry.HolderRegistry;

public class ExirNewMapPage extends Portlet implements ExirPage {
    /**
     * Refers to the most recently constructed or created page; it is set in the constructor and
     * again at the end of onCreate.
     */
    private static ExirNewMapPage instance;
    private ExirMapHolder holder;
    public int index;

    public ExirNewMapPage() {
        instance = this;
    }

    public void initMap() {
    }

    public void loadMap() {
    }

    @Override
    public void onEvent(Event event) {
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int getIndex() {
        return this.index;
    }

    @Override
    public PageController getHolder() {
        return this.holder;
    }

    @Override
    public void clearContent() {
    }

    @Override
    public void onShow() {
    }

    protected void refresh() {
    }

    public void finishPage() {
        // Holder resources are released before finish() closes the activity.
        holder.releaseResources();
        finish();
    }

    @Override
    public void onBackPressed() {
        // The page closes unless the holder took the Back key.
        if (!holder.isBackHandled()) {
            finishPage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The registry's static field is checked directly; when it is null, the method returns
        // before super.onCreate.
        if (HolderRegistry.instance == null) {
            exitIfNeeded(savedInstanceState);
            return;
        }
        super.onCreate(savedInstanceState);
        if (appViewer == null) {
            appViewer = AppViewer.getInstance();
        }
        appViewer.setCurrentIntent(getIntent());
        appViewer.setCurrentPortlet(this);
        // Android requires window features to be requested before content is added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FileUtils.currentActivity = this;
        setupWindow();
        intentParams = new IntentParams(getIntent());
        holder = (ExirMapHolder) HolderRegistry.getInstance().get(getIntent().getIntExtra("holder", 0));
        // refresh, loadMap and initMap are empty in this class, so only the holder calls in this
        // sequence do work.
        refresh();
        loadMap();
        holder.refreshView();
        initMap();
        holder.finishSetup();
        instance = this;
    }

    /**
     * Item 7 is added only when "detailSignalName" is non-empty, and item 4 only when
     * "layersSignalName" is. Both ids reach holder.handleMenuItem through onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        holder.buildMenu(menu, false);
        // The attribute is read with null as its first argument, while the other pages pass the
        // holder.
        String detailSignal = holder.config.getAttribute(null, "detailSignalName");
        if (detailSignal != null && detailSignal.length() > 0) {
            // The title is a fixed string literal rather than an Android resource.
            menu.add(0, ExirMapHolder.DETAILS_ITEM, 0, "\u062c\u0632\u06cc\u06cc\u0627\u062a");
        }
        String layersSignal = holder.config.getAttribute(null, "layersSignalName");
        if (layersSignal != null && layersSignal.length() > 0) {
            menu.add(0, ExirMapHolder.LAYERS_ITEM, 0, "\u0644\u0627\u06cc\u0647 \u0647\u0627");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        holder.handleMenuItem(item.getItemId());
        return true;
    }
}
