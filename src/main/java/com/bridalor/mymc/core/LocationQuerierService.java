package com.bridalor.mymc.core;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

/**
 * Polls for a location update. Started using Intents whose extras hold a LocationQuerierParameter.
 * A partial WakeLock is held while this service is running.
 * 
 */
@SuppressLint("Wakelock")
public class LocationQuerierService extends Service {
	/**
	 * Name of the wake lock shared by every poll request in the process.
	 */
	private static final String LOCK_NAME_STATIC = "com.bridalor.mymc.core.LocationServiceLock";
		
	private volatile static PowerManager.WakeLock lockStatic = null;
	
	/**
	 * One reference-counted lock per process; every acquire needs its own release before the CPU
	 * may sleep.
	 */
	private synchronized static PowerManager.WakeLock getLock(Context context) {
		if (lockStatic == null) {

			PowerManager mgr = (PowerManager) context.getApplicationContext()
					.getSystemService(Context.POWER_SERVICE);
			lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME_STATIC);
			lockStatic.setReferenceCounted(true);
		}
		return (lockStatic);
	}
	
	/**
	 * Request a location poll. 
	 * This method will start the service and acquire an partial WakeLock.
	 *
	 * @param context
	 * @param intent  Your Intent's extras must describe the LocationQuerierParameter.
	 * @throws LocationInvalidParameterException When parameters are missing or invalid
	 */
	public static void requestLocation(Context context, Intent intent)
			throws LocationInvalidParameterException {

		// Validates before acquiring, so a rejected request never takes the wake lock.
		assertValidParameters(intent);
		getLock(context.getApplicationContext()).acquire();
		intent.setClass(context, LocationQuerierService.class);
		context.startService(intent);
	}
	
	/**
	 * @param intent
	 * @throws LocationInvalidParameterException
	 */
	public static void assertValidParameters(Intent intent)
			throws LocationInvalidParameterException {

		LocationQuerierParameter parameters = getParametersFromIntent(intent);
		// A null or empty provider list is rejected here; an index into it is used later without
		// checks.
		if (parameters.getProviders() == null
				|| parameters.getProviders().length == 0) {
			throw new LocationInvalidParameterException(
					"at least one provider must be set");
		}
	}
	
	/**
	 * @param intent
	 * @return LocationQuerierParameter
	 * @throws LocationInvalidParameterException
	 */
	public static LocationQuerierParameter getParametersFromIntent(Intent intent)

	throws LocationInvalidParameterException {

		LocationQuerierParameter parameter = new LocationQuerierParameter(intent.getExtras());
		return parameter;
	}
	
	private LocationManager locationManager;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}
 
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent i) {
		// Started only through intents; binding is not supported.
		return null;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PowerManager.WakeLock lock = getLock(this.getApplicationContext());

        // After a process restart the redelivered intent finds the lock not held, so it is taken
        // again. A redelivery flag always adds a reference.
        if (!lock.isHeld() || (flags & START_FLAG_REDELIVERY) != 0) {
          lock.acquire();
        }
		LocationQuerierParameter parameters = getParametersFromIntent(intent);
		PollerThread pollerThread = new PollerThread(lock, locationManager,
				parameters);
		pollerThread.start();
		// Redelivers the intent if the process is killed before the poll finishes.
		return (START_REDELIVER_INTENT);
	}
	
	/**
	 * Worker thread. 
	 * Requests location updates and sends event only the first time the location update is received by the listener handler. 
	 * Terminates after timeout if no events have been received from the handler from any registered provider
	 * 
	 */
	private class PollerThread extends WakefulThread {
		private LocationManager locationManager;

		private LocationQuerierParameter locationQuerierParameter;

		private Handler handler = new Handler();

		private int currentLocationProviderIndex;

		PollerThread(PowerManager.WakeLock lock, LocationManager locationManager, LocationQuerierParameter locationPollerParameter) {
			super(lock, "LocationQuerier-PollerThread");
			this.locationManager = locationManager;
			this.locationQuerierParameter = locationPollerParameter;
		}

		@Override
		protected void onPreExecute() {
			tryNextProvider();
		}

		private void tryNextProvider() {
			// The timeout is posted before the request, so every provider is given the same
			// timeout window.
			handler.postDelayed(onTimeout, locationQuerierParameter.getTimeout());
			requestLocationUdpate();
		}
		
		
		/**
		 * 'Handler' for location manager events
		 */
		private LocationListener listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				//Location received "event" received, kill timeout runnable
				handler.removeCallbacks(onTimeout);

				Intent toBroadcast = createIntentToBroadcastOnCompletion();
				
				
				toBroadcast.putExtra("com.bridalor.mymc.core.LocationService.EXTRA_LOCATION", location);
				sendBroadcast(toBroadcast);

				//Terminate poller thread which releases any wake locks that are on the lock
				quit();
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}
		};

		private Runnable onTimeout = new Runnable() {
			@Override
			public void run() {
				locationManager.removeUpdates(listener);

				// The failure message is sent only after the last provider's timeout or failed request. With 3
				// providers and a 30 s timeout, that is after about 90 s.
				if (isTriedAllProviders()) {
					broadCastFailureMessage();
					quit();
				}
				else
				{
					currentLocationProviderIndex++;
					tryNextProvider();
				}
				
			} 
		};
		
		private void broadCastFailureMessage() {
			Intent toBroadcast = createIntentToBroadcastOnCompletion();
			
			toBroadcast.putExtra("com.bridalor.mymc.core.LocationService.EXTRA_ERROR", "Timeout!");
			
			// The last known location comes from the last provider tried and may be null.
			Location location = null;
			try {
				location = locationManager.getLastKnownLocation(getCurrentProvider());
			} catch (IllegalArgumentException e) {
				// Unknown provider: no last known location is available.
			}
			toBroadcast.putExtra("com.bridalor.mymc.core.LocationService.EXTRA_LASTKNOWN", location);
			
			sendBroadcast(toBroadcast);
		}

		private Intent createIntentToBroadcastOnCompletion() {
			Intent toBroadcast = new Intent(locationQuerierParameter.getIntentToBroadcastOnCompletion());
			// Restricted to this app's package, so only its own receivers get the result.
			toBroadcast.setPackage(getPackageName());
			return toBroadcast;
		}

		@SuppressWarnings("ResourceType")
		private void requestLocationUdpate() {
			try {
				// Zero minimum time and distance, so the first fix from the provider is delivered.
				locationManager.requestLocationUpdates(
						getCurrentProvider(), 
						0,
						0, 
						listener);
			} catch (IllegalArgumentException e) {

				Logging.w(getClass().getSimpleName(),
						String.format(
								"Exception requesting updates -- may be emulator issue. Message: %s",
								e.getMessage()));

				handler.removeCallbacks(onTimeout);
				onTimeout.run();
			}
		}

		private String getCurrentProvider() {
			String currentProvider = locationQuerierParameter.getProviders()[currentLocationProviderIndex];

			return currentProvider;
		}

		private boolean isTriedAllProviders() {
			// Indexes start at 0, so the last provider is at length - 1.
			return currentLocationProviderIndex == locationQuerierParameter
					.getProviders().length - 1;
		}

		@Override

		protected void onPostExecute() {
			locationManager.removeUpdates(listener);
			super.onPostExecute();
		}

		@Override
		protected void onUnlocked() {
			// stopSelf() without a start id stops the whole service.
			stopSelf();
		}
	}
 
}
