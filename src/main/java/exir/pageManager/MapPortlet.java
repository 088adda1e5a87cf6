/*
 * Controls a map page and launches either a simple or an advanced map activity, chosen by the
 * isMapAdvance attribute at launch. For the simple map, loadMapData turns rows of the group
 * DataTable into a group and pixel-positioned points in the AppSettings repositories. For the
 * advanced map, loadMapGroup starts a session on the bounding box from the attributes and adds geo
 * markers. runCommand routes commands according to mapAdvance, and the select methods write a
 * chosen id into a configured variable and dispatch a configured signal.
 */
package exir.pageManager;

import android.content.Intent;

import com.saba.DefaultApp;

import java.util.Enumeration;

import bookmap.data.AppSettings;
import bookmap.data.GroupItem;
import bookmap.data.GroupRepository;
import bookmap.data.PointDetails;
import bookmap.data.PointItem;
import bookmap.data.PointRepository;
import exir.action.ActionContext;
import exir.config.ConfigNode;
import exir.controller.Controller;
import exir.data.DataTable;
import exir.data.ValueItem;
import exir.log.DebugLog;
import exir.project.Project;
import exir.variables.Variable;
import exir.variables.VariableSet;
import core.graphics.image.ImageData;
import sama.framework.app.ExitDialog;
import sama.framework.app.Portlet;
import sama.framework.command.Command;
import sama.framework.geometry.MapPos;
import sama.framework.util.FileUtils;
import utils.registry.HolderRegistry;

public class MapPortlet extends PageController {
    /**
     * Set by attachAdvancePage; used by loadMapGroup and by runCommand in advance mode.
     */
    public ExirMapAdvancePage advancePage;
    private ExirMapPage mapPage;
    /**
     * Set in startPageActivity. Until then it is false, so runCommand sends commands to mapPage.
     */
    public boolean mapAdvance;

    public MapPortlet(ConfigNode configNode, Controller controller, VariableSet variables, android.ActivityHandler activityHandler, Project project) {
        super(configNode, controller, variables, activityHandler, project);
        // mapPage must already be assigned here, which createPage does. The load is wrapped in
        // beginUpdate and endUpdate, and it is skipped while ExitDialog.enabled is set.
        if (!ExitDialog.enabled) {
            this.mapPage.beginUpdate();
            loadMapData();
            this.mapPage.endUpdate();
        }
    }

    private void setAdvancePage(ExirMapAdvancePage page) {
        this.currentPortlet = page;
        this.advancePage = page;
    }

    @Override
    protected void createPage() {
        this.mapPage = new ExirMapPage(this);
        this.currentPortlet = this.mapPage;
    }

    @Override
    public void runCommand(int id) {
        // The reserved command bypasses both pages. In advance mode the advanced page tries first,
        // and the superclass gets the command only when commandHandled stays false. In simple mode
        // mapPage alone handles it.
        if (id == this.reservedCommandId) {
            super.runCommand(id);
        } else if (this.mapAdvance) {
            this.advancePage.onCommand(new Command(id, new short[0]));
            if (!this.advancePage.commandHandled) {
                super.runCommand(id);
            }
        } else {
            this.mapPage.handleCommand(new Command(id, new short[0]));
        }
    }

    

    @Override
    protected void onSetup(ConfigNode configNode) {
    }

    /**
     * The page becomes currentPortlet before setupPage and showPage are called.
     */
    public void attachAdvancePage(ExirMapAdvancePage page) {
        setAdvancePage(page);
        setupPage();
        showPage();
    }

    public void attachMapPage(ExirMapPage page) {
        setMapPage(page);
        setupPage();
        showPage();
    }

