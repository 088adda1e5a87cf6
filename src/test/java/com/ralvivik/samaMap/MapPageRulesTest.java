package com.ralvivik.samaMap;

import static org.junit.Assert.*;

import android.content.Context;

import com.ralvivik.samaMap.map.MbTilesSource;
import com.renvinor.geometry.MapTile;
import com.renvinor.projection.WebMercatorProjection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.ralvivik.mobile.portal.pages.ListJobsTest;
import exir.pageManager.ExirMapAdvancePage;

import java.io.File;

import sama.framework.util.FileUtils;

/** The rules the advanced map page rests on. */
@RunWith(RobolectricTestRunner.class)
public class MapPageRulesTest {

    @Test
    public void shippedMapReadsItsBoundsAndTilesByFlippedRow() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File map = new File(context.getFilesDir(), "mashhad.mob");
        FileUtils.copyAsset(context, "mashhad.mob", map.getPath());
        MbTilesSource source = new MbTilesSource(new WebMercatorProjection(), 5, 11, map.getPath());
        assertEquals("59.45,36.2,59.75,36.4", source.getMetadata().get("bounds"));
        // the shrine's tile at zoom 11 is x 1363, y 802 counted from the north: row 2047 - 802 in the file
        assertNotNull(source.loadTile(new MapTile(1363, 802, 11, 0)));
        assertNull(source.loadTile(new MapTile(1363, 2047 - 802, 11, 0)));
    }

    /** Tiles are chosen half a level per doubling of the screen density past 240 dpi. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void denseScreensTakeTilesOfALowerZoom() throws Exception {
        ExirMapAdvancePage page = (ExirMapAdvancePage) ListJobsTest.openModule("advancedMap");
        assertEquals(-0.5f, page.mapView.getOptions().getZoom(), 1e-6f);
    }
}
