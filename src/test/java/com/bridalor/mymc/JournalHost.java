package com.bridalor.mymc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The host's part for the journal and contacts tests: the media store, stored rows, dialogs and OAuth pages. */
final class JournalHost {
	private JournalHost() {
	}

	/** A provider of the device's that a test stands in for: what it does not serve changes nothing. */
	abstract static class DeviceProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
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

	/** The device's media store: each item is a real file, found through its _data column. */
	static final class MediaStoreHost extends DeviceProvider {
		final Map<Uri, File> files = new HashMap<Uri, File>();

		/** A new item; without a _data path it gets a file of its own for an app (the camera) to write. */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			Uri item = ContentUris.withAppendedId(uri, files.size() + 1);
			String data = values.getAsString(MediaStore.MediaColumns.DATA);
			files.put(item, data != null ? new File(data) : new File(getContext().getCacheDir(), item.getLastPathSegment() + ".jpg"));
			return item;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			if (files.containsKey(uri))
				cursor.addRow(new Object[] { files.get(uri).getPath() });
			return cursor;
		}
	}

	static MediaStoreHost mediaStore() {
		return Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
	}

	/** A small real file, as a camera, recorder or download leaves it. */
	static File file(File folder, String name) {
		File file = new File(folder, name);
		try {
			folder.mkdirs();
			Files.write(file.toPath(), ("data of " + name).getBytes());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return file;
	}

	/** A file the media store holds in the collection, as a gallery or recorder hands it back. */
	static Uri media(Uri collection, String name) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file(RuntimeEnvironment.getApplication().getCacheDir(), name).getPath());
		return RuntimeEnvironment.getApplication().getContentResolver().insert(collection, values);
	}

	/** The stored rows of a query, one line each with its columns joined by "|". */
	static String rows(String sql) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("mydatabase.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		StringBuilder text = new StringBuilder();
		try (Cursor cursor = db.rawQuery(sql, null)) {
			while (cursor.moveToNext()) {
				for (int column = 0; column < cursor.getColumnCount(); column++)
					text.append(column == 0 ? "" : "|").append(cursor.getString(column));
				text.append('\n');
			}
		} finally {
			db.close();
		}
		return text.toString();
	}

	/** Taps the row at the position of the list in the latest dialog. */
	static void chooseInDialog(int listId, int position) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(listId);
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/** Taps a button of the latest dialog. */
	static void tapInDialog(int buttonId) {
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
	}

	/** The activity's web view, once the app has loaded the sign-in page in it. */
	static WebView webView(Activity activity, int id) {
		WebView webView = (WebView) activity.findViewById(id);
		Host.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null, 10000);
		return webView;
	}

	/** Signs in on the page the web view loaded: the address the server sends the browser back to is handed to the app. */
	static boolean signInOnPage(WebView webView) {
		try {
			HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
			page.setInstanceFollowRedirects(false);
			String callback = page.getHeaderField("Location");
			page.disconnect();
			return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callback);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
