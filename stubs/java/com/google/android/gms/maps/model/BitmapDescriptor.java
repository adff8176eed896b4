// Stand-in for Google Maps' BitmapDescriptor: the image of a marker, kept as its drawable id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	private final int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}

	/** Test hook: the drawable the marker shows. */
	public int getResourceId() {
		return mResourceId;
	}
}
