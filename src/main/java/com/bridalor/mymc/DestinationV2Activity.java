/*
 * Shows the user's destinations as markers on a Google map and as rows in a list, and can add
 * nearby lodging, restaurant and shopping-mall markers around one selected destination. onCreate
 * obtains the map and, only if it exists, requests destinations. DestinationReturned numbers them,
 * EnrichAndLoadUsersDataContext draws their markers, FinalizeMapSetup fits the camera and the list
 * is filled. Marker clicks and list clicks set selectedUserMarkDestinationId, which the
 * point-of-interest toggle then uses to start three place searches. GooglePlaceSearchReturned
 * counts those searches down before drawing their markers. destinationData, POIPlaces and the two
 * marker maps are the state shared between these callbacks.
 */
package com.bridalor.mymc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.bridalor.data.Destination;
import com.bridalor.data.GooglePlaceDetail;
import com.bridalor.mymc.service.ServiceApi;
import com.bridalor.mymc.service.ServiceApiListeners;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The activity is its own listener for both service callbacks and all map events, so every
 * response and map gesture comes back into the methods below.
 */
public class DestinationV2Activity extends SherlockFragmentActivity implements ServiceApiListeners.Destination, ServiceApiListeners.GooglePlaceSearch, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnMyLocationChangeListener {

	//Fields
	private Sirva appState;
	public Resources resources;
	private ServiceApi svcApi,
					   svcGoogleSearchApi;
	private ProgressDialog _progressDialog;	
	/**
	 * Id of the synthesized current-location entry, which onMyLocationChange looks up.
	 * DestinationReturned numbers server destinations from 0 upward, so this id stays distinct
	 * from theirs while at most 1000 destinations are returned.
	 */
	public final int DESTINATION_LOCATION_ID = 1000;	
	/**
	 * These strings are sent as the search type in GetPOIData and matched by substring in
	 * EnrichAndLoadPOIDataContext to pick each marker's icon.
	 */
	public final String DESTINATION_PLACE_SEARCH_TYPE_LODGING = "lodging",
						DESTINATION_PLACE_SEARCH_TYPE_SHOPPING_MALL = "shopping_mall",
						DESTINATION_PLACE_SEARCH_TYPE_RESTAURANT = "restaurant";
	/**
	 * A value of -1 means no destination is selected, and tbtnPOI_Click refuses to search in that
	 * case. mSelectedItem holds the list position of the last clicked row.
	 */
	private int selectedUserMarkDestinationId = -1,
				mSelectedItem;
	/**
	 * Number of place searches still outstanding. GetPOIData sets it and each search result or
	 * failure lowers it by one.
	 */
	private volatile int searchConnectionCnt = 0;
	/**
	 * The list object is cleared and refilled but never replaced, so synchronizing on it always
	 * locks the same object.
	 */
	private volatile List<Destination> destinationData = new ArrayList<Destination>();
	private volatile List<GooglePlaceDetail> POIPlaces = new ArrayList<GooglePlaceDetail>();
	/**
	 * Keys are destination ids. LinkedHashMap keeps insertion order, which matches the order of
	 * destinationData, and the index helpers below rely on that.
	 */
	private Map<Integer, Marker> mapUsersMarkers = new LinkedHashMap<Integer, Marker>();
	/**
	 * Keys are the place identifiers given in GooglePlaceSearchReturned. RemovePOIFromMap empties
	 * this map.
	 */
	private Map<Integer, Marker> mapPOIMarkers = new LinkedHashMap<Integer, Marker>();
	private GoogleMap mMap;
	
