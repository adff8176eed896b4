package com.bridalor.mymc.core;

import android.util.Log;

/**
 * Level checks use the plain tag, while the suffixed tag is what appears in the log. "FileCacher"
 * is logged as "FileCacher(com.bridalor.mymc) ".
 */
public class Logging {
	private final static String FILTER = "(com.bridalor.mymc) ";
	
	public static void v(String tag, String msg) {
		if (Log.isLoggable(tag, Log.VERBOSE))
			Log.v(tag.concat(FILTER), msg);
	}
	public static void d(String tag, String msg) {
		if (Log.isLoggable(tag, Log.DEBUG))
			Log.d(tag.concat(FILTER), msg);
	}
	public static void i(String tag, String msg) {
		if (Log.isLoggable(tag, Log.INFO))
			Log.i(tag.concat(FILTER), msg);
	}
	public static void w(String tag, String msg) {
		if (Log.isLoggable(tag, Log.WARN))
			Log.w(tag.concat(FILTER), msg);
	}
	public static void e(String tag, String msg) {
		if (Log.isLoggable(tag, Log.ERROR))
			Log.e(tag.concat(FILTER), msg);
	}
}
