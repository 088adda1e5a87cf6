package saba.portlets;

import android.os.Bundle;

import sama.framework.app.transparentPortlet.TransparentFrame;
import sama.framework.app.transparentPortlet.TransparentPortlet;
import sama.framework.controls.transparent.cotainer.ItemContainer;

/**
 * A list page of the framework in its frame; its items are filled through its style when the
 * page starts.
 */
public abstract class SabaListPage extends TransparentPortlet
{
    protected ItemContainer items = new ItemContainer();

    public SabaListPage(short[] title)
    {
        super(title);
    }

    protected void initPage(Bundle savedInstanceState)
    {
        setView(new TransparentFrame());
        initPortlet(savedInstanceState);
        applyStyle(items);
    }

    protected abstract void applyStyle(ItemContainer container);
}
