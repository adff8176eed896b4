// Stand-in for Google Maps' GoogleMap: it keeps its markers and camera, calls back the listeners
// set on it and draws nothing. clickMarker and clickInfoWindow do what a tap on the map would.
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final Context mContext;
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
	private OnMarkerClickListener mMarkerClickListener;
	private OnInfoWindowClickListener mInfoWindowClickListener;
	private OnMyLocationChangeListener mMyLocationChangeListener;

	public GoogleMap(Context context) {
		mContext = context;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		mMarkers.add(marker);
		return marker;
	}

	/** The markers on the map, in the order they were added; Marker.remove takes one out. */
	public List<Marker> getMarkers() {
		return mMarkers;
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}

	public void moveCamera(CameraUpdate update) {
		mCameraPosition = update.applyTo(mCameraPosition);
	}

	/** Moves the camera at once, so the animation always finishes. */
	public void animateCamera(CameraUpdate update, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null)
			callback.onFinish();
	}

	/** Traffic is drawn on the map, which this stand-in does not draw. */
	public void setTrafficEnabled(boolean enabled) {
	}

	/** Turning the my-location layer on reports the last location known to the device, if any. */
	public void setMyLocationEnabled(boolean enabled) {
		if (!enabled || mMyLocationChangeListener == null)
			return;
		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				mMyLocationChangeListener.onMyLocationChange(location);
				return;
			}
		}
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mInfoWindowClickListener = listener;
	}

	/** Markers are draggable only through MarkerOptions.draggable, which this stand-in lacks, so
	 *  no drag ever starts. */
	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		mMyLocationChangeListener = listener;
	}

	/** A tap on a marker: the listener may consume it; otherwise the camera centres on the marker
	 *  and its info window opens. */
	public void clickMarker(Marker marker) {
		if (mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker))
			return;
		moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
		marker.showInfoWindow();
	}

	/** A tap on the open info window, if a marker shows one. */
	public void clickInfoWindow() {
		for (Marker marker : mMarkers) {
			if (marker.isInfoWindowShown() && mInfoWindowClickListener != null)
				mInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}
}
