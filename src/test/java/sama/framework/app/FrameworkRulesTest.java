/*
 * Checks the small rules the app's start-up relies on, under Robolectric. It covers HolderRegistry
 * keys, plain values and objects carried in Intent extras, and a Portlet's swipe detection. It
 * also covers AppViewer's current and previous portlet, and TreeItem lookups by id, parent and tag
 * over a module tree parsed from XML.
 */
package sama.framework.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.ralvivik.mobile.portal.engine.PortalModule;

import android.IntentParams;
import exir.config.ConfigNode;
import utils.registry.HolderRegistry;

/** The rules the start-up chain rests on: registry keys, object extras, swipes, the portlet history, tree lookups. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkRulesTest {

    @Test
    public void registryKeysAreDistinctAndObjectExtrasComeBack() {
        HolderRegistry registry = HolderRegistry.getInstance();
        Object first = new Object();
        int key = registry.register(first);
        // Two registrations must get different keys, and an unknown key such as -7 gives null
        // rather than throwing.
        assertNotEquals(key, registry.register(new Object()));
        assertSame(first, registry.get(key));
        assertNull(registry.get(-7));

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Vector extras = new Vector();
        extras.addElement(new android.IntentExtra("count", Integer.valueOf(3)));
        extras.addElement(new android.IntentExtra("runner", first));
        new AppViewer().startActivityWithExtras(Activity.class, from, extras);
        Intent sent = shadowOf(from).getNextStartedActivity();
        assertEquals(3, sent.getIntExtra("count", 0));
        // assertSame requires the very instance given to startActivityWithExtras to come back, not
        // a copy of it.
        assertSame(first, new IntentParams(sent).getObject("runner"));
        assertNull(new IntentParams(sent).getObject("missing"));
    }

    static class SwipePortlet extends Portlet {
        String swiped = "";

        protected void onSwipeLeft() {
            swiped += "left";
        }

        protected void onSwipeRight() {
            swiped += "right";
        }
    }

    @Test
    public void swipeNeedsEightyPixelsMostlySideways() {
        SwipePortlet portlet = new SwipePortlet();
        portlet.onTouchEvent(100, 200, MotionEvent.ACTION_DOWN);
        // From (100, 200) to (10, 250) is 90 pixels left and 50 down: at least 80 sideways and
        // more sideways than down, so it counts as a left swipe.
        portlet.onTouchEvent(10, 250, MotionEvent.ACTION_UP);
        assertEquals("left", portlet.swiped);
        portlet.onTouchEvent(100, 200, MotionEvent.ACTION_DOWN);
        // Only 70 pixels left, short of 80, so nothing is added to swiped.
        portlet.onTouchEvent(30, 230, MotionEvent.ACTION_UP);
        portlet.onTouchEvent(100, 200, MotionEvent.ACTION_DOWN);
        // 90 pixels right but 200 down, mostly vertical, so this is no swipe either.
        portlet.onTouchEvent(190, 400, MotionEvent.ACTION_UP);
        assertEquals("left", portlet.swiped);
        portlet.onTouchEvent(100, 200, MotionEvent.ACTION_DOWN);
        portlet.onTouchEvent(100, 200, MotionEvent.ACTION_MOVE);
        assertEquals(1, portlet.swipeDirection);
        // 90 right and 10 down counts as a right swipe, appended after the earlier left.
        portlet.onTouchEvent(190, 210, MotionEvent.ACTION_UP);
        assertEquals("leftright", portlet.swiped);
    }

    @Test
    public void previousPortletMovesOnlyForANewPortlet() {
        AppViewer viewer = new AppViewer();
        Portlet a = new Portlet();
        Portlet b = new Portlet();
        viewer.setCurrentPortlet(a);
        viewer.setCurrentPortlet(b);
        assertSame(a, viewer.getPreviousPortlet());
        // Going back to a leaves the previous portlet at a rather than b, the case the test's name
        // describes.
        viewer.setCurrentPortlet(a);
        assertSame(a, viewer.getCurrentPortlet());
        assertSame(a, viewer.getPreviousPortlet());
    }

    @Test
    public void treeLookupsFindItemsParentsAndTags() throws Exception {
        String xml = "<portal><module id='1' title='a'><module id='2' title='b'/><module id='3' title='c'/></module><module id='4' title='d'/></portal>";
        TreeItem root = new PortalModule(ConfigNode.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))), null);
        assertEquals("c", root.findById(3).label);
        // Id 0 stands for the root itself, so findById(0) returns the root and findParentById(0)
        // returns null.
        assertSame(root, root.findById(0));
        assertNull(root.findById(9));
        // Module 3 is nested inside module 1, titled a, so the parent search has to go below the
        // root's direct children.
        assertEquals("a", root.findParentById(3).label);
        assertNull(root.findParentById(0));
        root.findById(3).tag = "t";
        assertEquals("c", root.findByTag("t").label);
        assertNull(root.findByTag("x"));
    }
}
