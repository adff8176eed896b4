/*
 * On app re-entry, reads the stored last-request time (default "0") and the inactivity timeout,
 * then logs the seconds elapsed since that request.
 */
package com.bridalor.mymc.core;

import android.content.Context;

import com.bridalor.mymc.R;
import com.bridalor.mymc.common.UserPreferences;

public class SessionManager {
	
	
	public static void HandleAppReEntry(Context cxt) {
		
		long lastRequestDtm = Long.parseLong(UserPreferences.GetUserPerference(cxt, "SERVICE_LAST_REQUEST_DTM", "0"));
		// Dividing milliseconds by 1000 gives whole epoch seconds.
		long currentDtm =  System.currentTimeMillis()/1000;
		
		long timeoutSec = Long.parseLong(cxt.getResources().getString(R.string.login_inactivity_timeout_sec));

		Logging.i("MainActivity", String.format("Restarted, Last Request made %s seconds ago", String.valueOf(currentDtm - lastRequestDtm)));
		
		
	}

}