    /**
     * Requires groupData, groupIcon and groupTitle to be non-null, and groupData and groupTitle to
     * be non-empty; unlike in loadMapData, groupIcon may be empty here. Coordinates are passed to
     * the advanced page latitude first: y, then x.
     */
    public void loadMapGroup(Portlet portlet, String uriPrefix) {
        AppSettings settings = AppSettings.getInstance();
        String groupData = attributes.getString(null, "groupData");
        String groupIcon = attributes.getString(null, "groupIcon");
        String groupTitle = attributes.getString(null, "groupTitle");
        String defaultPointId = attributes.getString(null, "defaultPointId");
        String licenseKey = attributes.getString(null, "licenseKey");
        int selPointId = 0;

        if (groupData == null || groupIcon == null || groupTitle == null || groupData.compareTo("") == 0 || groupTitle.compareTo("") == 0) {
            DebugLog.log(">>group Data is null.");
        } else {
            DebugLog.log(">>read map groupData : " + groupData);
            DataTable groupTable = this.variables.find(groupData).getTable();
            Variable defaultVariable;
            // When defaultPointId names an existing variable, its value becomes both the global
            // selected point and selPointId; otherwise selPointId stays 0.
            if (defaultPointId != null && (defaultVariable = this.variables.find(defaultPointId)) != null) {
                AppSettings.getInstance().selectedPointId = defaultVariable.getInt();
                selPointId = defaultVariable.getInt();
            }

            this.variables.find(groupTitle).getValue();
            attributes.getString(null, "PointId");

            double minx = FileUtils.parseDouble(attributes.getAttribute("startLongitude"));
            double miny = FileUtils.parseDouble(attributes.getAttribute("startLatitude"));
            double maxx = FileUtils.parseDouble(attributes.getAttribute("endLongitude"));
            double maxy = FileUtils.parseDouble(attributes.getAttribute("endLatitude"));
            MapPos startPos = new MapPos(minx, miny);
            MapPos endPos = new MapPos(maxx, maxy);
            // The session opens at the start corner, and resetRoute runs before any markers are
            // added.
            this.advancePage.startSession(portlet, uriPrefix, minx, miny, licenseKey, startPos, endPos);
            this.advancePage.resetRoute();
            int itemCount = 0;
            // Focus starts at the start position and moves to the default point when it has coordinates
            double focusX = minx;
            double focusY = miny;
            for (Enumeration e = groupTable.rows(); e.hasMoreElements(); ) {
                ValueItem valueItem = (ValueItem) e.nextElement();
                String title = valueItem.getField("Title");
                // Rows with an empty Title are skipped. Titled rows count toward itemCount even
                // when they get no marker because a coordinate is zero.
                if (title.length() > 0) {
                    PointItem pointItem = new PointItem(-1);
                    int mapPointId = FileUtils.parseInt(valueItem.getField("MapPointId"));
                    pointItem.pointId = mapPointId;
                    pointItem.type = PointItem.TYPE_STANDARD;

                    double ptX = FileUtils.parseDouble(valueItem.getField("x"));
                    double ptY = FileUtils.parseDouble(valueItem.getField("y"));

                    // Only the selected point moves the focus, and only when both of its
                    // coordinates are non-zero.
                    if (pointItem.pointId == settings.selectedPointId && ptY != 0.0d && ptX != 0.0d) {
                        focusY = ptY;
                        focusX = ptX;
                    }
                    if (ptX != 0.0d && ptY != 0.0d) this.advancePage.addGeoObjectMarkerDefault(mapPointId, ptY, ptX, title, "", null, true);
                    itemCount++;
                }
            }
            // A zero focus coordinate occurs when the start position has a zero and no selected
            // point moved the focus. In that case a marker is added at hard-coded coordinates, the
            // map focuses there, and the method returns before the empty-group check.
            if (focusY == 0.0d || focusX == 0.0d) {
                this.advancePage.addGeoObjectMarkerDefault(0, 35.689541d, 51.414684d, "تهران", "", null, true);
                this.advancePage.focusPoint(35.689541d, 51.414684d, true);
                return;
            }
            this.advancePage.focusPoint(focusY, focusX, true);
            // With no titled rows, a marker without a title is placed at the focus using
            // selPointId. Example: start longitude 51.3 and latitude 35.6, no rows and no default
            // point give focus (35.6, 51.3) and a marker with id 0 there.
            if (itemCount <= 0) {
                this.advancePage.addGeoObjectMarkerDefault(selPointId, focusY, focusX, "", "", null, true);
            }
        }
    }

