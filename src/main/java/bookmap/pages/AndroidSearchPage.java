/*
 * Collects a search text for map points and hands it to the result page. The options menu adds
 * item 1, and handleAction then starts AndroidSResultPage with this page and the typed text as
 * intent extras. Going back resets the map view before the page closes.
 */
package bookmap.pages;

import android.IntentExtra;
import android.os.Bundle;
import android.view.Menu;

import exir.pageManager.ExirMapPage;

import java.util.Vector;

import sama.framework.app.transparentPortlet.TransparentFormPortlet;
import sama.framework.command.Command;
import sama.framework.controls.transparent.TextBox;
import sama.framework.controls.transparent.cotainer.FormContainer;
import sama.framework.resources.ResourcesManager;
import sama.framework.text.encoding.TextEncoder;

public class AndroidSearchPage extends TransparentFormPortlet{

    private TextBox searchField ;



    @Override
    protected void populateContainer(FormContainer container) {
        searchField = new TextBox(
                container,
                null,
                TextEncoder.getInstance().encode("جستجوی نقطه : "),
                new StringBuffer(""),
                null,
                ResourcesManager.getTextBoxStyle()
        );
        container.add(searchField);
    }

    @Override
    public void handleAction(Command action) {
        switch (action.getId()){
            case 1:
            {
                Vector params = new Vector();
                // The result page keeps this page under lastPage so it can finish it once a point
                // is chosen.
                params.addElement(new IntentExtra("lastPage",this));
                params.addElement(new IntentExtra("searchText",searchField.getText().toString()));
                appViewer.startActivityFromContext(new AndroidSResultPage(), AndroidSearchPage.this, params);
                break;
            }
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        menuEnabled = true;
        setupContent(savedInstanceState);
        setPageTitle("جستجوی نقطه");
    }

    public AndroidSearchPage( ) {
        super(null);
    }
    public AndroidSearchPage(short[] pageTitle) {
        super(pageTitle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 matches the only case handleAction acts on.
        menu.add(0,1,0,"جستجو");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        ExirMapPage.getInstance().resetView();
        super.onBackPressed();
    }
}
