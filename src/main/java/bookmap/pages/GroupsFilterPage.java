/*
 * Filters the groups by a typed name fragment and opens the points of the chosen group.
 * initContent fills the result list with every group. The select command either runs a search with
 * the search box text, when the search panel is open, or opens a PointsListPage for the selected
 * group. filterGroups falls back to the open search panel when nothing matched.
 */
package bookmap.pages;

import bookmap.data.AppSettings;
import bookmap.data.GroupItem;
import bookmap.data.GroupRepository;

import platform.ui.graphics.Graphics;

import exir.pageManager.ExirMapPage;

import java.util.Vector;

import sama.framework.app.DisplayInfo;
import sama.framework.command.Command;
import sama.framework.controls.menu.MenuItem;
import sama.framework.controls.transparent.cotainer.ListContainer;

public class GroupsFilterPage extends SearchIndexPage
{
    public GroupsFilterPage()
    {
        searchTitle = new short[]{67,70,168,49,120,-2,71,82,168,67,58,168,51,-2,137,168,117};
    }

    @Override
    protected void applyStyle(Graphics style)
    {
        titlePainter.paintTitle(style, searchTitle);
    }

    public void filterGroups(String pattern)
    {
        // Matching groups are appended without clearing resultList, so callers clear it first; an
        // empty pattern matches every group, and matching is a case-sensitive substring test.
        Vector groups = GroupRepository.getInstance().getGroups();
        String selfDefinedImagePath = AppSettings.getInstance().useSelfDefinedIcon? (  DisplayInfo.scale == 2 ? "/ps/im/d_34.bin" :"/ps/im/d_17.bin" ) : null;
        int size = groups.size();
        for (int i = 0; i < size; i++)
        {
            GroupItem group = (GroupItem)groups.elementAt(i);
            if(group.name.indexOf(pattern)<0)
                continue;
            String key = "/ps/i/"+group.id+"_"+(DisplayInfo.scale == 2 ?"34.bin":"17.bin");
            if(group.id==0)
                key = selfDefinedImagePath;

            // The item id is the group id, which the select command looks up with findGroup.
            MenuItem menuItem = new MenuItem(group.id,key,null,group.name);
            resultList.addItem(menuItem);
        }

        if(!keepSelection)
            resultList.resetSelection();

        buildItems();
        // With no matches the list is hidden and the search panel reopened, with the search
        // command as the only command.
        if (resultList.size() == 0)
        {
            resultList.hide();
            searchPanel.open();
            clearCommands();
            addCommand(searchCommand, 1);
            layoutCommands();
            setDefaultCommand(softKeys.getSelectCommand());
            onPause2();
        }

        onPause2();
    }

    protected void populateResults(ListContainer container)
    {
        container.setShowIcons(true);
        filterGroups("");
    }



    @Override
    public void handleAction(Command action)
    {
        switch (action.getId())
        {
            case 1:
            {
                leaveSearch();
                appViewer.pushPortlet(ExirMapPage.getInstance());
                break;
            }
            case 2: // select
            {
                if (searchPanel.isOpen())
                {
                    clearCommands();
                    // While results are shown, the command bar holds command 3 alone.
                    addCommand(new Command(3,new short[]{157,64,87,92}) ,1);
                    commands.update();
                    resetInput();
                    searchPanel.close();
                    resultList.clear();prepareList();resultList.clear();
                    resultList.resetSelection();
                    resultList.setShowIcons(true);
                    filterGroups(searchBox.getText().toString());
                    return;
                }
                if (resultList.size() != 0)
                {
                    leaveSearch();
                    int groupId = resultList.getSelectedItem().id;
                    GroupItem group = GroupRepository.getInstance().findGroup(groupId);
                    if (group != null)
                        appViewer.pushPortlet(new PointsListPage(resultList.getSelectedItem().getLabel(), this, group.id));
                }
                break;
            }
        }
    }

    @Override
    protected void initContent()
    {
        super.initContent();
        populateResults(resultList);
    }
}
