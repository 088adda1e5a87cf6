package com.renvinor.layers;

/**
 * Concrete layer created with a null projection. It adds nothing else.
 */
public class PlainLayer extends AbstractLayer {
	
	protected PlainLayer() {
        super(null);
    }
}
