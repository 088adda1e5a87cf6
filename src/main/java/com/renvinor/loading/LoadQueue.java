package com.renvinor.loading;

import com.renvinor.tasks.Task;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Runs queued jobs on worker threads, highest priority first (in order of
 * arrival within a priority). A Task waits in the queue until it is ready.
 */
public class LoadQueue {
	private static class Entry {
		final Runnable task;
		final int priority;
		final Object owner;

		Entry(Runnable task, int priority, Object owner) {
			this.task = task;
			this.priority = priority;
			this.owner = owner;
		}
	}

	private final List<Entry> pending = new ArrayList<Entry>();
	private final int workers;
	private boolean started;
	private boolean paused;

	public LoadQueue(int workers) {
		this.workers = workers;
	}

	public void add(Runnable task, int priority) {
		addTask(task, priority, null);
	}

	public synchronized void addTask(Runnable task, int priority, Object owner) {
		int i = 0;
		while (i < pending.size() && pending.get(i).priority >= priority) {
			i++;
		}
		pending.add(i, new Entry(task, priority, owner));
		if (!started) {
			started = true;
			for (int w = 0; w < workers; w++) {
				Thread thread = new Thread(new LoadWorker(this), "LoadQueue");
				thread.setDaemon(true);
				thread.setPriority(Thread.MIN_PRIORITY);
				thread.start();
			}
		}
		notifyAll();
	}

	/**
	 * Cancels every queued job.
	 */
	public void flush() {
		flush(null);
	}

	/**
	 * Cancels the queued jobs of the given owners (all jobs for null).
	 */
	public void flush(List owners) {
		List<Entry> removed = new ArrayList<Entry>();
		synchronized (this) {
			for (Iterator<Entry> it = pending.iterator(); it.hasNext();) {
				Entry entry = it.next();
				if (owners == null || owners.contains(entry.owner)) {
					removed.add(entry);
					it.remove();
				}
			}
		}
		for (Entry entry : removed) {
			if (entry.task instanceof Task) {
				((Task) entry.task).cancel();
			}
		}
	}

	public synchronized void pause() {
		paused = true;
	}

	public synchronized void resume() {
		paused = false;
		notifyAll();
	}

	private synchronized Runnable take() throws InterruptedException {
		while (true) {
			if (!paused) {
				for (Iterator<Entry> it = pending.iterator(); it.hasNext();) {
					Entry entry = it.next();
					if (!(entry.task instanceof Task) || ((Task) entry.task).isReady()) {
						it.remove();
						return entry.task;
					}
				}
			}
			// Jobs that are not ready yet are looked at again a little later.
			wait(pending.isEmpty() || paused ? 0 : 50);
		}
	}

	void work() {
		while (true) {
			Runnable task;
			try {
				task = take();
			} catch (InterruptedException e) {
				return;
			}
			try {
				task.run();
			} catch (RuntimeException e) {
				com.renvinor.log.DebugLog.error("LoadQueue: task failed: " + e.getMessage());
			}
		}
	}
}
