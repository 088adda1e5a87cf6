/*
 * Thread body that runs the queue's take-and-run loop until interrupted.
 */
package com.renvinor.loading;

class LoadWorker implements Runnable {
	final LoadQueue queue;

	LoadWorker(LoadQueue queue) {
		this.queue = queue;
	}

	public void run() {
		queue.work();
	}
}
