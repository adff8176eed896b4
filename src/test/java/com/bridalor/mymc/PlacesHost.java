package com.bridalor.mymc;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ListFragment;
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

	/** Taps the side-menu entry with this title. */
	static void menu(HomeMenuActivity home, String title) {
		ListView list = ((ListFragment) home.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (title.equals(((TextView) row.findViewById(R.id.tvMenuSideListText)).getText().toString())) {
				list.performItemClick(row, i, i);
				Host.waitFor(() -> false, 200);
				return;
			}
		}
		throw new AssertionError("no side-menu entry " + title);
	}

	/** The next intent the app started, once the main thread has handled what is pending. */
	static android.content.Intent started() {
		Host.waitFor(() -> false, 100);
		return Host.nextStarted();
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

	/** Whether a loading (progress) dialog is still up. */
	static boolean loading() {
		for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs())
			if (dialog instanceof android.app.ProgressDialog && dialog.isShowing())
				return true;
		return false;
	}

	/** Row i of a list, as the list draws it. */
	static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** The phone's contacts: the rows inserted, and Phone.CONTENT_URI listing their phone numbers. */
	static final class Contacts extends ContentProvider {
		final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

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

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
