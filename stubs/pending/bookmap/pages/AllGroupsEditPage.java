package bookmap.pages;

import sama.framework.app.Portlet;

/**
 * Stands in for the all-groups edit page (src/main/java/bookmap/pages/AllGroupsEditPage.java),
 * which stays out of the build until its form classes build (the bookmap pages' issue). The map's
 * EDIT_GROUPS action names it, so this page holds only the constructor that action calls. Delete
 * this file when the real page builds.
 */
public class AllGroupsEditPage extends Portlet {
    public AllGroupsEditPage(Portlet previousPortlet) {
    }
}
