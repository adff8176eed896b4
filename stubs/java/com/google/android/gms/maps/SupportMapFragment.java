// Stand-in for Google Maps' SupportMapFragment: a support Fragment holding one GoogleMap stand-in
// and an empty view, as no map is drawn.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private GoogleMap mMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(getActivity());
	}

	/** The map, once the fragment is attached to its activity; null before. */
	public GoogleMap getMap() {
		if (mMap == null && getActivity() != null)
			mMap = new GoogleMap(getActivity().getApplicationContext());
		return mMap;
	}
}
