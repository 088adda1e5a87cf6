/*
 * Opens the content page the way the app reaches it and checks how it builds its form from the
 * page config: a title, spanned texts, images sized from their attributes, a background colour and
 * an options menu. `reload` swaps in a config of given items and rebuilds the same form layout, so
 * the later tests check one attribute rule at a time. Assertions assume a screen 320 pixels wide.
 */
package com.ralvivik.mobile.portal.pages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.io.ByteArrayInputStream;

import com.ralvivik.mobile.portal.R;
import com.ralvivik.mobile.portal.engine.PortalEngine;

import exir.config.ConfigNode;
import exir.pageManager.ExirMenuPage;
import exir.pageManager.ExirMultiContentPage;
import sama.framework.app.TreeItem;

/** The content page as the app joins it: FirstPage -> the "About" module -> its texts, images and menu. */
@RunWith(RobolectricTestRunner.class)
public class ContentPageTest {

    static ExirMultiContentPage contentPage() throws Exception {
        // Reached by opening the "about" module through the same path the module list test uses.
        return (ExirMultiContentPage) ListJobsTest.openModule("about");
    }

    /** Shows the page with these items in place of its own. */
    static LinearLayout reload(ExirMultiContentPage page, String items) throws Exception {
        // The items are wrapped in a `page` element and replace the holder's config.
        // `clearContent()` then rebuilds the form from it, which is why the same layout is
        // returned.
        page.getHolder().config = ConfigNode.parse(new ByteArrayInputStream(("<page>" + items + "</page>").getBytes("UTF-8")));
        page.clearContent();
        return (LinearLayout) page.findViewById(com.saba.R.id.form_layout);
    }

    static void assertSize(int width, int height, View view) {
        assertEquals(width, view.getLayoutParams().width);
        assertEquals(height, view.getLayoutParams().height);
    }

    static int spans(View text) {
        Spanned spanned = (Spanned) ((TextView) text).getText();
        // Counts only background-colour spans, the kind the `span` attributes add.
        return spanned.getSpans(0, spanned.length(), BackgroundColorSpan.class).length;
    }

    @Test
    public void contentModuleShowsTextsImagesAndRunsItsMenu() throws Exception {
        ExirMultiContentPage page = contentPage();
        LinearLayout layout = (LinearLayout) page.findViewById(com.saba.R.id.form_layout);
        // The children are, in order, a title, a text with a highlight span, two images and one
        // further view.
        assertEquals(5, layout.getChildCount());
        assertEquals("About this portal", ((TextView) layout.getChildAt(0)).getText().toString());
        Spanned text = (Spanned) ((TextView) layout.getChildAt(1)).getText();
        BackgroundColorSpan span = text.getSpans(0, text.length(), BackgroundColorSpan.class)[0];
        assertEquals("qibla", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        // the screen is 320 wide: "50%" of it for a 192 x 96 asset, 120 pixels for the held 160 x 160 "$aboutPhoto"
        assertSize(160, 80, layout.getChildAt(2));
        assertSize(120, 120, layout.getChildAt(3));
        // The page background colour comes from the config and is set on the form layout.
        assertEquals(0xFFFFF8E1, ((ColorDrawable) layout.getBackground()).getColor());

        RoboMenu menu = new RoboMenu(page);
        page.onCreateOptionsMenu(menu);
        assertEquals("Zekr", menu.getItem(0).getTitle().toString());
        page.onOptionsItemSelected(menu.getItem(0));
        // The first menu item starts the menu page instead of acting in place.
        assertEquals(ExirMenuPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        page.clearContent();
        // Clearing rebuilds the same content instead of leaving the form empty.
        assertEquals(5, layout.getChildCount());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void imagesAreSizedByPercentPixelsOrSeventyPercent() throws Exception {
        LinearLayout layout = reload(contentPage(), "<image src='pano_sphere.png' size='25%' />"
                + "<image src='pano_sphere.png' size='96' icon='true' /><image src='pano_sphere.png' />"
                + "<image src='missing.png' size='50%' />");
        // The missing image adds no view, so four items give three children.
        assertEquals(3, layout.getChildCount());
        // 25% of 320 is 80; the 2:1 image keeps its aspect, so it is 40 high. "96" is taken as
        // pixels, giving 96×48.
        assertSize(80, 40, layout.getChildAt(0));
        assertSize(96, 48, layout.getChildAt(1));
        assertSize(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, layout.getChildAt(2));
        // With no size, the view fills its parent and the bitmap is scaled to 70% of 320, which is
        // 224.
        assertEquals(224, ((BitmapDrawable) ((ImageView) layout.getChildAt(2)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aSpanNeedsAPositiveStartAndLength() throws Exception {
        LinearLayout layout = reload(contentPage(), "<text text='abcdef' spanStart='0' spanLength='3' />"
                + "<text text='abcdef' spanStart='2' spanLength='0' /><text text='abcdef' spanStart='2' spanLength='3' />");
        // Start 0 and length 0 each give no span; only start 2 with length 3 gets one.
        assertEquals(0, spans(layout.getChildAt(0)));
        assertEquals(0, spans(layout.getChildAt(1)));
        assertEquals(1, spans(layout.getChildAt(2)));
    }
}
