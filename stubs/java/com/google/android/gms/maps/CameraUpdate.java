// Stand-in for Google Maps' CameraUpdate: a camera move, to a position or to the centre of bounds.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	private final CameraPosition mPosition;
	private final LatLng mTarget;

	CameraUpdate(CameraPosition position, LatLng target) {
		mPosition = position;
		mTarget = target;
	}

	/** With no view size to fit to, a move to a target or to bounds keeps the zoom, tilt and bearing. */
	CameraPosition applyTo(CameraPosition current) {
		if (mPosition != null)
			return mPosition;
		return new CameraPosition(mTarget, current.zoom, current.tilt, current.bearing);
	}
}
