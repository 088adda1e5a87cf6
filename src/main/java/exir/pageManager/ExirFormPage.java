/*
 * An abstract Portlet bound to its PageController holder; subclasses supply the styling, the page
 * attachment and the menu action handling.
 */
package exir.pageManager;

import android.os.Bundle;

import core.form.model.FormState;
import sama.framework.app.Portlet;
import sama.framework.controls.transparent.cotainer.ContainerView;
import sama.framework.event.MenuEvent;

/**
 * A page of the engine shown for its holder (a PageController).
 */
public abstract class ExirFormPage extends Portlet {
    /**
     * Given by the constructor and replaceable through setHolder.
     */
    protected PageController holder;
    protected FormState formState;

    public ExirFormPage(PageController holder) {
        this.holder = holder;
    }

    /**
     * Delegates to initPortlet with the saved state.
     */
    protected void initPage(Bundle savedInstanceState) {
        initPortlet(savedInstanceState);
    }

    public void setHolder(PageController holder) {
        this.holder = holder;
    }

    protected abstract void applyStyle(ContainerView view);

    protected abstract void attachPage();

    public abstract void handleAction(MenuEvent event);
}
