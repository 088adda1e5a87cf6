package bookmap.pages;

import bookmap.data.PointItem;
import bookmap.data.PointRepository;

import exir.pageManager.ExirMapPage;

import java.util.Vector;

import sama.framework.app.Portlet;
import sama.framework.app.transparentPortlet.TransparentListPortlet;
import sama.framework.command.Command;
import sama.framework.controls.menu.MenuItem;
import sama.framework.controls.transparent.cotainer.ListContainer;
import sama.framework.resources.ResourcesManager;

/**
 * Lists the points of one group. Choosing one closes this page and the list that opened it and
 * zooms the map to the point.
 */
public class PointsListPage extends TransparentListPortlet
{
    private final Portlet parentPortlet;
    private final int groupId;

    public PointsListPage(short[] title, Portlet previousPortlet, int groupId)
    {
        super(title);
        parentPortlet = previousPortlet;
        this.groupId = groupId;
    }

    @Override
    protected void buildItems()
    {
        Command select = new Command(1, ResourcesManager.getLabel(1));
        addCommand(select, 1);
        setDefaultCommand(select);
    }

    @Override
    protected void populateResults(ListContainer container)
    {
        container.setShowIcons(false);
        Vector points = PointRepository.getInstance().getPoints();
        for (int i = 0; i < points.size(); i++)
        {
            PointItem point = (PointItem) points.elementAt(i);
            // The item id is the point's position in the repository, which zoomTo takes.
            if (point.details != null && point.details.groupId == groupId)
                container.addItem(new MenuItem(i, point.details.title));
        }
    }

    @Override
    public void handleAction(Command action)
    {
        MenuItem item = list.getSelectedItem();
        if (item != null)
        {
            parentPortlet.finish();
            finish();
            ExirMapPage.getInstance().zoomTo(item.id);
            ExirMapPage.getInstance().resetView();
        }
    }
}
