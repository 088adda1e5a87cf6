/*
 * Builds a small project from an XML string before each test and checks, under Robolectric, how
 * the Controller reads pages, attributes, tables and variables, how a signal runs its actions, and
 * how an unknown page type, page or action is handled. An unknown page type, page or action must
 * be written to the log under the tag exir, and the tests read those messages back from ShadowLog.
 * Because parse runs before every test, each test gets a fresh Controller, and variables set in
 * one test never reach another.
 */
package exir.controller;

import static org.junit.Assert.*;

import android.ActivityHandler;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import exir.config.ConfigNode;
import exir.data.DataTable;
import exir.data.ValueItem;
import exir.project.Project;
import exir.variables.Variable;

/** The engine's rules: lookups in the project, tables, variables, signals and what it cannot do. */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {

    /**
     * Holds two plain variables, a table variable with columns id and Title, a menu page whose
     * titles name variables with $, a page of a type the engine lacks, and two signal elements
     * both named saved.
     */
    static final String PROJECT = "<portal>"
            + "<variable name='n' value='12'/><variable name='word' value='twelve'/>"
            + "<variable name='places'><column name='id'/><column name='Title'/>"
            + "<row id='1' Title='Mashhad'/><row id='2' Title='Qom'/></variable>"
            + "<page id='main' type='menu' title='$word'>"
            + "<command id='1' title='one'><generic activateOn='pageLongClick'/></command>"
            + "<command id='2' title='$n'/></page>"
            + "<page id='odd' type='newkind'/>"
            + "<signal name='saved'><action name='setVariable' variable='a' value='$n'/>"
            + "<action name='setVariable' variable='b' value='done'/></signal>"
            + "<signal name='saved'><action name='setVariable' variable='c' value='x'/></signal>"
            + "</portal>";

    Controller controller;
    ConfigNode root;

    @Before
    public void parse() throws Exception {
        root = ConfigNode.parse(new ByteArrayInputStream(PROJECT.getBytes("UTF-8")));
        controller = new Controller(new Project(root), new ActivityHandler());
    }

    /**
     * Matches the whole message exactly, so any change in a message's wording makes the tests that
     * look for it fail.
     */
    static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("exir"))
            if (item.msg.equals(message))
                return true;
        return false;
    }

    @Test
    public void configNodeLookupsAndFind() {
        ConfigNode page = controller.project.getPage("main");
        assertEquals("menu", page.getAttribute("type"));
        assertEquals("command", page.getChild("command").name);
        assertNull(page.getChild("signal"));
        // "$name" is read through the owner's variables; without an owner it stays as written
        assertEquals("twelve", page.getString(controller.getRunner(), "title"));
        assertEquals("$word", page.getString(null, "title"));
        // find matches the id attribute against the text 2, so the second command is found, and
        // its title $n reads as 12.
        assertEquals("12", page.find("id", "2").getString(controller.getRunner(), "title"));
        // find goes below the children, depth first
        assertEquals("generic", root.find("activateOn", "pageLongClick").name);
        assertNull(page.find("id", "3"));
    }

    @Test
    public void tableRowsAndColumnIndexes() {
        DataTable table = controller.project.variables.find("places").getTable();
        assertEquals(1, table.getColumnIndex("Title"));
        assertEquals(-1, table.getColumnIndex("x"));
        Enumeration rows = table.rows();
        // Rows come back in document order, so the first row is Mashhad, whose Title is in column
        // 1.
        assertEquals("Mashhad", ((ValueItem) rows.nextElement()).getValue(1));
        assertEquals("2", ((ValueItem) rows.nextElement()).getValue(table.getColumnIndex("id")));
        assertFalse(rows.hasMoreElements());
        assertNull(controller.project.variables.find("n").getTable());
    }

    @Test
    public void variablesGetSetAndParseInts() {
        Variable n = controller.getRunner().getVariable("n");
        assertEquals(12, n.getInt());
        // A value that is not a whole number, such as twelve, gives -1 from getInt, the same as a
        // stored -1.
        assertEquals(-1, controller.getRunner().getVariable("word").getInt());
        n.setInt(5);
        assertEquals("5", controller.project.variables.find("n").getValue());
        // a name not known yet gets a new, empty variable that stays
        Variable fresh = controller.getRunner().getVariable("fresh");
        assertEquals("", fresh.getValue());
        assertSame(fresh, controller.project.variables.find("fresh"));
    }

    @Test
    public void signalRunsEveryActionBoundToIt() {
        controller.getRunner().getSignalDispatcher().dispatch("saved");
        // a takes the value of $n when the signal runs, here 12, and c comes from the second saved
        // element, so every element with that name runs, not only the first.
        assertEquals("12", controller.getRunner().getVariable("a").getValue());
        assertEquals("done", controller.getRunner().getVariable("b").getValue());
        assertEquals("x", controller.getRunner().getVariable("c").getValue());
        // A signal with no actions bound to it must do nothing and throw nothing.
        controller.getRunner().getSignalDispatcher().dispatch("unbound");
    }

    @Test
    public void unknownPageTypeActionOrCommandIsReported() throws Exception {
        controller.openPage("odd");
        assertTrue(logged("Unknown page type newkind"));
        controller.openPage("missing");
        assertTrue(logged("No page missing"));
        controller.runAction(ConfigNode.parse(new ByteArrayInputStream("<action name='fly'/>".getBytes())), null);
        assertTrue(logged("Unknown action fly"));
    }
}
