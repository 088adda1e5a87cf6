/*
 * Lets the user switch each map group on or off from one form and saves the choices.
 * populateContainer loads the groups from GroupRepository into the groups field and adds one
 * two-state RadioBox per group, in the same order. handleAction later walks the form rows by index
 * and writes each row back to the group at that index, so the two must stay aligned. Command 0
 * returns to the parent page unchanged, and command 1 saves first; both reset the map view when
 * the parent is an ExirMapPage.
 */
package bookmap.pages;

import bookmap.data.AppSettings;
import bookmap.data.GroupItem;
import bookmap.data.GroupRepository;

import platform.ui.graphics.Graphics;

import exir.pageManager.ExirMapPage;

import java.util.Vector;

import sama.framework.app.DisplayInfo;
import sama.framework.app.Portlet;
import sama.framework.app.transparentPortlet.TransparentFormPortlet;
import sama.framework.command.Command;
import sama.framework.controls.transparent.RadioBox;
import sama.framework.controls.transparent.cotainer.FormContainer;
import sama.framework.resources.ResourcesManager;
import sama.framework.text.encoding.TextEncoder;

public class AllGroupsEditPage extends TransparentFormPortlet
{
	private static final short[] labelCodes = new short[]{157,66,102,48,70,168,159,-2,67,70,168,49,120,-2,67,86,118,60};
    private final Portlet parentPortlet;
    /**
     * Filled by populateContainer and read by the save command, so saving relies on the form
     * having been populated.
     */
    private Vector groups;

    public AllGroupsEditPage(Portlet previousPortlet)
    {
        super(labelCodes);
        parentPortlet = previousPortlet;
    }

    @Override
    protected void buildItems()
    {
        addCommand(new Command(0,ResourcesManager.getLabel(13)) ,0);
        addCommand(new Command(1,ResourcesManager.getLabel(19)) ,1);
    }

    @Override
    protected void applyStyle(Graphics style)
    {
        titlePainter.paintTitle(style, formTitle);
    }

    @Override
    protected void populateContainer(FormContainer container)
    {

        // Index 1 is the on state: it is the initial index when isEnabled() is true, and the save
        // step maps index 0 to no labels.
        Vector rbStates = new Vector();
        rbStates.addElement(new short[]{95,48,130,-2,91,98,168,77});
        rbStates.addElement(new short[]{91,98,168,77});
        TextEncoder encoder = TextEncoder.getInstance();
        groups= GroupRepository.getInstance().getGroups();

        // Group id 0 gets the self-defined icon sized by display scale, or no icon (null) when
        // that setting is off.
        String selfDefinedImagePath = AppSettings.getInstance().useSelfDefinedIcon ? (  DisplayInfo.scale == 2 ? "/ps/im/d_34.bin" :"/ps/im/d_17.bin" ) : null;
        int size = groups.size();
        for (int i = 0; i < size; i++)
        {
            GroupItem group = (GroupItem)groups.elementAt(i);
            // For example, id 5 at scale 2 gives /ps/i/5_34.bin; any other scale uses the _17
            // file.
            String key = "/ps/i/"+group.id+"_"+( DisplayInfo.scale == 2 ?"34.bin":"17.bin" );
            if (group.id == 0)
                key = selfDefinedImagePath;

            int rbInitState = group.isEnabled()?1:0;
            RadioBox rb = new RadioBox(container,key,encoder.encode(group.name),rbStates,rbInitState,null);
            container.add(rb);
        }
    }


    @Override
    public void handleAction(Command action)
    {
        switch (action.getId())
        {
            case 0:
            {
                appViewer.pushPortlet(parentPortlet);
                // Exact class comparison: a parent that is a subclass of ExirMapPage does not
                // trigger the reset.
                if(parentPortlet.getClass() == ExirMapPage.class){
                    ExirMapPage.getInstance().resetView();
                }
                break;
            }
            case 1:
            {
                RadioBox rb;
                int size = formContainer.size();
                for (int i = 0 ; i < size; i++)
                {
                    // Row i is cast to RadioBox and paired with groups element i, matching the
                    // order in which populateContainer added them.
                    rb = (RadioBox)formContainer.get(i);
                    GroupItem group = (GroupItem)groups.elementAt(i);
                    // Cached data is dropped before the labels are applied; state 0 clears every
                    // label and state 1 sets labels 1, 2 and 3.
                    group.cachedData=null;
                    group.labels=(rb.getSelectedIndex()==0?"":"1,2,3");
                    group.applyLabels();
                    GroupRepository.getInstance().update(group);
                }
                // Each group is updated inside the loop, and the repository is saved once after
                // all of them.
                GroupRepository.getInstance().save();
                appViewer.pushPortlet(parentPortlet);
                if(parentPortlet.getClass() == ExirMapPage.class){
                    ExirMapPage.getInstance().resetView();
                }
                break;
            }
        }
    }

}
