/*
 * Lists the groups with their icons and opens either the points of the selected group or, after
 * the edit command, that group's edit page. The editMode field decides both which groups
 * populateResults shows and which page a selection opens. Command 0 returns to the map.
 */
package bookmap.pages;

import bookmap.data.AppSettings;
import bookmap.data.GroupItem;
import bookmap.data.GroupRepository;

import platform.ui.graphics.Graphics;

import exir.pageManager.ExirMapPage;

import java.util.Vector;

import sama.framework.app.DisplayInfo;
import sama.framework.app.transparentPortlet.TransparentListPortlet;
import sama.framework.command.Command;
import sama.framework.controls.menu.MenuItem;
import sama.framework.controls.transparent.cotainer.ListContainer;
import sama.framework.resources.ResourcesManager;

public class GroupsListPage extends TransparentListPortlet
{
    /**
     * Set by command 2 and never cleared in this class, so edit mode lasts for the page's
     * lifetime.
     */
    private boolean editMode;

    @Override
    protected void buildItems()
    {
        addCommand(new Command(0,ResourcesManager.getLabel(13)) ,0);
        addCommand(new Command(1,ResourcesManager.getLabel(1)) ,1);
        // Command 2 turns edit mode on (named with the map menu's word for editing groups).
        addCommand(new Command(2,"edit") ,1);
        setDefaultCommand(new Command(1,ResourcesManager.getLabel(1)));
    }

    @Override
    protected void applyStyle(Graphics style)
    {
        titlePainter.paintTitle(style, listTitle);
    }

    @Override
    protected void populateResults(ListContainer container)
    {
        container.setShowIcons(true);

        Vector groups = GroupRepository.getInstance().getGroups();
        String defaultImg = AppSettings.getInstance().useSelfDefinedIcon ? (  DisplayInfo.scale == 2 ? "/ps/im/d_34.bin" :"/ps/im/d_17.bin" ) : null;
        int size = groups.size();
        for (int i = 0; i < size; i++)
        {
            GroupItem group = (GroupItem)groups.elementAt(i);
            // Group 0 is left out in edit mode, so it can't reach GroupEditPage from this list.
            if (editMode && group.id == 0)
                continue;
            String key = "/ps/i/"+group.id+"_"+( DisplayInfo.scale == 2 ?"34.bin":"17.bin" );
            // Group 0 uses the self-defined icon, or null when that setting is off; other groups
            // use /ps/i/<id>_34.bin at scale 2 and the _17 file otherwise.
            if (group.id == 0)
                key = defaultImg;
            MenuItem menuItem = new MenuItem(group.id,key,null,group.name);
            container.addItem(menuItem);
        }
    }

    @Override
    public void handleAction(Command action)
    {
        if (action.getId() == 0)
        {
        	appViewer.pushPortlet(ExirMapPage.getInstance());
            //Back to map
        }
        else if (action.getId() == 2)
        {
            // The list is filled again in edit mode: a selection then opens the group's edit page.
            editMode = true;
            list.clear();
            list.resetSelection();
            populateResults(list);
        }
        else
        {
            // Command 1 and the default command reach this branch; a group id with no repository
            // match does nothing.
            int groupId = list.getSelectedItem().id;
            GroupItem group = GroupRepository.getInstance().findGroup(groupId);
            if (group == null) return;
            if (editMode)
                appViewer.pushPortlet(new GroupEditPage(this, list.getSelectedItem().getLabel(), group));
            else
                appViewer.pushPortlet(new PointsListPage(list.getSelectedItem().getLabel(), this, group.id));
        }
    }
}
