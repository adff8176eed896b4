// Stand-in for the Crashlytics crash reporter: it keeps what the app hands it and sends nothing.
package com.crashlytics.android;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;

public class Crashlytics {

	private static boolean sStarted;
	private static final Map<String, Boolean> sBools = new HashMap<String, Boolean>();
	private static String sUserName;

	public static void start(Context context) {
		sStarted = true;
	}

	public static void setBool(String key, boolean value) {
		sBools.put(key, value);
	}

	public static void setUserName(String userName) {
		sUserName = userName;
	}
}
