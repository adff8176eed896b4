package com.bridalor.data;

import com.bridalor.place.PlaceModel;

/**
 * A point of interest from the Google place search: the place model with the search type in
 * placeType and a map identifier given by the screen that shows it.
 */
public class GooglePlaceDetail extends PlaceModel {

	private int placeIdentifier;

	public String getPlaceLat() {
		return getPlaceLati();
	}

	public String getPlaceLong() {
		return getPlaceLongi();
	}

	public int getPlaceIdentifier() {
		return placeIdentifier;
	}

	public void setPlaceIdentifier(int placeIdentifier) {
		this.placeIdentifier = placeIdentifier;
	}
}
