// Stand-in for Google Maps' Marker: a marker on a GoogleMap stand-in, with its position, title,
// icon and whether its info window is open (one marker at a time).
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private final GoogleMap mMap;
	private LatLng mPosition;
	private final String mTitle;
	private BitmapDescriptor mIcon;
	private boolean mInfoWindowShown;

	public Marker(GoogleMap map, MarkerOptions options) {
		mMap = map;
		mPosition = options.mPosition;
		mTitle = options.mTitle;
		mIcon = options.mIcon;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
	}

	public String getTitle() {
		return mTitle;
	}

	/** Test hook: the marker's image. */
	public BitmapDescriptor getIcon() {
		return mIcon;
	}

	public void setIcon(BitmapDescriptor icon) {
		mIcon = icon;
	}

	public void showInfoWindow() {
		for (Marker marker : mMap.getMarkers())
			marker.mInfoWindowShown = marker == this;
	}

	public boolean isInfoWindowShown() {
		return mInfoWindowShown;
	}

	public void remove() {
		mInfoWindowShown = false;
		mMap.getMarkers().remove(this);
	}
}
