/*
 * Layer with an overlay flag, true by default. Changing the flag requests a redraw whenever the
 * layer is attached to a map.
 */
package com.renvinor.layers;

import com.renvinor.geometry.MapContext;
import com.renvinor.projection.Projection;

public class VisibilityLayer extends AbstractLayer {

    private boolean overlay = true;
    
	protected VisibilityLayer(Projection projection) {
        super(projection);
    }
	
    public void setOverlay(boolean overlay) {
        this.overlay = overlay;
        MapContext map = getMap();
        if (map != null) {
            map.renderer.getRenderer().requestRedraw();
        }
    }

    public boolean isOverlay() {
        return overlay;
    }
}
