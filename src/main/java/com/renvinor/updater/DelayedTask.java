package com.renvinor.updater;

import com.renvinor.layers.AbstractLayer;

class DelayedTask {

	final AbstractLayer task;
	/**
	 * Absolute milliseconds. It is only lowered, by scheduleTask() under the thread's lock.
	 */
	long dueTime;
	
	DelayedTask(AbstractLayer task, long dueTime) {
		this.task = task;
		this.dueTime = dueTime;
	}
	
}
