/*
 * Shows the root module list and opens modules. Two static steps run before the page exists:
 * initialize records the display size and the default module, and setupEngine builds the engine's
 * Controller and copies portal.xml to the app file on the first run. onCreate fills the list
 * through reload and opens the recorded start module once. Taps reach openModule through
 * ModuleClickListener, and the Language command lets LanguageClickListener switch the
 * configuration and call reload.
 */
package com.ralvivik.mobile.portal.pages;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ListView;

import com.ralvivik.mobile.portal.R;
import com.ralvivik.mobile.portal.engine.PortalEngine;

import java.io.File;
import java.util.Vector;

import exir.config.Config;
import exir.config.ConfigManager;
import exir.config.ConfigNode;
import exir.controller.Controller;
import exir.project.Project;
import sama.framework.app.AppViewer;
import sama.framework.app.ExitDialog;
import sama.framework.app.Portlet;
import sama.framework.app.TreeItem;
import sama.framework.command.Command;
import sama.framework.util.FileUtils;

/**
 * The portal's home page: the list of modules; a tap opens one.
 */
public class FirstPage extends Portlet {

    static final int LANGUAGE_COMMAND = 1;

    /** The default module, opened once FirstPage is up. */
    static TreeItem startModule;

    Dialog languageDialog;
    private ListView list;

    /**
     * Prepares a start with a default module: the display size, and the module to open.
     */
    public static void initialize(WindowManager windowManager, PortalEngine engine, SplashPage splash) {
        setDisplay(windowManager);
        // Looked up from the root by defaultModule; onCreate opens it only when this result is not
        // null.
        startModule = engine.modules.findById(engine.defaultModule);
    }

    /**
     * The engine's part without UI: its data files in the app's data folder, the project's pages.
     */
    public static void setupEngine(Context context, PortalEngine engine) {
        // SplashThread runs this off the UI thread before loading ends, and openModule's page
        // branch needs controller set.
        engine.controller = new Controller(new Project(engine.project), new android.ActivityHandler());
        File appFile = FileUtils.getAppFile(context);
        try {
            // The copy is made only when the file is missing, so a file already present is kept on
            // later starts.
            if (!appFile.exists())
                FileUtils.copyAsset(context, "portal.xml", appFile.getPath());
        } catch (Exception ex) {
            // A failed copy is only logged; the controller is already set, so startup goes on.
            Log.e("FirstPage", "data files not copied", ex);
        }
    }

    static void setDisplay(WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();
        AppViewer.setWidth(display.getWidth());
        AppViewer.setHeight(display.getHeight());
    }

    protected void onCreate(Bundle savedInstanceState) {
        initAppViewer();
        appViewer = AppViewer.getInstance();
        super.onCreate(savedInstanceState);
        setDisplay(getWindowManager());
        setContentView(R.layout.first_page);
        list = (ListView) findViewById(R.id.module_list);
        list.setOnItemClickListener(new ModuleClickListener(this));
        addCommand(new Command(LANGUAGE_COMMAND, "Language"), 0);
        reload();
        // startModule is cleared before the module opens, so a FirstPage created again later does
        // not reopen it.
        if (startModule != null) {
            TreeItem module = startModule;
            startModule = null;
            openModule(module);
        }
    }

    /** Lists the modules again. */
    void reload() {
        PortalEngine engine = PortalEngine.getInstance();
        setPageTitle(ConfigManager.getInstance().getCurrent().name);
        list.setAdapter(new ModuleAdapter(this, engine.modules.children));
        // Scrolls to portal.xml's startIndex, which is 0 when the attribute is absent.
        list.setSelection(engine.startIndex);
    }

    /**
     * Opens the page of a module with the module's extras, or the project page it names.
     */
    void openModule(TreeItem module) {
        ConfigNode node = (ConfigNode) module.data;
        // A module with a page attribute opens that project page through the controller, and its
        // activity and extras are ignored.
        if (node.getAttribute("page") != null) {
            PortalEngine.getInstance().controller.openPage(node.getAttribute("page"));
            return;
        }
        Vector extras = new Vector();
        for (int i = 0; i < node.children.size(); i++) {
            ConfigNode extra = (ConfigNode) node.children.elementAt(i);
            // Only child elements named extra become intent extras; nested module elements are
            // skipped.
            if (extra.name.equals("extra"))
                extras.addElement(new android.IntentExtra(extra.getAttribute("name"), extra.getAttribute("value")));
        }
        try {
            // activity names a class in this package: activity="SoundPlayer" loads
            // com.ralvivik.mobile.portal.pages.SoundPlayer.
            Class page = Class.forName(FirstPage.class.getPackage().getName() + "." + node.getAttribute("activity"));
            AppViewer.getInstance().startActivityWithExtras(page, this, extras);
        } catch (ClassNotFoundException ex) {
            // An unknown activity name, or none at all, shows a toast instead of failing.
            showToast("No page for " + module.label);
        }
    }

    public void handleCommand(Command command) {
        if (command.getId() == LANGUAGE_COMMAND)
            showLanguageDialog();
    }

    void showLanguageDialog() {
        Vector configs = ConfigManager.getInstance().getConfigs();
        // The dialog rows follow the order of getConfigs, so the index that LanguageClickListener
        // receives picks the same Config.
        String[] names = new String[configs.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = ((Config) configs.elementAt(i)).name;
        languageDialog = new AlertDialog.Builder(this)
                .setItems(names, new LanguageClickListener(this))
                .setOnKeyListener(new FirstPageBackListener(this))
                .create();
        languageDialog.show();
    }

    public void onBackPressed() {
        ExitDialog.showExitDialog();
    }
}
