/*
 * Reads assets/portal.xml once into a process-wide singleton. init parses the file into the
 * project ConfigNode, copies the root's attributes into the public fields, loads the
 * configurations into ConfigManager and builds the module tree from the same node. Pages read
 * these fields afterwards, so init must run before any of them touches project or modules.
 * controller stays null until FirstPage.setupEngine sets it.
 */
package com.ralvivik.mobile.portal.engine;

import android.content.Context;

import java.io.InputStream;

import exir.config.ConfigManager;
import exir.config.ConfigNode;
import exir.controller.Controller;
import sama.framework.app.TreeItem;
import sama.framework.util.FileUtils;

/**
 * The portal's configuration, read from assets/portal.xml: version, start settings, widget
 * sources and the tree of modules.
 */
public class PortalEngine {

    /**
     * Created lazily by getInstance, so every caller shares one engine and its parsed project.
     */
    private static PortalEngine instance;

    public String version;
    public int defaultModule;
    public boolean hasDefaultModule;
    public int startIndex;
    public String serviceName;
    public String widgetTextFile;
    public String widgetImageName;
    public ConfigNode project;
    public TreeItem modules;
    /** The exir engine of the project, set up by FirstPage.setupEngine. */
    public Controller controller;

    public static PortalEngine getInstance() {
        if (instance == null)
            instance = new PortalEngine();
        return instance;
    }

    public void init(Context context) {
        try {
            // The stream is closed only after a successful parse; a parse exception skips the
            // close and goes to the catch.
            InputStream in = context.getAssets().open("portal.xml");
            project = ConfigNode.parse(in);
            in.close();
        } catch (Exception ex) {
            // Any read or parse failure stops startup with the cause attached, because every later
            // step of init uses project.
            throw new IllegalStateException("portal.xml cannot be read", ex);
        }
        version = project.getAttribute("version");
        // A missing or non-numeric startIndex falls back to the 0 passed here, which is the first
        // row of FirstPage's list.
        startIndex = FileUtils.parseInt(project.getAttribute("startIndex"), 0);
        serviceName = project.getAttribute("serviceName");
        widgetTextFile = project.getAttribute("widgetTextFile");
        widgetImageName = project.getAttribute("widgetImageName");
        ConfigManager.getInstance().load(project);
        // The root node itself becomes the tree's root, so its module children become the rows
        // FirstPage lists.
        modules = new PortalModule(project, this);
    }
}
