/*
 * Keeps an enabled flag, off by default, beside the inherited overlay flag, and reports whether
 * the last published visible list holds any elements.
 */
package com.renvinor.layers;

import com.renvinor.projection.Projection;

public class ToggleLayer extends VisibilityLayer {
    
    private boolean enabled = false; 
    
    public ToggleLayer(Projection projection) {
        super(projection);
    }
    
    /**
     * Only stores the flag. Unlike setOverlay, it requests no redraw.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    public boolean isEnabled() {
        return enabled;
    }

    public boolean hasElements() {
        // False while the list is null, as before the first render task finishes or after
        // invalidate.
        return getElements() != null && !getElements().isEmpty();
    }

}
