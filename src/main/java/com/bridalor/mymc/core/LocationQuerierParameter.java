package com.bridalor.mymc.core;

import android.content.Intent;
import android.os.Bundle;

/**
 * Reads and writes the location poll settings in the given Bundle, so that the Bundle can travel as
 * the extras of the intents that start LocationQuerierService.
 */
public class LocationQuerierParameter {

	private static final String KEY_INTENT_TO_BROADCAST_ON_COMPLETION = "com.bridalor.mymc.core.LocationQuerierParameter.INTENT_TO_BROADCAST_ON_COMPLETION";
	private static final String KEY_PROVIDERS = "com.bridalor.mymc.core.LocationQuerierParameter.PROVIDERS";
	private static final String KEY_TIMEOUT = "com.bridalor.mymc.core.LocationQuerierParameter.TIMEOUT";

	private Bundle bundle;

	public LocationQuerierParameter(Bundle bundle) {
		this.bundle = bundle;
	}

	public Intent getIntentToBroadcastOnCompletion() {
		return bundle.getParcelable(KEY_INTENT_TO_BROADCAST_ON_COMPLETION);
	}

	public void setIntentToBroadcastOnCompletion(Intent intent) {
		bundle.putParcelable(KEY_INTENT_TO_BROADCAST_ON_COMPLETION, intent);
	}

	public String[] getProviders() {
		return bundle.getStringArray(KEY_PROVIDERS);
	}

	public void setProviders(String[] providers) {
		bundle.putStringArray(KEY_PROVIDERS, providers);
	}

	/**
	 * @return the time each provider is given, in milliseconds
	 */
	public long getTimeout() {
		return bundle.getLong(KEY_TIMEOUT);
	}

	public void setTimeout(int timeout) {
		bundle.putLong(KEY_TIMEOUT, timeout);
	}
}
