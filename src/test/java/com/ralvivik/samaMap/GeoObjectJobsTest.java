package com.ralvivik.samaMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.renvinor.element.Marker;
import com.renvinor.style.MarkerStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import exir.pageManager.ExirMapAdvancePage;
import geodata.GeoDataServer;

/** The advanced map's geo objects through the map page: search, layer toggles and the data update. */
@RunWith(RobolectricTestRunner.class)
public class GeoObjectJobsTest {
    private final MapAdvanceJobsTest map = new MapAdvanceJobsTest();
    private ExirMapAdvancePage page;

    private Adapter search(String text) {
        ((EditText) page.findViewById(R.id.etSearch)).setText(text);
        map.click(R.id.btnSearch);
        return ((ListView) page.findViewById(R.id.lvGeoObjects)).getAdapter();
    }

    /** The width of a marker's picture: 0.3 for a layer's icon, 0.5 for the default marker. */
    private static float width(Object marker) {
        return ((MarkerStyle) ((Marker) marker).getStyleSet().getZoomStyle(10)).width / 500000f;
    }

    @Test
    public void searchListsAndMarksTheHitsAndSelectsOne() throws Exception {
        page = map.open();
        // several hits: a row and a marker with the layer's icon each
        assertEquals(3, search("مسجد").getCount());
        assertEquals("3 نقطه یافت شد", ShadowToast.getTextOfLatestToast());
        assertEquals(3, map.places().size());
        for (Object marker : map.places())
            assertEquals(0.3f, width(marker), 1e-6f);
        assertEquals(View.VISIBLE, page.findViewById(R.id.btnShowGeoObjects).getVisibility());
        // a tapped row is selected: the map centres on it
        ((ListView) page.findViewById(R.id.lvGeoObjects)).performItemClick(null, 2, 2);
        map.frames(30);
        assertEquals(59.622, map.focus().x, 1e-3);
        // none: no row, no marker, no list button
        assertEquals(0, search("بازار").getCount());
        assertEquals("نقطه ای یافت نشد", ShadowToast.getTextOfLatestToast());
        assertEquals(0, map.places().size());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.btnShowGeoObjects).getVisibility());
        // Arabic kaf and spaces, by the keyboard's search key: normalized, one hit, selected, panel closed
        map.click(R.id.btnShowGeoObjects);
        ((EditText) page.findViewById(R.id.etSearch)).setText(" مسجد كبود ");
        ((EditText) page.findViewById(R.id.etSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        map.frames(30);
        assertEquals("مسجد کبود", ((ListView) page.findViewById(R.id.lvGeoObjects)).getAdapter().getItem(0));
        assertEquals(59.601, map.focus().x, 1e-3);
        assertFalse(((TransparentMapAdvancePortlet) page).geoObjectsPanel.isOpen);
    }

    @Test
    public void aLayerTurnedOffLeavesTheResultsAndMarkers() throws Exception {
        page = map.open();
        assertEquals(2, search("مشهد").getCount());
        map.click(R.id.btnLayers);
        ListView layers = (ListView) page.findViewById(R.id.lvGeoLayers);
        CheckBox mosques = (CheckBox) layers.getAdapter().getView(0, null, layers);
        assertEquals("مساجد", mosques.getText().toString());
        mosques.performClick();
        // closing the panel shows the search again, over the layers turned on
        page.onBackPressed();
        assertEquals("هتل مشهد", ((ListView) page.findViewById(R.id.lvGeoObjects)).getAdapter().getItem(0));
        assertEquals(1, map.places().size());
        assertEquals(1, search("مشهد").getCount());
        assertFalse(((CheckBox) layers.getAdapter().getView(0, null, layers)).isChecked());
    }

    @Test
    public void updateStoresTheServersLayersAndPoints() throws Exception {
        GeoDataServer server = new GeoDataServer("/geodata/geo-data.txt");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("geo_data_server", server.url()).commit();
        page = map.open();
        ListView layers = (ListView) page.findViewById(R.id.lvGeoLayers);
        map.click(R.id.btnLayers);
        map.click(R.id.ibSettings);
        ((ListView) page.findViewById(R.id.lvSettings)).performItemClick(null, 0, 0);
        for (int i = 0; i < 100 && layers.getAdapter().getCount() < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("بیمارستان ها", layers.getAdapter().getItem(2));
        // the answer's two new points, each in the layer of its sub category; a layer without an icon gives the default marker
        assertEquals(2, search("هتل").getCount());
        assertEquals(1, search("بیمارستان").getCount());
        assertEquals(0.5f, width(map.places().iterator().next()), 1e-6f);
        // the stored data stays when the map opens again
        page = map.open();
        assertEquals(1, search("بیمارستان").getCount());
        server.stop();
    }
}
