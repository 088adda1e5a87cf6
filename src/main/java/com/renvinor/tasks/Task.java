package com.renvinor.tasks;

/**
 * A queued job. A queue runs it only once it is ready, and cancels it when
 * flushed.
 */
public interface Task extends Runnable {
	boolean isReady();

	void cancel();
}