	private Geocoder geocoder;
	/**
	 * Holds the latest reverse-geocoding result from onMyLocationChange.
	 */
	private List<Address> addresses;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.destination_v2);
		// The cast requires the application object to be a Sirva, otherwise it throws
		// ClassCastException.
		this.appState = ((Sirva) this.getApplicationContext());
		this.appState.RecordApplicationAppFeature("LOC");
		this.resources = getApplicationContext().getResources();
		
		// The destination service is built with the application base URL and the user's token, and
		// this activity receives its callbacks.
		this.svcApi = new ServiceApi(this.appState
				.getApplicationServiceBaseUrl(), this.appState.getUserInfo()
				.getToken(), this);
		// A separate ServiceApi instance, built without a token, is used for the Places search
		// endpoint.
		this.svcGoogleSearchApi = new ServiceApi(Sirva.ServerUrl("https://maps.googleapis.com/maps/api/place/search/json"), this);		
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		TextView breadcrumbText = (TextView) findViewById(R.id.breadcrumbText);		
		breadcrumbText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// setupView must run before the check below because it is what assigns mMap.
		setupView();
		
		// Check if we were successful in obtaining the map.
		if (mMap == null) {
		    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            switch (which){
		            case DialogInterface.BUTTON_POSITIVE:
		            	finish();
		                break;
		            case DialogInterface.BUTTON_NEGATIVE:
		            	break;
		            }
		        }
		    };
		
		    // The only button is OK, and it closes the activity. No data is requested, because
		    // without a map there is nowhere to put markers.
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setMessage("This device doesn't have the latest Maps software to view locations.  Please ensure your device's Google Play Service is updated.").setPositiveButton("OK", dialogClickListener).show();
		} else {
			// Loading happens only with a map present, since every result handler adds markers
			// through mMap.
			GetData();
		}
		
	}
	
	
	
	
/**
 * The Up button and the consultant item are consumed. Any other item returns false so the default
 * handling applies.
 */
public boolean onOptionsItemSelected (MenuItem item) {
    	
    	boolean retVal;
    	
    	switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				retVal = true;				
				break;
			case R.id.menuMyConsultant:
				Intent intent = new Intent(this, MyConsultantActivity.class);
				startActivity(intent);
				retVal = true;				
				break;
			default:
				retVal = false;
    	} 	
    	
    	return retVal;
	}



