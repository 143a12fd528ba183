package com.dallara.atp.android.service;

import java.util.LinkedList;

/**
 * Queue of download tasks, run one at a time in order. Adding a task starts a worker when none
 * is running: a daemon thread running a DownloadTaskManagerThread, which ends when the queue is
 * empty, so an idle manager holds no thread and never keeps the process from ending.
 */
public class DownloadTaskManager {
	private static DownloadTaskManager instance;

	private LinkedList<DownloadTask> tasks = new LinkedList<DownloadTask>();
	private Thread worker;

	private DownloadTaskManager() {
	}

	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized DownloadTaskManager getInstance() {
		if (instance == null) {
			instance = new DownloadTaskManager();
		}
		return instance;
	}

	public synchronized void addDownloadTask(DownloadTask task) {
		tasks.addLast(task);
		// Adding and taking are both synchronized on this manager. A task added just after the
		// worker found the queue empty therefore starts a new worker.
		if (worker == null) {
			worker = new Thread(new DownloadTaskManagerThread(), "DownloadTaskManager");
			// As a daemon, the worker never keeps the process alive.
			worker.setDaemon(true);
			worker.start();
		}
	}

	/** Same as addDownloadTask (the name the photo viewer uses). */
	public void addTask(DownloadTask task) {
		addDownloadTask(task);
	}

	/**
	 * The next task, or null when there is none; the worker asking ends then and the next added
	 * task starts a new one.
	 */
	synchronized DownloadTask getDownloadTask() {
		DownloadTask task = tasks.pollFirst();
		// Only the worker itself clears the slot, so a runner started by hand does not drop the
		// live worker's reference.
		if (task == null && worker == Thread.currentThread()) {
			worker = null;
		}
		return task;
	}
}
