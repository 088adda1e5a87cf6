package exir.pageManager;

import static com.ralvivik.mobile.portal.pages.ListJobsTest.list;
import static com.ralvivik.mobile.portal.pages.ListJobsTest.openModule;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sama.framework.assets.AssetUtils;
import sama.framework.controls.list.ListItem;

/** The list page's rules: the items built from the table, and a tapped row's selection. */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {

    @Test
    public void buildItemsDefaultIdIconsAndValueColumn() throws Exception {
        ExirListviewPage page = (ExirListviewPage) openModule("places");
        ListviewPortlet holder = page.getHolder();
        // defaultId 12 is the second row
        assertEquals(1, holder.selectedPosition);
        // the row's icon, or the generic icon when the row has none
        assertEquals(AssetUtils.loadBitmap("qibla.png"), ((ListItem) list(page).getAdapter().getItem(0)).icon);
        assertEquals(AssetUtils.loadBitmap("prayer.png"), ((ListItem) list(page).getAdapter().getItem(1)).icon);
        holder.config.attributes.remove("genericIcon");
        holder.config.attributes.put("defaultId", "99");
        holder.refreshDatasource();
        assertNull(((ListItem) list(page).getAdapter().getItem(1)).icon);
        assertEquals(0, holder.selectedPosition);
        // a value column that is not a whole number stops the build
        holder.config.attributes.put("valueField", "Title");
        try {
            holder.refreshDatasource();
            fail();
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void tableRowSelectionWithAndWithoutValueField() throws Exception {
        ExirListviewPage page = (ExirListviewPage) openModule("places");
        ListviewPortlet holder = page.getHolder();
        // a text profile lists the table's rows themselves
        holder.config.attributes.put("textProfile", "plain");
        holder.refreshDatasource();
        list(page).performItemClick(null, 2, 0);
        assertEquals(13, page.getSelectedId());
        assertEquals("13 Isfahan ", page.getSelectedText());
        holder.config.attributes.remove("valueField");
        list(page).performItemClick(null, 3, 0);
        assertEquals(3, page.getSelectedId());
        assertEquals(3, page.getSelectedPosition());
    }
}
