package com.bridalor.mymc;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Ways into the places area's screens for its tests: the transferee's home, its tiles and side menu. */
final class PlacesHost {

	private PlacesHost() {
	}

	/** The R-1001 relocation's data on the stand-in server. */
	static Map<String, Object> relocation() {
		return Host.server().getRelocation("R-1001");
	}

	/** The relocation's list under key on the server, e.g. Destination or Delegates. */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(String key) {
		return (List<Map<String, Object>>) relocation().get(key);
	}

	/** The feature of the application event the server received last; the app sends it on a worker thread. */
	static Object lastEvent() {
		List<Map<String, Object>> events = list("ApplicationEvents");
		return events == null ? null : events.get(events.size() - 1).get("AppFeatureCode");
	}

	static HomeMenuActivity home() {
		return Host.signIn("transferee@example.com", "Move2025!");
	}

	/** A dashboard tile, once its data has loaded. */
	static View loaded(HomeMenuActivity home, int id) {
		View tile = home.findViewById(id);
		TextView status = (TextView) tile.findViewById(R.id.txtWidgetStatus);
		Host.waitFor(() -> status == null || status.getText().length() == 0, 10000);
		return tile;
	}

	/** Taps a dashboard tile once its data has loaded and launches the screen it starts. */
	static <T extends Activity> T tile(HomeMenuActivity home, int id) {
		loaded(home, id).performClick();
		return Host.launchNext(3000);
	}

	/** Taps the side-menu entry with this title; the main thread runs a moment, its clock kept. */
	static void menu(HomeMenuActivity home, String title) {
		ShellTest.tapSideMenu(home, title);
		Host.waitFor(() -> false, 200);
	}

	static GoogleMap map(DestinationV2Activity screen) {
		return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
	}

	/** The Locations screen, opened from the dashboard with its destinations loaded. */
	static DestinationV2Activity locations(HomeMenuActivity home) {
		DestinationV2Activity screen = tile(home, R.id.linearLayoutItemLocationWidget);
		ListView list = (ListView) screen.findViewById(R.id.locationListItemView);
		Host.waitFor(() -> list.getAdapter() != null, 10000);
		return screen;
	}

	/** The rows of a list as shown: the texts of these views of each row, joined by " | ". */
	static List<String> rows(ListView list, int... ids) {
		List<String> rows = new ArrayList<String>();
		for (View row : DocsHost.rows(list))
			rows.add(java.util.Arrays.stream(ids).mapToObj(id -> DocsHost.text(row, id)).collect(java.util.stream.Collectors.joining(" | ")));
		return rows;
	}

	/** The phone's contacts: the rows inserted, and Phone.CONTENT_URI listing their phone numbers. */
	static final class Contacts extends JournalHost.DeviceProvider {
		final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor numbers = new MatrixCursor(new String[] { Phone.NUMBER });
			for (ContentValues row : rows)
				if (Phone.CONTENT_ITEM_TYPE.equals(row.getAsString(ContactsContract.Data.MIMETYPE)))
					numbers.addRow(new Object[] { row.getAsString(Phone.NUMBER) });
			return numbers;
		}
	}
}
