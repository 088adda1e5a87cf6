/*
 * Turns a ConfigNode and its nested module elements into a tree of TreeItems. initialize copies
 * the id, title and icon, then recurses into each child named module. Other children, such as
 * extra, stay reachable only through data, where FirstPage.openModule reads them.
 */
package com.ralvivik.mobile.portal.engine;

import java.util.Vector;

import exir.config.ConfigNode;
import sama.framework.app.TreeItem;
import sama.framework.data.DataNode;
import sama.framework.util.FileUtils;

/**
 * A module of the portal (a &lt;module&gt; of portal.xml) with its sub-modules; the root is the
 * portal itself.
 */
public class PortalModule extends TreeItem {

    public PortalModule(DataNode element, Object engine) {
        super(element, engine);
    }

    protected void initialize(DataNode element, Object engine) {
        ConfigNode node = (ConfigNode) element;
        data = node;
        // A missing id gives 0, so findById lookups cannot tell that module from one declared with
        // id 0.
        id = FileUtils.parseInt(node.getAttribute("id"), 0);
        label = node.getAttribute("title");
        imageUrl = node.getAttribute("icon");
        visible = true;
        children = new Vector();
        // Children keep the XML order, and that order is the row order of FirstPage's list.
        for (int i = 0; i < node.children.size(); i++) {
            ConfigNode child = (ConfigNode) node.children.elementAt(i);
            if (child.name.equals("module"))
                children.addElement(new PortalModule(child, engine));
        }
    }

    public String toString() {
        return label;
    }
}
