// Stand-in for Google Maps' CameraUpdateFactory: makes the camera moves the app asks for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newCameraPosition(CameraPosition position) {
		return new CameraUpdate(position, null);
	}

	/** Centres on the bounds; the padding only matters for a zoom fitted to a drawn view. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return newLatLng(new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
				(bounds.southwest.longitude + bounds.northeast.longitude) / 2));
	}

	static CameraUpdate newLatLng(LatLng target) {
		return new CameraUpdate(null, target);
	}
}
