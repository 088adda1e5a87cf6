package exir.pageManager;

import exir.attribute.AttributeOwner;
import exir.config.ConfigNode;
import sama.framework.app.TreeItem;
import sama.framework.data.DataNode;
import sama.framework.util.FileUtils;

/**
 * An item of a menu page: a &lt;command&gt; with its id, title (read for the page) and icon.
 */
public class MenuPageItem extends TreeItem {
    public MenuPageItem(ConfigNode command, MenuPageHolder holder) {
        super(command, holder);
    }

    protected void initialize(DataNode element, Object holder) {
        ConfigNode node = (ConfigNode) element;
        id = FileUtils.parseInt(node.getAttribute("id"));
        label = node.getString((AttributeOwner) holder, "title");
        imageUrl = node.getAttribute("icon");
    }

    public String toString() {
        return label;
    }
}
