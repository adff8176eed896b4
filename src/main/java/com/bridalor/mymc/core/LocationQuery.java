/*
 * Forwards each received broadcast to the location service, which validates its extras, acquires a
 * wake lock and starts polling.
 */
package com.bridalor.mymc.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocationQuery extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		LocationQuerierService.requestLocation(context, intent);
	}

}
