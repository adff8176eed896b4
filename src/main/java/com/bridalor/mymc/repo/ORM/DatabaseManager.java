/*
 * Keeps one process-wide DatabaseManager holding the DatabaseHelper obtained from ORMLite's
 * OpenHelperManager, so callers share one helper until releaseHelper drops both.
 */
package com.bridalor.mymc.repo.ORM;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

public class DatabaseManager {

	static private DatabaseManager instance;

	static private void init(Context ctx) {
		if (null == instance) {
			instance = new DatabaseManager(ctx);
		}
	}

	/**
	 * The Context is used only when no instance exists yet; later calls ignore it.
	 */
	static public DatabaseManager getInstance(Context ctx) {
		init(ctx);
		return instance;
	}

	private DatabaseHelper helper;
	private DatabaseManager(Context ctx) {
		helper = OpenHelperManager.getHelper(ctx, DatabaseHelper.class);
	}

	/**
	 * After release, the next getInstance builds a new manager with a new helper.
	 */
	public void releaseHelper() {
		if (null != helper) {
			// OpenHelperManager counts getHelper calls, and this release balances the single
			// getHelper made in the constructor.
			OpenHelperManager.releaseHelper();
			helper = null;
			instance = null;
		}
	}

	public DatabaseHelper getHelper() {
		if (null != helper) {
			return helper;
		}
		else {
			throw new IllegalArgumentException("DatabaseManager Object doesn't have a valid helper singleton instance.  \t\t\t\t\t\t\t"
			+ "Please Make sure you are calling getInstance first or ensure the releaseHelper \t\t\t\t\t\t\t"
			+ "method is not getting called prematurely");
		}
	}
}
