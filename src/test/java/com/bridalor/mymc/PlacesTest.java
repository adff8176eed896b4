/*
 * Robolectric tests of the places area: the Locations map and list, nearby-place search,
 * directions, pin colours, failure handling and the Move Destination screen, each opened from the
 * transferee's dashboard. Several tests first edit the R-1001 relocation through PlacesHost, or
 * switch off location providers or the server, and only then open the screen, so the screen loads
 * the changed data. Results are read back from GoogleMap markers and camera position, list rows,
 * toasts, the progress spinner and the intent the screen started. In the shown cases the marker
 * order follows the destination list, with Current Location last.
 */
package com.bridalor.mymc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

	/**
	 * Joins each marker's title and position as "title@lat,lng" in the map's marker order, so one
	 * toString comparison checks names, coordinates and order together; doubles use Java's default
	 * formatting, e.g. 41.91 or 0.0.
	 */
	private static List<String> titles(GoogleMap map) {
		List<String> titles = new ArrayList<String>();
		for (Marker marker : map.getMarkers())
			titles.add(marker.getTitle() + "@" + marker.getPosition().latitude + "," + marker.getPosition().longitude);
		return titles;
	}

	@Test
	public void locationsShowOnMapAndListAndATapZoomsToOne() {
		Host.freshServer();
		// Index 1 is the Old Home in the expected titles; clearing its Latitude sends it down the
		// missing-coordinate path.
		PlacesHost.list("Destination").get(1).put("Latitude", null);
		DestinationV2Activity screen = PlacesHost.locations(PlacesHost.home());
		GoogleMap map = PlacesHost.map(screen);
		// The old home comes without coordinates and no geocoder knows it: it falls back to 0,0
		assertEquals("[New Home@41.91,-87.626, Old Home@0.0,0.0, Office@41.8789,-87.6359, Current Location@41.91,-87.626]", titles(map).toString());
		ListView list = (ListView) screen.findViewById(R.id.locationListItemView);
		// Row 2 of the list and marker 2 are both the Office, so the tap below can be checked
		// against that marker.
		assertEquals("Office", DocsHost.text(DocsHost.rows(list).get(2), R.id.locationListItemName));
		assertEquals("Chicago", DocsHost.text(DocsHost.rows(list).get(2), R.id.locationListItemCity));

		// Tapping the Office row centres the camera on its latitude 41.8789 at zoom 15.5 and opens
		// its info window; the 1e-9 tolerance allows only floating-point noise.
		DocsHost.tap(list, 2);
		assertEquals(41.8789, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(15.5f, map.getCameraPosition().zoom, 0);
		assertTrue(map.getMarkers().get(2).isInfoWindowShown());
		// Clicking marker 0, the New Home, moves the camera to 41.91 and opens that marker's
		// window.
		map.clickMarker(map.getMarkers().get(0));
		assertEquals(41.91, map.getCameraPosition().target.latitude, 1e-9);
		assertTrue(map.getMarkers().get(0).isInfoWindowShown());
		// The first event recorded for the relocation must carry feature code LOC.
		assertEquals("LOC", PlacesHost.list("ApplicationEvents").get(0).get("AppFeatureCode"));
	}

	@Test
	public void nearbyPlacesNeedASelectedLocationThenShowItsHotelsRestaurantsAndMalls() {
		Host.freshServer();
		DestinationV2Activity screen = PlacesHost.locations(PlacesHost.home());
		GoogleMap map = PlacesHost.map(screen);
		ToggleButton places = (ToggleButton) screen.findViewById(R.id.tbtnPOI);
		// With no marker selected the click only shows a toast, and the map keeps its 4 markers:
		// three destinations plus Current Location.
		places.performClick();
		assertEquals("Please select a destination", ShadowToast.getTextOfLatestToast());
		assertEquals(4, map.getMarkers().size());

		// The click that was refused still toggled the button on, so it is unchecked again and the
		// next click turns the search on.
		places.setChecked(false);
		// Selecting the New Home marker gives the search a location to centre on.
		map.clickMarker(map.getMarkers().get(0));
		places.performClick();
		// Search results arrive as markers added after the first four, so the wait ends once the
		// count passes 4.
		Host.waitFor(() -> map.getMarkers().size() > 4, 10000);
		List<String> found = new ArrayList<String>();
		// subList(4, size) keeps only the place markers; each is labelled with its icon's resource
		// name, so the place type is checked through the icon.
		for (Marker marker : map.getMarkers().subList(4, map.getMarkers().size()))
			found.add(marker.getTitle() + ":" + screen.getResources().getResourceEntryName(marker.getIcon().getResourceId()));
		// Sorting makes the comparison independent of the order in which the markers were added.
		java.util.Collections.sort(found);
		assertEquals("[Gold Coast Hotel:hotel, Lake Shore Inn:hotel, Lincoln Bistro:restaurant, North Pond Cafe:restaurant, Water Tower Place:shopping]", found.toString());
		assertFalse(DocsHost.spinnerUp());
		// The camera stays on the selected New Home at 41.91 after the search.
		assertEquals(41.91, map.getCameraPosition().target.latitude, 1e-9);
		// A second click turns the search off, and the map is back to the 4 original markers.
		places.performClick();
		assertEquals(4, map.getMarkers().size());
	}

	@Test
	public void directionsStartFromThePhonesPosition() {
		Host.freshServer();
		DestinationV2Activity screen = PlacesHost.locations(PlacesHost.home());
		// A GPS fix at 41.8827,-87.6233 is simulated before the info window is clicked, so the
		// route starts from it.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(41.8827);
		here.setLongitude(-87.6233);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		GoogleMap map = PlacesHost.map(screen);
		// Marker 2 is the Office; clicking its info window opens a dialog whose positive button
		// starts the directions intent.
		map.clickMarker(map.getMarkers().get(2));
		map.clickInfoWindow();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent directions = DocsHost.started();
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		// saddr is the simulated fix and daddr the Office's coordinates 41.8789,-87.6359.
		assertEquals("http://maps.google.com/maps?saddr=41.8827,-87.6233&daddr=41.8789,-87.6359", directions.getDataString());
	}

	@Test
	public void pinColoursFollowTheAddressType() {
		Host.freshServer();
		// Old Home loses its address type; it is expected to get the same dark gray pin as Current
		// Location.
		PlacesHost.list("Destination").get(1).put("AddressTypeId", null);
		DestinationV2Activity screen = PlacesHost.locations(PlacesHost.home());
		ListView list = (ListView) screen.findViewById(R.id.locationListItemView);
		List<String> pins = new ArrayList<String>();
		// Each row's pin ImageView is read through the shadow's getCreatedFromResId and turned
		// into its resource entry name, so the colour is checked by the drawable resource.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ImageView pin = (ImageView) DocsHost.rows(list).get(i).findViewById(R.id.locationListItemPinIcon);
			pins.add(screen.getResources().getResourceEntryName(shadowOf(pin.getDrawable()).getCreatedFromResId()));
		}
		// New home, old home without a type, office, current location
		assertEquals("[location_pin_icon_dark_green, location_pin_icon_dark_gray, location_pin_icon_blue, location_pin_icon_dark_gray]", pins.toString());
	}

	@Test
	public void failedPlaceSearchesStillEndTheCountAndItsDialog() {
		Host.freshServer();
		HomeMenuActivity home = PlacesHost.home();
		// The current server address is kept so the finally block can restore it even if opening
		// the screen throws.
		String server = System.getProperty("mymc.server");
		System.setProperty("mymc.server", "http://127.0.0.1:1"); // the Places searches of this screen find no server
		DestinationV2Activity screen;
		try {
			screen = PlacesHost.locations(home);
		} finally {
			System.setProperty("mymc.server", server);
		}
		GoogleMap map = PlacesHost.map(screen);
		// Marker 0 is selected first, so the POI click below actually starts a search instead of
		// stopping at the toast.
		map.clickMarker(map.getMarkers().get(0));
		screen.findViewById(R.id.tbtnPOI).performClick();
		// waitFor returns true only if the spinner closes within 10 seconds; failed searches must
		// still dismiss it.
		assertTrue(Host.waitFor(() -> !DocsHost.spinnerUp(), 10000));
		// No place markers are added, and the selected marker keeps its info window.
		assertEquals(4, map.getMarkers().size());
		assertTrue(map.getMarkers().get(0).isInfoWindowShown());
	}

	@Test
	public void noDestinationWithLocationOffLeavesTheCameraWhereItWas() {
		Host.freshServer();
		// An empty destination list gives no destination markers.
		PlacesHost.relocation().put("Destination", new ArrayList<Object>());
		LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With both the GPS and network providers off there is no Current Location marker either,
		// so the map ends with 0 markers.
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		DestinationV2Activity screen = PlacesHost.locations(PlacesHost.home());
		assertEquals(0, PlacesHost.map(screen).getMarkers().size());
		// The camera target stays at latitude 0.0 because nothing moved it.
		assertEquals(0.0, PlacesHost.map(screen).getCameraPosition().target.latitude, 0);
		assertFalse(DocsHost.spinnerUp());
	}

	@Test
	public void failedLoadsOfLocationsAndServicesCloseTheirDialogs() {
		Host.freshServer();
		PlacesHost.relocation().put("Destination", null); // read as JSON null, so nothing is cached
		PlacesHost.relocation().put("ServicesV2", null);
		HomeMenuActivity home = PlacesHost.home();
		// Both tiles are left to finish loading before the sessions expire, so only the screens
		// opened afterwards meet the 403.
		PlacesHost.loaded(home, R.id.linearLayoutItemLocationWidget);
		PlacesHost.loaded(home, R.id.linearLayoutItemServicesWidget);
		Host.server().expireSessions(); // the screens' own calls then fail with 403
		// The Locations screen is opened from the side menu and taken from the next launched
		// activity.
		PlacesHost.menu(home, "LOCATIONS");
		DestinationV2Activity locations = Host.launchNext(3000);
		// Its failed load must still close the spinner, leaving an empty map.
		assertTrue(Host.waitFor(() -> !DocsHost.spinnerUp(), 10000));
		assertEquals(0, PlacesHost.map(locations).getMarkers().size());
		PlacesHost.menu(home, "Services");
		ServicesListActivity services = Host.launchNext(3000);
		assertTrue(Host.waitFor(() -> !DocsHost.spinnerUp(), 10000));
		// The Services screen is checked in the same way: its failed load must still close the
		// spinner and leave an empty list.
		assertEquals(0, ((ListView) services.findViewById(R.id.lvServices)).getAdapter().getCount());
	}

	@Test
	public void moveDestinationNamesTheNewCityAndOpensTheWorldTradeResource() {
		Host.freshServer();
		// The Destination tile opens MoveDestinationActivity.
		MoveDestinationActivity screen = PlacesHost.tile(PlacesHost.home(), R.id.linearLayoutItemDestinationWidget);
		// The description is filled in after the screen opens; the wait ends once it contains " to
		// ".
		Host.waitFor(() -> DocsHost.text(screen.getWindow().getDecorView(), R.id.txtMoveDestinationDesc).contains(" to "), 5000);
		assertTrue(DocsHost.text(screen.getWindow().getDecorView(), R.id.txtMoveDestinationDesc).startsWith("Learn about life and work where you are moving to Chicago:"));
		// Tapping the link hides the description block and loads the resource URL in the screen's
		// WebView.
		screen.findViewById(R.id.txtGoToWorldTradeResourceLink).performClick();
		assertEquals(android.view.View.GONE, screen.findViewById(R.id.linearLayoutWTRDescription).getVisibility());
		assertEquals("https://www.worldtraderesource.com/data/_Employee_2992921", shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl());
	}
}
