package saba.portlets;

import android.os.Bundle;
import android.widget.LinearLayout;

import java.util.Vector;

import sama.framework.app.Portlet;
import sama.framework.controls.transparent.ImageItem;
import sama.framework.controls.transparent.TextItem;
import sama.framework.controls.transparent.cotainer.SelectableTextView;
import sama.framework.util.Bounds;

/**
 * A page of texts and images: as Android views in contentLayout, or, on the drawn pages, as
 * items (contentItems) placed one below the other across the page's width.
 */
public class SabaMultiContentPage extends Portlet
{
    /** The drawn page's items, top to bottom. */
    public static class ContentItems extends Vector
    {
        public void addItem(Object item)
        {
            addElement(item);
        }

        /** The height of the items so far. */
        int getHeight()
        {
            int height = 0;
            for (int i = 0; i < size(); i++)
            {
                Object item = elementAt(i);
                if (item instanceof TextItem)
                    height += ((TextItem) item).bounds.height;
                else if (((ImageItem) item).image != null)
                    height += ((ImageItem) item).image.getHeight();
            }
            return height;
        }
    }

    /** A style of the drawn page's items. */
    public static class ItemStyle
    {
        public String value;
    }

    public LinearLayout contentLayout;
    public SelectableTextView textLabel;
    protected ContentItems contentItems = new ContentItems();
    protected int pageWidth;
    protected ItemStyle itemStyle;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        pageWidth = getScreenWidth();
    }

    /** The place of the next drawn item: below the items so far, across the page. */
    protected Bounds nextItemBounds()
    {
        return new Bounds(0, contentItems.getHeight(), pageWidth, 0);
    }
}
