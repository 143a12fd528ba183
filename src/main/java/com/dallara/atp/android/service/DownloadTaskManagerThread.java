package com.dallara.atp.android.service;

/**
 * Runs the queued download tasks of the DownloadTaskManager one after another and returns when
 * the queue is empty. The manager starts one on its own (daemon) thread whenever a task is added
 * and none is running; started by hand (as at application start) it runs what is queued, if
 * anything, and ends.
 */
public class DownloadTaskManagerThread implements Runnable {

	@Override
	public void run() {
		DownloadTaskManager manager = DownloadTaskManager.getInstance();
		DownloadTask task;
		// A null result has already released the worker slot, so the loop must end right there.
		while ((task = manager.getDownloadTask()) != null) {
			try {
				task.run();
			} catch (RuntimeException e) {
				// A failing callback must not stop the queue.
				e.printStackTrace();
			}
		}
	}
}
