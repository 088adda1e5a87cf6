package sama.framework.controls.menu;

import sama.framework.assets.AssetUtils;
import sama.framework.controls.list.ListItem;
import sama.framework.text.encoding.TextEncoder;

/**
 * A row of a list container: an id, its name and, by its resource path (such as
 * "/ps/i/1_17.bin", an image of the assets), an icon.
 */
public class MenuItem extends ListItem
{
    public MenuItem(int id, String name)
    {
        super(id, name);
    }

    public MenuItem(int id, String iconKey, Object style, String name)
    {
        super(id, AssetUtils.loadBitmap(iconKey, AssetUtils.assetManager), null, name);
    }

    /** The name as codes. */
    public short[] getLabel()
    {
        return TextEncoder.encode(text);
    }
}
