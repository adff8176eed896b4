package com.bridalor.mymc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.bridalor.mymc.core.Logging;

/**
 * Receives the completion intent of LocationQuerierService and keeps the location as the
 * application's current latitude and longitude. On a timeout the last known location of the last
 * provider tried is kept instead, when there is one.
 */
public class LocationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Location location = intent.getParcelableExtra("com.bridalor.mymc.core.LocationService.EXTRA_LOCATION");

		if (location == null) {
			Logging.w("LocationReceiver", String.format("Location poll failed: %s", intent.getStringExtra("com.bridalor.mymc.core.LocationService.EXTRA_ERROR")));
			location = intent.getParcelableExtra("com.bridalor.mymc.core.LocationService.EXTRA_LASTKNOWN");
		}

		if (location != null) {
			Sirva appState = (Sirva) context.getApplicationContext();
			appState.setCurrentLatitude(String.valueOf(location.getLatitude()));
			appState.setCurrentLongitude(String.valueOf(location.getLongitude()));
		}
	}
}
