/*
 * Form-based menu screen whose content comes from a MenuPageHolder resolved through
 * HolderRegistry. onCreate sets style names, applies the style, initialises the page, sets the
 * menu layout, registers the holder with the parent class, attaches, binds again and then
 * refreshes. applyStyle either just asks the holder to refresh while ExitDialog.enabled is set or
 * binds the view together with the current form data. Menu events and item clicks go to the
 * holder, and an event id of -1 is replaced by PageState's defaultId.
 */
package exir.pageManager;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;

import core.form.model.FormData;
import sama.framework.app.ExitDialog;
import sama.framework.app.PageListener;
import sama.framework.controls.transparent.cotainer.ContainerView;
import sama.framework.event.MenuEvent;
import utils.registry.HolderRegistry;

public class ExirMenuPage extends ExirFormPage implements AdapterView.OnItemClickListener, PageListener {
    public ExirMenuPage() {
        super(null);
    }

    public ExirMenuPage(MenuPageHolder holder) {
        super(holder);
    }

    @Override
    protected void applyStyle(ContainerView view) {
        // While ExitDialog.enabled is set, the holder only refreshes, and both the view and the
        // form data are ignored.
        if (ExitDialog.enabled) {
            ((MenuPageHolder) this.holder).refresh();
            return;
        }
        FormData formData;
        // Without form state the holder binds with null data.
        if (this.formState == null) {
            formData = null;
        } else {
            formData = this.formState.data;
        }
        if (this.holder != null) {
            ((MenuPageHolder) this.holder).bindView(view, formData);
        }
    }

    @Override
    public void handleAction(MenuEvent event) {
        // An id of -1 is swapped for PageState's defaultId before reaching the holder.
        if (event.getId() == -1) {
            this.holder.handleMenuItem(PageState.getInstance().defaultId);
        } else {
            this.holder.handleMenuItem(event.getId());
        }
    }

    @Override
    protected void attachPage() {
        this.holder.attachPage(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.holder = (MenuPageHolder) HolderRegistry.getInstance().get(getIntent().getIntExtra("holder", 0));
        if (this.holder == null) {
            exitIfNeeded(savedInstanceState);
            return;
        }
        if (this.holder.style != null) {
            this.holder.style.containerStyle = this.holder.config.getString(this.holder, "containerStyle");
            this.holder.style.pageStyle = this.holder.config.getString(this.holder, "pageStyle");
            applyStyle(this.holder.style);
        }
        initPage(savedInstanceState);
        setContentView(com.saba.R.layout.menu_page);
        super.setHolder(this.holder);
        attachPage();
        // The second applyStyle call passes a null view and runs after initPage and attachPage, so
        // the holder binds with whatever form data exists by then.
        applyStyle(null);
        this.holder.refreshView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This page shows no options menu.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ((MenuPageHolder) this.holder).selectItem(position);
    }
}
