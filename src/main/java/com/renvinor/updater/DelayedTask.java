/*
 * Pairs a layer with the millisecond time its scheduled update falls due.
 */
package com.renvinor.updater;

import com.renvinor.layers.AbstractLayer;

class DelayedTask {

	final AbstractLayer layer;
	long dueTime;
	
	DelayedTask(AbstractLayer layer, long dueTime) {
		this.layer = layer;
		this.dueTime = dueTime;
	}
	
}
