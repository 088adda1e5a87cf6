/*
 * Abstract tree node whose subclass fills it from a DataNode in initialize, called from the
 * constructor. Children are a Vector of TreeItem. findById and findParentById search depth-first
 * and pass their result through the parentFound field, which each of them clears first. findByTag
 * searches the descendants in pre-order and returns the first whose tag matches exactly.
 */
package sama.framework.app;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.Vector;

import sama.framework.assets.AssetUtils;
import sama.framework.util.FileUtils;

public abstract class TreeItem
{
    public int id;
    public String label;
    public String type = "";
    public String imageUrl;
    public String extraText;
    public Vector children;
    public Object data;
    /**
     * Scratch result shared by searchById and searchParentById; searches on the same item at the
     * same time would overwrite each other.
     */
    private TreeItem parentFound;
    public String orientation;
    public String keyText;
    public String valueText;
    public String tag;
    public String hint;
    public boolean visible;

    /**
     * initialize runs before the subclass constructor body and its field initializers, so values
     * that initialize sets can be overwritten by those initializers.
     */
    public TreeItem(sama.framework.data.DataNode element, Object pageRef)
    {
        initialize(element, pageRef);
    }

    /**
     * Pre-order search: each child is checked before its own descendants. A null children list
     * counts as empty. tag must be non-null whenever a child has a tag, or compareTo throws.
     */
    private TreeItem findByTagIn(TreeItem item, String tag)
    {
        int count = item.children != null ? item.children.size() : 0;
        for (int i = 0; i < count; i++)
        {
            TreeItem child = (TreeItem) item.children.elementAt(i);
            if (child.tag != null)
            {
                if (child.tag.compareTo(tag) == 0)
                    return child;
            }
            child = findByTagIn(child, tag);
            if (child != null)
                return child;
        }
        return null;
    }

    /**
     * Only descendants can match, so the node the search starts from is never reported as its own
     * parent's child. The first match ends the search.
     */
    private void searchParentById(TreeItem parent, int id)
    {
        int childrenCount = parent.getChildCount();
        if (childrenCount > 0)
        {
            for (int i = 0; i < childrenCount; i++)
            {
                TreeItem child = (TreeItem) parent.children.elementAt(i);
                if (child.id == id)
                {
                    parentFound = parent;
                    return;
                }
                searchParentById(child, id);
                if (parentFound != null)
                    return;
            }

        }
    }

    /**
     * Reaching a null node clears the result. Otherwise the first node with the id, in pre-order,
     * is stored.
     */
    private void searchById(TreeItem parent, int id)
    {
        if (parent == null)
        {
            parentFound = null;
            return;
        }
        if (parent.id == id)
        {
            parentFound = parent;
            return;
        }
        int childrenCount = parent.getChildCount();
        if (childrenCount > 0)
        {
            for (int i = 0; i < childrenCount; i++)
            {
                TreeItem child = (TreeItem) parent.children.elementAt(i);
                searchById(child, id);
                if (parentFound != null)
                    return;
            }

        }
    }

    /**
     * Returns null when imageUrl is empty or the bitmap fails to load.
     */
    public Drawable getDrawable()
    {
        BitmapDrawable bitmapDrawable = null;

        if (!FileUtils.isEmpty(imageUrl))
        {
            Bitmap bitmap = AssetUtils.loadBitmap(imageUrl, AssetUtils.bitmapOptions);
            if (bitmap != null)
                bitmapDrawable = new BitmapDrawable(bitmap);
        }

        return bitmapDrawable;
    }

    /**
     * Example: the root has id 1, and its child 2 has a child 5. findById(5) checks 1, then 2,
     * then 5 and returns the node with id 5. An id that is not found gives null.
     */
    public TreeItem findById(int itemId)
    {
        if (id == itemId)
            return this;
        parentFound = null;
        searchById(this, itemId);
        return parentFound;
    }

    /**
     * The item's own tag is not checked, and children must be non-null here, unlike in
     * findByTagIn.
     */
    public TreeItem findByTag(String tag)
    {
        int count = children.size();
        for (int i = 0; i < count; i++)
        {
            TreeItem child = (TreeItem) children.elementAt(i);
            if (child.tag != null)
            {
                int order = child.tag.compareTo(tag);
                if (order == 0)
                    return child;
            }
            child = findByTagIn(child, tag);
            if (child != null)
                return child;
        }

        return null;
    }

    protected abstract void initialize(sama.framework.data.DataNode element, Object obj);

    public int getChildCount()
    {
        return children != null ? children.size() : 0;
    }

    /**
     * Null when the id is absent or belongs only to this node itself.
     */
    public TreeItem findParentById(int id)
    {
        parentFound = null;
        searchParentById(this, id);
        return parentFound;
    }

    /**
     * Null or exactly "vertical" gives false; anything else, including "" or "Vertical" (the
     * comparison is case-sensitive), gives true.
     */
    public boolean isHorizontal()
    {
        return orientation == null || orientation.compareTo("vertical") == 0 ? false : true;
    }

}
