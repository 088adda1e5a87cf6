package exir.pageManager;

import android.ActivityHandler;
import android.content.Intent;
import android.widget.LinearLayout;

import com.saba.DefaultApp;

import java.util.Hashtable;

import core.graphics.image.ImageData;
import exir.config.ConfigNode;
import exir.controller.Controller;
import exir.project.Project;
import exir.variables.VariableSet;
import sama.framework.assets.AssetUtils;
import sama.framework.controls.transparent.cotainer.ContainerView;
import sama.framework.util.FileUtils;
import utils.registry.HolderRegistry;

/**
 * Holder of a page of type content: its &lt;text&gt;s (text, align, spanStart, spanLength, span)
 * and &lt;image&gt;s (src: an asset, or "$name", the image of the path that variable holds; size:
 * "N%", a pixel width, or none; icon) are shown by ExirMultiContentPage; its &lt;command&gt;s are
 * the page's menu.
 */
public class ContentPageHolder extends PageController {
    ExirMultiContentPage page;
    private final Project project;
    private final Hashtable images = new Hashtable();

    public ContentPageHolder(ConfigNode node, Controller controller, VariableSet variables, ActivityHandler activityHandler, Project project) {
        super(node, controller, variables, activityHandler, project);
        this.project = project;
    }

    protected void createPage() {
        this.page = new ExirMultiContentPage(this);
        this.currentPortlet = this.page;
    }

    protected void startPageActivity() {
        Intent intent = new Intent(DefaultApp.context, ExirMultiContentPage.class);
        intent.putExtra("holder", HolderRegistry.getInstance().register(this));
        launchActivity(intent);
    }

    /** The image "$name" the holder holds: loaded once from its resource's path; null if there is none. */
    public ImageData getImage(String name) {
        ImageData image = (ImageData) images.get(name);
        if (image == null) {
            image = AssetUtils.loadImage(getRepository().getResource(name).getPath());
            if (image != null)
                images.put(name, image);
        }
        return image;
    }

    public Project getRepository() {
        return project;
    }

    public ContainerView getTextStyle() {
        return style;
    }

    /** Adds the page's texts and images, in their order, to its form layout. */
    public void refreshView() {
        this.page = (ExirMultiContentPage) this.currentPortlet;
        LinearLayout layout = (LinearLayout) page.findViewById(com.saba.R.id.form_layout);
        for (int i = 0; i < config.children.size(); i++) {
            ConfigNode item = (ConfigNode) config.children.elementAt(i);
            if (item.name.equals("text"))
                page.addTextItem(new StringBuffer(item.getString(this, "text")), layout, item.getAttribute("align"),
                        FileUtils.parseInt(item.getAttribute("spanStart"), 0), FileUtils.parseInt(item.getAttribute("spanLength"), 0),
                        item.getString(this, "span"));
            else if (item.name.equals("image"))
                page.addImageItem(item.getAttribute("src"), layout, item.getAttribute("size"), "true".equals(item.getAttribute("icon")));
        }
    }
}