@Override
public boolean onCreateOptionsMenu(Menu menu) {
	// This creates the menu with all of its items hidden
	super.onCreateOptionsMenu(menu);
	MenuInflater inflater = getSupportMenuInflater(); 
	inflater.inflate(R.menu.actionbar_menu_gone, menu);
	// Every inflated item is hidden. Returning true still tells the action bar that a menu exists.
	for(int i=0; i < menu.size(); i++){
		MenuItem item = menu.getItem(i);
		item.setVisible(false);
	}
	 
    return true;
}

	/**
	 * Also registers this activity for marker, info-window, drag and my-location events, but only
	 * when the map was obtained.
	 */
	private void setupView() {

		getSupportActionBar().setTitle("Locations");  //sets header title
		setUpMapIfNeeded();
		
		if (mMap != null) {
			mMap.setTrafficEnabled(false);
			mMap.setOnMarkerClickListener(this);
			mMap.setOnInfoWindowClickListener(this);
			mMap.setOnMarkerDragListener(this);
			mMap.setOnMyLocationChangeListener(this);

		}
		
	}

	/**
	 * The dialog stays up until DestinationReturned, or a non-200 status in DestinationResponded,
	 * dismisses it.
	 */
	private void GetData() {
		LoadingMessage("Loading Destinations", true);
		this.svcApi.GetDestinations(this, true);
	}
	
    /**
     * Precondition: selectedUserMarkDestinationId must be a key in mapUsersMarkers, otherwise the
     * get below returns no marker.
     */
    private void GetPOIData() {
		LoadingMessage("Loading Points of Interest", true);
		
		// Clearing the list first makes GooglePlaceSearchReturned number this round's places from
		// 0.
		this.POIPlaces.clear();
		// Three searches are started below, one per place type. GooglePlaceSearchReturned counts
		// this down and adds the markers only when the third result arrives (a failed search counts
		// as an empty one), so this must match the number of GetGoogleSearch calls.
		this.searchConnectionCnt = 3;
		
		// The search is centred on the selected marker's current position, with a radius of 1000,
		// which the Places API reads as metres.
		String lat = Double.toString(this.mapUsersMarkers.get(this.selectedUserMarkDestinationId).getPosition().latitude),
			   lng = Double.toString(this.mapUsersMarkers.get(this.selectedUserMarkDestinationId).getPosition().longitude),
			   radius = "1000";

		this.svcGoogleSearchApi.GetGoogleSearch(this, lat, lng, this.DESTINATION_PLACE_SEARCH_TYPE_LODGING, radius);
		this.svcGoogleSearchApi.GetGoogleSearch(this, lat, lng, this.DESTINATION_PLACE_SEARCH_TYPE_RESTAURANT, radius);
		this.svcGoogleSearchApi.GetGoogleSearch(this, lat, lng, this.DESTINATION_PLACE_SEARCH_TYPE_SHOPPING_MALL, radius);
	}
    
	/**
	 * Icon choice checks restaurant first, then lodging, then shopping mall. A place whose type
	 * contains both "restaurant" and "lodging" therefore gets the restaurant icon, and a place
	 * matching none keeps the plain marker.
	 */
	private void EnrichAndLoadPOIDataContext() {
		
		for (GooglePlaceDetail item : this.POIPlaces) {
			int markIconResource = R.drawable.marker;

			if (item.getPlaceType().contains(this.DESTINATION_PLACE_SEARCH_TYPE_RESTAURANT)) {
				markIconResource = R.drawable.restaurant;
			} else if (item.getPlaceType().contains(this.DESTINATION_PLACE_SEARCH_TYPE_LODGING)) {
				markIconResource = R.drawable.hotel;
			} else if (item.getPlaceType().contains(this.DESTINATION_PLACE_SEARCH_TYPE_SHOPPING_MALL)) {
				markIconResource = R.drawable.shopping;
			} 

			String markDesc = item.getPlaceName();
			
			Marker m = mMap
				.addMarker(new MarkerOptions()
						.position(
								new LatLng(Double.parseDouble(item.getPlaceLat()), Double.parseDouble(item.getPlaceLong()))).title(markDesc)
									.icon(BitmapDescriptorFactory.fromResource(markIconResource)));
			
			// A later put with the same identifier would replace the map entry, but identifiers
			// are unique within one search round.
			this.mapPOIMarkers.put(item.getPlaceIdentifier(), m);
		}
	}
	
	/**
	 * Adds a current-location entry when location services are on, fills in missing coordinates,
	 * then draws one marker per destination. All of this runs under the destinationData lock so
	 * onMyLocationChange cannot change the list in between.
	 */
	private void EnrichAndLoadUsersDataContext() {
		int markIconResource;
		String markDesc;
		Marker m;
		Destination curLocation;
		
		synchronized(this.destinationData) {
			
			if (this.appState.IsLocationServicesEnabled()) {
				
				curLocation = new Destination();
				curLocation.setAddressTypeName("Current Location");
				curLocation.setAddress1("");
				curLocation.setAddress2("");
				curLocation.setAddressTypeId(this.resources.getString(R.string.current_location));
				curLocation.setCity("");
				curLocation.setCountry("");
				
				// The entry first copies the first destination's coordinates, or "00.00" (0.0
				// after parsing) when the list is empty. onMyLocationChange later replaces them
				// with the real position.
				if (this.destinationData.size() > 0) {
					curLocation.setLatitude(this.destinationData.get(0).getLatitude());
					curLocation.setLongitude(this.destinationData.get(0).getLongitude());
				} else {
					curLocation.setLatitude("00.00");
					curLocation.setLongitude("00.00");
				}

				curLocation.setDestinationId(this.DESTINATION_LOCATION_ID);
				curLocation.setPostalCode("");
				curLocation.setState("");
				
				// The entry is appended last, so it becomes the last list row and the last marker
				// key.
				this.destinationData.add(curLocation);
				
			}
			
			for (Destination item : this.destinationData) {
				// Geocode destinations that come without coordinates
				if (item.getLatitude() == null || item.getLongitude() == null) {
					try
		            {
		            	this.geocoder = new Geocoder(this, Locale.getDefault());
		                List<Address> add = this.geocoder.getFromLocationName(
		                		item.getAddress1() + " " + item.getCity(), 1);
		                
		                item.setLatitude(String.valueOf(add.get(0).getLatitude()));
		                item.setLongitude(String.valueOf(add.get(0).getLongitude()));
		            }
		            catch(Exception e)
		            {
		            	item.setLatitude("00.00");
		                item.setLongitude("00.00");
		            }
				}
				
				if ("New Home".equals(item.getAddressTypeName())) {
					markIconResource = R.drawable.home_icon;
					markDesc = "New Home";
				} else if ("Current Location".equals(item.getAddressTypeName())) {
					markIconResource = R.drawable.marker;
					markDesc = "Current Location";
				}
				else {
					if (item.getAddressTypeName() != null && item.getAddressTypeName().length() > 0)
						markDesc = item.getAddressTypeName();
					else
						markDesc = String.format("%s%s%s, %s", item.getAddress1(), System.getProperty("line.separator"),
								 item.getCity(), item.getState());
					markIconResource = R.drawable.marker;

				}
				
				
				m = mMap
					.addMarker(new MarkerOptions()
							.position(
									new LatLng(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()))).title(markDesc));
				if (markIconResource > -1)
					m.setIcon(BitmapDescriptorFactory.fromResource(markIconResource));
				
				// Markers are keyed by destination id, so the current-location marker has key
				// 1000.
				this.mapUsersMarkers.put(item.getDestinationId(), m);
			}
			
		}
	}

	/**
	 * The camera is fitted inside a global-layout listener because newLatLngBounds with padding
	 * needs the map view to have a size. Every destination is included, so the current-location
	 * entry and any 0,0 fallbacks also widen the bounds.
	 */
	public void FinalizeMapSetup() {
		

		final View mapView = getSupportFragmentManager()
				.findFragmentById(R.id.mapView).getView();
		if (mapView.getViewTreeObserver().isAlive()) {
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@SuppressWarnings("deprecation")
						@Override
						public void onGlobalLayout() {
							
							// Builder to create the bounds of the camera view
							LatLngBounds.Builder bounds = new LatLngBounds.Builder();

							// Iterate over the destinations and add their lat and
							// long
							// to creating the border of the camera view
							for (Destination item : destinationData) {
								bounds.include(new LatLng(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude())));
							}

							// Remove this Listener so it runs only once
							mapView.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);

							// Move the Camera to fit the markers. There is a
							// 50px
							// padding because you dont want the markers flush
							// on the edge. With no point at all the camera stays.
							if (!destinationData.isEmpty())
							mMap.moveCamera(CameraUpdateFactory
									.newLatLngBounds(bounds.build(), 50));

						}
					});
		}
		
		// Turning on the my-location layer is what produces onMyLocationChange calls.
		if (this.appState.IsLocationServicesEnabled()) {
			mMap.setMyLocationEnabled(true);
		}
		
	}

	/**
	 * Animates the camera rather than jumping. The callback lets the caller react when the
	 * animation finishes or is cancelled.
	 */
	private void changeCamera(CameraUpdate update,
			GoogleMap.CancelableCallback callback) {
		mMap.animateCamera(update, callback);
	}

	/**
	 * getMap returns null when the map cannot be created, which leaves mMap null for the check in
	 * onCreate.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mapView)).getMap();
		}
	}

	/**
	 * Server ids are replaced with their list positions. For example, three destinations become
	 * ids 0, 1 and 2. The steps run in order: markers (which also appends current location as id
	 * 1000), then camera bounds, then the list, so the list and the bounds both include the
	 * current-location entry.
	 */
	@Override
	public void DestinationReturned(List<Destination> destinations) {
		
		int identifier = 0;
		
		this.destinationData.clear();
		
		for(Destination item : destinations) {
			item.setDestinationId(identifier);
			this.destinationData.add(item);
			identifier++;
		}
		
		this.EnrichAndLoadUsersDataContext();
		LoadingMessage("", false);
		this.FinalizeMapSetup();
		
		populateLocationListView();  //populates location list grid view
		locationListItemCLickCallback();  //handles clicks on the location list items
		
	}

	@Override
	public void DestinationResponded(int statusCode) {
		// Only a non-200 status is handled here, by closing the loading dialog. Nothing is
		// retried.
		if (statusCode != 200) LoadingMessage("", false);
	}

	@Override
	public void GooglePlaceSearchResponded(int statusCode) {
		// A failed search is passed on as an empty result so the countdown still reaches zero and
		// the dialog closes.
		if (statusCode != 200) GooglePlaceSearchReturned(new ArrayList<GooglePlaceDetail>());
	}

	/**
	 * Numbering continues from the current list size, so identifiers stay unique across the three
	 * searches. If the first search returns 5 places (0–4) and the second returns 3, those get
	 * 5–7. When the count reaches 0, markers are drawn, the dialog is dismissed and the camera
	 * returns to the selected destination.
	 */
	@Override
	public void GooglePlaceSearchReturned(List<GooglePlaceDetail> places) {
		int identifier;

		this.searchConnectionCnt--;

		synchronized(this.POIPlaces) {
			identifier = this.POIPlaces.size();
			
			for (GooglePlaceDetail item : places) {
				item.setPlaceIdentifier(identifier);
				this.POIPlaces.add(item);
				identifier++;
			}
		}
		if (this.searchConnectionCnt == 0) {
			EnrichAndLoadPOIDataContext();
			LoadingMessage("", false);
			
			this.ZoomToMarker(this.mapUsersMarkers.get(this.selectedUserMarkDestinationId));
		}
	}

	/**
	 * Zooms to the destination chosen in the list. Any point-of-interest markers shown are turned
	 * off, because they belong to the earlier search centre.
	 */
	public void ShowSelectedMarker() {
		this.ZoomToMarker(this.mapUsersMarkers.get(this.selectedUserMarkDestinationId));
		
		ToggleButton tglBtn = (ToggleButton) findViewById(R.id.tbtnPOI);
		
		if (tglBtn.isChecked()) {
			tglBtn.setChecked(false);
			this.RemovePOIFromMap();
		}
	}
	
	/**
	 * Checking the toggle starts a search only when a destination is selected, and shows a toast
	 * otherwise. Unchecking it removes the point-of-interest markers.
	 */
	public void tbtnPOI_Click(View v) {
		ToggleButton tglBtn = (ToggleButton) findViewById(R.id.tbtnPOI);
		
		if (tglBtn.isChecked()) {
			if (this.selectedUserMarkDestinationId == -1) {
				appState.makeToast(this, "Please select a destination");
			} else {
				this.GetPOIData();
			}
		} else {
			this.RemovePOIFromMap();
		}
	}
	

	@Override
	public void onMyLocationChange(Location location) {
		
		Destination curLocation = null;
		String mapMyLocationLat, mapMyLocationLng;
		String address, city, country;
		
		try {
			synchronized (this.destinationData) {
				
				// The loop has no early exit, so the last match wins. Only the synthesized entry
				// is given id 1000.
				for (int i = 0; i < this.destinationData.size(); i++) {
					if (this.destinationData.get(i).getDestinationId() == DESTINATION_LOCATION_ID)
							curLocation = this.destinationData.get(i);
				}
				
				if (curLocation != null) {
					mapMyLocationLat = Double.toString(location.getLatitude());
					mapMyLocationLng = Double.toString(location.getLongitude());
					this.geocoder = new Geocoder(this, Locale.getDefault()); 
					this.addresses = this.geocoder.getFromLocation(Double.parseDouble(mapMyLocationLat), Double.parseDouble(mapMyLocationLng), 1);

					address = this.addresses.get(0).getAddressLine(0);
					city = this.addresses.get(0).getAddressLine(1);
					country = this.addresses.get(0).getAddressLine(2);

					curLocation.setAddressTypeName("Current Location");
					curLocation.setAddress1(address);
					curLocation.setAddressTypeId(this.resources.getString(R.string.current_location));
					curLocation.setCity(city);
					curLocation.setCountry(country);

					curLocation.setLatitude(mapMyLocationLat);
					curLocation.setLongitude(mapMyLocationLng);

					// Only the marker's position changes. Its title set earlier is kept.
					this.GetUserMarker(DESTINATION_LOCATION_ID).setPosition(new LatLng(location.getLatitude(), location.getLongitude()));  //moves the current location marker to the new location
				}
			}
		}
		catch (Exception ex) {
			//Do nothing
		}
	}

	/**
	 * The drag callbacks do nothing. They exist because the class implements the drag listener.
	 */
	@Override
	public void onMarkerDrag(Marker marker) {

	}

	@Override
	public void onMarkerDragEnd(Marker marker) {

	}

	@Override
	public void onMarkerDragStart(Marker marker) {

	}

	/**
	 * Any marker except one titled "Current Location" (compared ignoring case) asks whether to
	 * open directions. Point-of-interest markers count as well.
	 */
	@Override
	public void onInfoWindowClick(final Marker marker) {
	    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which){
			            case DialogInterface.BUTTON_POSITIVE:
			            	// The start point is the app-wide current position and the end is the
			            	// marker's position. The URL is opened with ACTION_VIEW by whichever
			            	// app handles it.
			            	String url = String.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s", appState.getCurrentLatitude(), appState.getCurrentLongitude(), marker.getPosition().latitude, marker.getPosition().longitude);
			            	Uri uri = Uri.parse(url);
			            	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			            	startActivity(intent);
			                break;
			            case DialogInterface.BUTTON_NEGATIVE:
			                //No button clicked
			                dialog.dismiss();
			                break;
					}
			    }
			};

		if(!marker.getTitle().equalsIgnoreCase("Current Location"))
			new AlertDialog.Builder(this)
			.setMessage("Get directions to this location?")
			.setPositiveButton("Yes", dialogClickListener)
			.setNegativeButton("No", dialogClickListener)
			.show();		
	}

	/**
	 * Only destination markers are handled here. Choosing a different destination unchecks the
	 * toggle and removes its point-of-interest markers before the selection changes. Clicking the
	 * already selected destination just zooms again.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		boolean retVal = false;
		
		if (this.mapUsersMarkers.containsValue(marker)) {
			int clickedMarkIndex = this.GetUserMarkerIdentifier(marker);
			
			if (this.selectedUserMarkDestinationId != clickedMarkIndex) {
				ToggleButton tglBtn = (ToggleButton) findViewById(R.id.tbtnPOI);
				
				tglBtn.setChecked(false);
				
				this.RemovePOIFromMap();
				this.selectedUserMarkDestinationId = clickedMarkIndex;
			}
			
			this.ZoomToMarker(marker);
			retVal = true;
		}
		
		// Only clicks on user destination markers are consumed; other markers get
		// the default behavior (camera centers on the marker and its info window opens).
        return retVal;
	}

	
	/**
	 * Zooms to level 15.5, tilted 30 degrees and facing north. The info window opens only if the
	 * animation finishes; a cancelled animation leaves it closed.
	 */
	private void ZoomToMarker(final Marker marker) {

		CameraPosition camera = new CameraPosition.Builder()
		.target(marker.getPosition())
		.zoom(15.5F)
		.bearing(0)
		.tilt(30)
		.build();
		this.changeCamera(CameraUpdateFactory.newCameraPosition(camera),
				new GoogleMap.CancelableCallback() {

				@Override
				public void onFinish() {
					marker.showInfoWindow();
				}
				@Override
				public void onCancel() {
				}

				});

	}
	
	/**
	 * Reverse lookup by linear scan. It returns -1 when the marker is not found, and onMarkerClick
	 * calls it only after containsValue succeeds.
	 */
	private int GetUserMarkerIdentifier(Marker marker) {
		int retval = -1; 
		
		for (Map.Entry<Integer, Marker> entry : this.mapUsersMarkers.entrySet()) {
			if (entry.getValue().equals(marker))
				retval = entry.getKey();
		}
		
		return retval;
	}
	
	/**
	 * Scans for a key equal to the identifier and returns null if none matches. onMyLocationChange
	 * then calls setPosition on the result.
	 */
	private Marker GetUserMarker(int identifier) {
		Marker retval = null;
		
		for (Map.Entry<Integer, Marker> entry : this.mapUsersMarkers.entrySet()) {
			if (entry.getKey().equals(identifier))
				retval = entry.getValue();
		}
		
		return retval;
	}
	
	/**
	 * Position counts entries in insertion order. With keys 0, 1, 2 and 1000, identifier 1000
	 * gives 3, and an absent identifier gives -1.
	 */
	private int GetUserMarkerIndexByIdentifier(int identifier) {
		int index = 0;
		
		for (Map.Entry<Integer, Marker> entry : this.mapUsersMarkers.entrySet()) {
			if (entry.getKey().equals(identifier))
				return index;
			index++;
		}
		
		return -1;
	}
	
	/**
	 * The reverse of the previous helper: index 3 on keys 0, 1, 2, 1000 gives 1000. An index
	 * outside the key range throws IndexOutOfBoundsException.
	 */
	private int GetUserMarkerDestinationIdByIndex(int index) {
        List keys = new ArrayList(this.mapUsersMarkers.keySet());  
        
        return ((Integer)keys.get(index)).intValue();
	}	
	
	/**
	 * Each marker is removed from the map view, then the map is cleared so the next search round
	 * starts empty.
	 */
	private void RemovePOIFromMap() {
		for (Map.Entry<Integer, Marker> entry : this.mapPOIMarkers.entrySet()) {
			entry.getValue().remove();
		}
		
		this.mapPOIMarkers.clear();
	}
	
	/**
	 * A dialog that is already showing only has its text updated, so overlapping loads share one
	 * dialog. Hiding dismisses whatever dialog was last created.
	 */
	private void LoadingMessage(String message, boolean showMsg) {
		if (showMsg) {
			if(this._progressDialog == null || !this._progressDialog.isShowing()) {
				this._progressDialog = ProgressDialog.show(this, "", message, true);
				this._progressDialog.show(); 	
			} else {
				this._progressDialog.setMessage(message);
			}
		} else {
			if (this._progressDialog != null)
				this._progressDialog.dismiss();;
		}
	}
	
	// flags the home activity and closes this one
	public void goHome(View home)
	{
		// HomeActivity.homeFlag is set before this activity closes.
		HomeActivity.homeFlag=true;
		finish();
	}
	
	public void myConsultant (View view)
	{
		Intent intent = new Intent(this, MyConsultantActivity.class);
		// The consultant screen is started with request code 0.
		this.startActivityForResult(intent, 0);
	}
	
	/**
	 * The adapter wraps destinationData itself, so list positions match list indexes one to one.
	 * The click handler depends on that.
	 */
	private void populateLocationListView() {

		//The following are being used to construct a list view:
		//Line items row -  destination_list_item.xml
		//Array adapter class - locationListAdapter
		//Data source - List <Destination> destinationData
		
		locationListAdapter locationListAdapter = new locationListAdapter(this, R.layout.destination_list_item, destinationData);  //adapter for the list item rows
				
		ListView locationListItemView = (ListView) findViewById(R.id.locationListItemView);  //this makes the reference to the vertical list of location list items
		locationListItemView.setAdapter(locationListAdapter);  //assigns the adapter to the list
				
	}
	
	/**
	 * A clicked row maps to destinationData.get(position). That destination's id selects its
	 * marker and ShowSelectedMarker zooms to it.
	 */
	private void locationListItemCLickCallback() {

		ListView locationList;
				
		locationList = (ListView) findViewById(R.id.locationListItemView);
		locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {			

			@Override
			public void onItemClick(AdapterView parent, View viewClicked, int position, long id) {
				
				Destination clickedDestination = destinationData.get(position);
				
				viewClicked.setSelected(true);  //this is for selection highlighting
				mSelectedItem = position;
				
				//this zooms to the map marker of the clicked location
				selectedUserMarkDestinationId = clickedDestination.getDestinationId();
				ShowSelectedMarker();
				
			}					
		});

	
	}
	
	
	
	/**
	 * Builds one row per destination, showing a coloured pin, name, city and state. Recycled row
	 * views are reused rather than inflated again.
	 */
	private class locationListAdapter extends ArrayAdapter<Destination> {
		
		private final Context context;
		private final List<Destination> values;
		private int resourceId;

		public locationListAdapter(Context context, int locationViewResourceId, List<Destination> values) {
			
			super(context, locationViewResourceId, values);
			this.context = context;
			this.values = values;
			resourceId = locationViewResourceId;
			
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View itemView = convertView;
						
			if (itemView == null) {
				itemView = getLayoutInflater().inflate(resourceId, parent, false);
			}
			
			Destination currentDestination = values.get(position);
			

			/// Destination Icon Color Logic
			
			
			int currentDestinationIcon = R.drawable.location_pin_icon_dark_gray;
			// Only "12000" and "12002" get distinct colours. Every other type id, including null,
			// gets the dark gray pin.
			String currentDestinationTypeID = currentDestination.getAddressTypeId();
				
			ImageView locationPin = (ImageView) itemView.findViewById(R.id.locationListItemPinIcon);


			// for several values of currentDestinationTypeID; set currentDestinationIcon

			if (currentDestinationTypeID != null) {
				if(currentDestinationTypeID.equals("12000")) {
					currentDestinationIcon = R.drawable.location_pin_icon_dark_green;   //green
				}
				else if(currentDestinationTypeID.equals("12001")) {
					currentDestinationIcon = R.drawable.location_pin_icon_dark_gray;  //gray
				}
				else if(currentDestinationTypeID.equals("12002")) {
					currentDestinationIcon = R.drawable.location_pin_icon_blue;  //blue
				}
				else if(currentDestinationTypeID.equals("12003")) {
					currentDestinationIcon = R.drawable.location_pin_icon_dark_gray;  //gray
				}
				else if(currentDestinationTypeID.equals("12005")) {
					currentDestinationIcon = R.drawable.location_pin_icon_dark_gray;  //gray
				}
				else if(currentDestinationTypeID.equals("12008")) {
					currentDestinationIcon = R.drawable.location_pin_icon_dark_gray;  //gray
				}
				else {	
					currentDestinationIcon = R.drawable.location_pin_icon_dark_gray;
				}
			
			}
			
			locationPin.setImageResource(currentDestinationIcon);
			
			
			//print destination name
			String currentDestinationName = currentDestination.getAddressTypeName();
				
			TextView locationName = (TextView) itemView.findViewById(R.id.locationListItemName);
			
			locationName.setText(currentDestinationName);
			
			//print destination city
			String currentDestinationCity = currentDestination.getCity();
				
			TextView locationCity = (TextView) itemView.findViewById(R.id.locationListItemCity);
			
			locationCity.setText(currentDestinationCity);
			
			//print destination state
			String currentDestinationState = currentDestination.getState();
			
			TextView locationStateComma = (TextView) itemView.findViewById(R.id.locationListItemStateComma);
			// The comma is hidden only when the state is null. An empty state string still shows
			// it.
			locationStateComma.setVisibility(currentDestinationState == null ? View.GONE : View.VISIBLE);
			
			TextView locationState = (TextView) itemView.findViewById(R.id.locationListItemState);
			
			locationState.setText(currentDestinationState);
						
			return itemView;
			
		}

		
		
	}
}
