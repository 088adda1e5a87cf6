package com.renvinor.layers;

import com.renvinor.projection.Projection;

/**
 * Concrete layer that adds nothing to AbstractLayer and uses the given projection.
 */
public class SimpleLayer extends AbstractLayer {
	
	public SimpleLayer(Projection projection) {
        super(projection);
    }
}
