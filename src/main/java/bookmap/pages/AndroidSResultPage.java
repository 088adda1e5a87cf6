/*
 * Lists the map points whose title contains the text typed on the search page and moves the map to
 * the chosen one. onCreate takes the search page and the text from the intent before setupContent
 * runs. populateResults filters PointRepository's points, and handleAction closes both pages and
 * zooms the map to the chosen point.
 */
package bookmap.pages;

import android.IntentParams;
import android.os.Bundle;

import bookmap.data.PointItem;
import bookmap.data.PointRepository;

import exir.pageManager.ExirMapPage;

import java.util.Vector;

import sama.framework.app.transparentPortlet.TransparentFormPortlet;
import sama.framework.app.transparentPortlet.TransparentListPortlet;
import sama.framework.command.Command;
import sama.framework.controls.menu.MenuItem;
import sama.framework.controls.transparent.cotainer.ListContainer;
import sama.framework.resources.ResourcesManager;

public class AndroidSResultPage extends TransparentListPortlet{

    private TransparentFormPortlet searchPage;
    private String searchText;

    @Override
    protected void buildItems() {
        Command detailActionItem = new Command(1,ResourcesManager.getLabel(33));
        addCommand(detailActionItem,1);
        setDefaultCommand(detailActionItem);
    }

    @Override
    protected void populateResults(ListContainer container)
    {
        container.setShowIcons(false);
        Vector points = PointRepository.getInstance().getPoints();
        int size = points.size() ;
        for (int i=0;i<size; i++){
            PointItem item = (PointItem)points.elementAt(i);
            String name = item.details.title;
            // Case-sensitive substring match: with no search text nothing is listed, and an empty
            // text lists every point.
            if(searchText!=null&& name.indexOf(searchText)>=0){
                // The item id is the point's position in the points vector, and handleAction
                // passes it to zoomTo.
                MenuItem menuItem =new MenuItem(i,name);
                container.addItem(menuItem);
            }
        }
    }

    @Override
    public void handleAction(Command action) {
        // The command id is not checked, so any command acts on the selected item; with no
        // selection nothing happens.
        MenuItem menuItem= list.getSelectedItem();
        if (menuItem != null){
            searchPage.finish();
            finish();
            int index = menuItem.id;
            ExirMapPage.getInstance().zoomTo(index);
        	ExirMapPage.getInstance().resetView();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        menuEnabled = true;
        IntentParams intent = getIntentParams();
        searchPage = (TransparentFormPortlet)intent.getObject("lastPage");
        searchText = intent.intent.getStringExtra("searchText");
        setupContent(savedInstanceState);
    }

    public AndroidSResultPage() {
        super(null);
    }
}
