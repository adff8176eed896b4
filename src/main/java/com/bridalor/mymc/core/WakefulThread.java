package com.bridalor.mymc.core;

import android.os.HandlerThread;
import android.os.PowerManager;

/**
 * A thread with its own Looper that holds a partial wake lock taken by its starter. onPreExecute
 * runs on the thread once its Looper is ready; after quit() ends the Looper, onPostExecute releases
 * one reference of the lock and onUnlocked runs when the lock is no longer held.
 */
public class WakefulThread extends HandlerThread {

	private PowerManager.WakeLock lock;

	public WakefulThread(PowerManager.WakeLock lock, String name) {
		super(name);
		this.lock = lock;
	}

	protected void onPreExecute() {
	}

	protected void onPostExecute() {
		if (lock.isHeld()) {
			lock.release();
		}
		if (!lock.isHeld()) {
			onUnlocked();
		}
	}

	protected void onUnlocked() {
	}

	@Override
	protected void onLooperPrepared() {
		onPreExecute();
	}

	@Override
	public void run() {
		try {
			super.run();
		} finally {
			onPostExecute();
		}
	}
}
