/*
 * Static helpers over SharedPreferences in which each preference name serves as both the file name
 * and the key. Single values are stored under the name itself. A string array is stored as a
 * name_size count plus name_0, name_1 and so on, and GetUserPreferenceArray reads it back in that
 * form. Every write calls commit, which saves synchronously.
 */
package com.bridalor.mymc.common;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPreferences {
	public static final String USERPREF_CUSTOM_DEVICE_UUID = "USERPREF_CUSTOM_DEVICE_UUID";
	public static final String USERPREF_IS_DEV_QA_CRASHLOG_ENABLED = "IS_DEV_QA_CRASHLOG_ENABLED";
	public static final String USERPREF_SERVICE_LAST_REQUEST_DTM_SEC = "SERVICE_LAST_REQUEST_DTM";	
	public static final String USERPREF_IS_LOCATION_TRACKING_ENABLED = "IS_LOCATION_TRACKING_ENABLED";
	public static final String USERPREF_IS_PUSH_NOTIFICATIONS_ENABLED = "IS_PUSH_NOTIFICATIONS_ENABLED";

	// Journal email contact attachment list
	public static final String USERPREF_JOURNAL_EMAIL_CONTACT_ATTACHMENT_LIST_NAME = "JOURNAL_EMAIL_CONTACT_ATTACHMENT_LIST";

	// User Preference Methods
	public static void SetUserPreferences(Context cxt, String name,
			String[] values, boolean clearFirst) {
		// Clearing first removes stale entries past the new length; for example, writing 2 values
		// over an earlier 5 would otherwise leave name_2 to name_4 behind.
		if (clearFirst) {
			ClearSharePreferenceExist(cxt, name);
		}

		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences prefs = cxt.getSharedPreferences(name, 0);
		SharedPreferences.Editor editor = prefs.edit();
		// For ["a","b"] this writes name_size=2, name_0="a" and name_1="b".
		editor.putInt(name + "_size", values.length);
		for (int i = 0; i < values.length; i++) {
			editor.putString(name + "_" + i, values[i]);
		}
		editor.commit();
	}

	public static void SetUserPreference(Context cxt, String name, String value) {
		SharedPreferences prefs = cxt.getSharedPreferences(name, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(name, value);
		editor.commit();
	}

	public static String GetUserPerference(Context cxt, String name,
			String defaultValue) {
		SharedPreferences prefs = cxt.getSharedPreferences(name, 0);

		// A missing key stores the default on first read, so later calls return that stored value
		// even if they pass a different default.
		if (!prefs.contains(name)) {
			SetUserPreference(cxt, name, defaultValue);
		} else {
			defaultValue = prefs.getString(name, defaultValue);
		}

		return defaultValue;
	}

	public static String[] GetUserPreferenceArray(Context cxt, String name) {
		SharedPreferences prefs = cxt.getSharedPreferences(name, 0);
		// With no stored count, the size is 0 and the result is an empty array; missing entries
		// come back null.
		int size = prefs.getInt(name + "_size", 0);
		String[] array = new String[size];
		for (int i = 0; i < size; i++) {
			array[i] = prefs.getString(name + "_" + i, null);

		}
		return array;
	}

	/**
	 * Checks whether the shared preferences of the given name hold no entries.
	 * 
	 * @return true if no values are stored under the given name.
	 */
	public static boolean IsSharePreferenceEmpty(Context cxt, String name) {
		SharedPreferences prefs = cxt.getSharedPreferences(name, 0);
		// getAll counts every key in that file, the _size entry included.
		return prefs.getAll().size() == 0;
	}

	/**
	 * Clears all values saved in the shared preferences of the given name.
	 */
	public static void ClearSharePreferenceExist(Context cxt, String name) {
		SharedPreferences prefs = cxt.getSharedPreferences(name, 0);

		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
	}
}