    /**
     * True when the command was handled (mapStartViewer, or one the superclass took).
     */
    @Override
    public boolean handleCommand(ActionContext context, String name, VariableSet params) {
        if (super.handleCommand(context, name, params)) {
            return true;
        }
        if ("mapStartViewer".equals(name)) {
            this.mapPage.startViewer();
            return true;
        }
        return false;
    }

    @Override
    protected void startPageActivity() {
        Intent intent;
        // isMapAdvance must be present. Only the exact string "true" selects the advanced page,
        // and mapAdvance also steers runCommand.
        this.mapAdvance = attributes.getString(null, "isMapAdvance").compareTo("true") == 0;
        if (this.mapAdvance) {
            intent = new Intent(DefaultApp.context, ExirMapAdvancePage.class);
        } else {
            intent = new Intent(DefaultApp.context, ExirMapPage.class);
        }
        intent.putExtra("holder", HolderRegistry.getInstance().register(this));
        launchActivity(intent);
    }

    protected void setMapPage(ExirMapPage page) {
        this.currentPortlet = page;
        this.mapPage = page;
    }

    /**
     * Returns true only when variables exist and detailPointId is non-blank and names an existing
     * variable. That variable receives id before the detailSignalName signal is dispatched.
     */
    public boolean selectDetailPoint(int id) {
        DebugLog.log(">>MapPointId=" + id);
        String detailPointId = attributes.getString(null, "detailPointId");
        if (!(this.variables == null || detailPointId == null || detailPointId.trim().length() <= 0)) {
            Variable detailVariable = this.variables.find(detailPointId);
            if (detailVariable != null) {
                detailVariable.setInt(id);
                String detailSignalName = attributes.getString(null, "detailSignalName");
                this.signals.dispatch(detailSignalName);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isCacheable() {
        return true;
    }

    /**
     * Non-positive ids are rejected first. The signal name comes from the attribute spelled
     * markerLableSignalName.
     */
    public boolean selectMarkerPoint(int id) {
        if (id <= 0) {
            return false;
        }
        String selectedMarkerPointId = attributes.getString(null, "selectedMarkerPointId");
        if (this.variables == null || selectedMarkerPointId == null || selectedMarkerPointId.trim().length() <= 0) {
            return false;
        }
        Variable markerPointVariable = this.variables.find(selectedMarkerPointId);
        if (markerPointVariable == null) {
            return false;
        }
        markerPointVariable.setInt(id);
        String markerLabelSignalName = attributes.getString(null, "markerLableSignalName");
        this.signals.dispatch(markerLabelSignalName);
        return true;
    }

    /**
     * Clears the point repository before checking the attributes, so missing group data leaves it
     * empty. groupData, groupIcon and groupTitle must all be non-empty and the icon variable must
     * yield an image, or nothing is added.
     */
    public void loadMapData() {
        AppSettings settings = AppSettings.getInstance();
        GroupRepository groupRepo = settings.groups;

        PointRepository pointRepo = settings.points;
        pointRepo.clear();

        String groupData = attributes.getString(null, "groupData");
        String groupIcon = attributes.getString(null, "groupIcon");
        String groupTitle = attributes.getString(null, "groupTitle");
        String defaultPointId = attributes.getString(null, "defaultPointId");
        ImageData groupImg = null;

        if (groupData == null || ((groupIcon == null || groupTitle == null || groupData.compareTo("") == 0 || groupIcon.compareTo("") == 0) || groupTitle.compareTo("") == 0)) {
            DebugLog.log(">>group Data is null.");
        } else {
            DebugLog.log(">>read map groupData : " + groupData);
            DataTable groupTable = this.variables.find(groupData).getTable();
            if (groupIcon != null) {
                groupImg = getVariable(groupIcon).getImage();
            }
            if (groupImg != null) {
                // defaultPointId only updates the global selected point here; it does not change
                // which points are loaded.
                if (defaultPointId != null) {
                    Variable defaultVariable = this.variables.find(defaultPointId);
                    if (defaultVariable != null) {
                        AppSettings.getInstance().selectedPointId = defaultVariable.getInt();
                    }
                }
                // groupTitle is reused: from here on it holds the title variable's value, not its
                // name.
                groupTitle = this.variables.find(groupTitle).getValue();
                GroupItem group = groupRepo.findByTitle(groupTitle);
                int[] levels = new int[]{1, 2, 3};
                // A group with recordId <= 0 is treated as not yet stored, so a new GroupItem with
                // its id, the title, levels 1 to 3 and the image is added. Otherwise the stored
                // group gets the new icon and is updated.
                if (group.recordId <= 0) {
                    group = new GroupItem(-1, group.id, groupTitle, "", levels, groupImg);
                    groupRepo.add(group);
                } else {
                    group.setIcon(groupImg);
                    groupRepo.update(group);
                }
                double mapHeight = settings.getMapHeight();
                double mapWidth = settings.getMapWidth();

                int imageWidth = settings.imageSize.width;
                int imageHeight = settings.imageSize.height;
                for (Enumeration e = groupTable.rows(); e.hasMoreElements(); ) {
                    ValueItem valueItem = (ValueItem) e.nextElement();
                    String title = valueItem.getField("Title");
                    if (title.length() > 0) {


                        PointItem pointItem = new PointItem(-1);
                        pointItem.pointId = FileUtils.parseInt(valueItem.getField("MapPointId"));
                        pointItem.type = PointItem.TYPE_STANDARD;
                        double ptX = FileUtils.parseDouble(valueItem.getField("x"));
                        double ptY = FileUtils.parseDouble(valueItem.getField("y"));
                        // Convert map coordinates to image pixels
                        int x = (int) (imageWidth * (ptX - settings.mapLeft) / mapWidth);
                        // Y grows downward as latitude falls below mapTop, and the int cast
                        // truncates. Example: imageWidth 1000, mapLeft 51.0, mapWidth 0.5 and ptX
                        // 51.25 give x 500; imageHeight 800, mapTop 35.9, mapHeight 0.4 and ptY
                        // 35.7 give y 400.
                        int y = (int) (imageHeight * (settings.mapTop - ptY) / mapHeight);

                        // A zero coordinate is placed at pixel 0 on that axis instead of at the
                        // computed value.
                        if (ptX == 0.0d) {
                            x = 0;
                        }
                        if (ptY == 0.0d) {
                            y = 0;
                        }
                        pointItem.location.point.x = x;
                        pointItem.location.point.y = y;

                        if (pointItem.type != PointItem.TYPE_PLAIN) {
                            pointItem.details = new PointDetails();
                            pointItem.details.groupId = group.id;
                            pointItem.details.title = title;
                            pointItem.details.phone = valueItem.getField("Phone");
                            pointItem.details.website = valueItem.getField("Website");
                            pointItem.details.description = valueItem.getField("Description");
                            pointItem.details.point = pointItem;
                        }
                        // Each point is tagged with the repository's layer before it is added.
                        pointItem.location.layer = pointRepo.layer;
                        pointRepo.add(pointItem);
                    }
                }
            }
        }
    }

    /**
     * Returns true only when a non-empty layersSignalName was dispatched.
     */
    public boolean activateLayers() {
        String layersSignalName = attributes.getString(null, "layersSignalName");
        if (layersSignalName != null && layersSignalName.length() > 0) {
            this.signals.dispatch(layersSignalName);
            return true;
        }
        return false;
    }

    public String getMapFileName() {
        return attributes.getString(null, "mapFileName");
    }
}
