/*
 * Edits which of the three labels, 1, 2 and 3, a single group carries. populateContainer adds one
 * two-state RadioBox per label, each starting from hasLabel. The save command turns the boxes back
 * into a comma-separated label string, applies it, updates and saves the repository, then returns
 * to the GroupsListPage that opened the page. Command 0 returns without saving.
 */
package bookmap.pages;

import bookmap.data.GroupItem;
import bookmap.data.GroupRepository;

import platform.ui.graphics.Graphics;

import java.util.Vector;

import sama.framework.app.Portlet;
import sama.framework.app.transparentPortlet.TransparentFormPortlet;
import sama.framework.command.Command;
import sama.framework.controls.transparent.RadioBox;
import sama.framework.controls.transparent.cotainer.FormContainer;
import sama.framework.resources.ResourcesManager;

public class GroupEditPage extends TransparentFormPortlet
{
    /**
     * Kept as fields because handleAction reads their selections; they exist only after
     * populateContainer has run.
     */
    private RadioBox flagBox1;
    private RadioBox flagBox2;
    private RadioBox flagBox3;

    private final Portlet parentPortlet;
    private final GroupItem group;

    public GroupEditPage(GroupsListPage previousPortlet,short[] pageTitle, GroupItem group)
    {
        super(pageTitle);
        parentPortlet = previousPortlet;
        this.group = group;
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

        // Index 1 is the selected state: it is the initial index when hasLabel is true, and it is
        // the index the save step checks.
        Vector rbStates = new Vector();
        rbStates.addElement(new short[]{95,48,130,-2,91,98,168,77});
        rbStates.addElement(new short[]{91,98,168,77});

        short[] labelCodes1 = new short[]{67,70,168,49,120,-2,135,131,-2,165,128,131,79,66,70,168,49,50,-2,83,64,145,84};
        short[] labelCodes2 = new short[]{67,70,168,49,120,-2,135,131,-2,165,128,131,79,66,70,168,49,50,-2,71,156,64,123,108};
        short[] labelCodes3 = new short[]{67,70,168,49,120,-2,135,131,-2,165,128,131,79,66,70,168,49,50,-2,165,128,131,81};

        int rbInitState1 = group.hasLabel(1)?1:0;
        flagBox1 = new RadioBox(container,null,labelCodes1,rbStates,rbInitState1,null);
        container.add(flagBox1);
        int rbInitState2 = group.hasLabel(2)?1:0;
        flagBox2 = new RadioBox(container,null,labelCodes2,rbStates,rbInitState2,null);
        container.add(flagBox2);
        int rbInitState3 = group.hasLabel(3)?1:0;
        flagBox3 = new RadioBox(container,null,labelCodes3,rbStates,rbInitState3,null);
        container.add(flagBox3);

    }


    @Override
    public void handleAction(Command action)
    {
        switch (action.getId())
        {
            case 0:
            {
                appViewer.pushPortlet(parentPortlet);
                break;
            }
            case 1:
            {
                StringBuffer labels = new StringBuffer();
                // Each selected box adds a leading comma and its number. For boxes 1 and 3 this
                // gives ",1,3", and deleting the first character leaves "1,3". With no box
                // selected the string stays empty.
                if (flagBox1.getSelectedIndex() == 1) labels.append(",1");
                if (flagBox2.getSelectedIndex() == 1) labels.append(",2");
                if (flagBox3.getSelectedIndex() == 1) labels.append(",3");
                if (labels.length()>0) labels=labels.deleteCharAt(0);
                // Cached data is dropped before the new labels are applied, and the repository is
                // saved right after this group's update.
                group.cachedData=null;
                group.labels=(labels.toString());
                group.applyLabels();
                GroupRepository.getInstance().update(group);
                GroupRepository.getInstance().save();
                appViewer.pushPortlet(parentPortlet);
                break;
            }
        }
    }

}
