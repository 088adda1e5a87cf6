/*
 * Layer created with a null projection that also reports a float elevation.
 */
package com.renvinor.layers;

public class ElevationLayer extends AbstractLayer {
	
	private float elevation;

		
	public float getElevation() {
		return elevation;
	}
	
	protected ElevationLayer() {
        super(null);
    }
}
