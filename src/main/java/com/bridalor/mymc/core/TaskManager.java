package com.bridalor.mymc.core;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the pushed requests off the main thread. At most MAX_ACTIVE run at once; the others wait in
 * order until a running one reports didComplete.
 */
public class TaskManager {

	private static final int MAX_ACTIVE = 4;

	private static TaskManager instance;

	/** Daemon threads, so waiting requests never keep the process alive. */
	private final ExecutorService executor = Executors.newFixedThreadPool(MAX_ACTIVE, new ThreadFactory() {
		public Thread newThread(Runnable task) {
			Thread thread = new Thread(task, "ServiceRequest");
			thread.setDaemon(true);
			return thread;
		}
	});
	private final LinkedList<Runnable> queue = new LinkedList<Runnable>();
	private final List<Runnable> active = new ArrayList<Runnable>();

	public static synchronized TaskManager getInstance() {
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}

	public synchronized void push(Runnable task) {
		queue.add(task);
		startNext();
	}

	public synchronized void didComplete(Runnable task) {
		active.remove(task);
		startNext();
	}

	private void startNext() {
		while (active.size() < MAX_ACTIVE && !queue.isEmpty()) {
			Runnable next = queue.removeFirst();
			active.add(next);
			executor.execute(next);
		}
	}
}
