package com.bridalor.mymc.common;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;

import com.bridalor.mymc.Sirva;
import com.bridalor.mymc.core.Logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class FileSystemHelper {

	/**
	 * @param uri a file or content URI as stored with a journal entry
	 * @return whether the file behind the URI is still on the device
	 */
	public static boolean DoesAttachmentExistOnSystem(String uri, Context context) {
		String path = GetRealPathFromURI(Uri.parse(uri), context);
		return path != null && new File(path).exists();
	}

	/**
	 * Resolves a content URI through the media store's data column. A file URI, or a URI the media
	 * store can not resolve, gives the URI's own path.
	 */
	public static String GetRealPathFromURI(Uri contentUri, Context context) {
		if ("file".equals(contentUri.getScheme())) {
			return contentUri.getPath();
		}
		String result;
		Cursor cursor = null;
		try {
			final String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
			cursor.moveToFirst();
			result = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		} catch (Exception e) {
			result = contentUri.getPath();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * @return the last path segment of the URL or path, e.g. "Guide.pdf" for
	 *         "http://host/docs/Guide.pdf?v=2"
	 */
	public static String GetFileNameFromUrl(String url) {
		String name = Uri.parse(url).getLastPathSegment();
		return name == null ? url : name;
	}

	/**
	 * @return the MIME type that the file's extension stands for, or null if it is unknown
	 */
	public static String GetMimeTypeForFile(String url) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension == null || extension.length() == 0) {
			int dot = url.lastIndexOf('.');
			extension = dot < 0 ? "" : url.substring(dot + 1);
		}
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
	}

	/**
	 * Downloads the URL on a background thread into the application's document folder, under the
	 * given file name or, when it is null, the URL's file name. The result is broadcast locally as
	 * BROADCAST_SERVICE_FILE_DOWNLOAD_COMPLETED with EXTRA_FILE_DOWNLOAD_IS_SUCCESSFUL and, as
	 * EXTRA_FILE_DOWNLOAD_URL, the path of the saved file.
	 */
	public static void DownloadFileFromUrl(Context context, final String url, String fileName) {
		final Context appContext = context.getApplicationContext();
		final File file = new File(((Sirva) appContext).fileDir, fileName != null ? fileName : GetFileNameFromUrl(url));

		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean isSuccessful = false;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					try {
						if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
							InputStream in = connection.getInputStream();
							try {
								OutputStream out = new FileOutputStream(file);
								try {
									byte[] buffer = new byte[8192];
									int count;
									while ((count = in.read(buffer)) != -1) {
										out.write(buffer, 0, count);
									}
								} finally {
									out.close();
								}
							} finally {
								in.close();
							}
							isSuccessful = true;
						}
					} finally {
						connection.disconnect();
					}
				} catch (Exception e) {
					Logging.e("FileSystemHelper", String.format("Download of %s failed: %s", url, e.getMessage()));
				}

				Intent intent = new Intent(Constants.BROADCAST_SERVICE_FILE_DOWNLOAD_COMPLETED);
				intent.putExtra("EXTRA_FILE_DOWNLOAD_IS_SUCCESSFUL", isSuccessful);
				intent.putExtra("EXTRA_FILE_DOWNLOAD_URL", file.getAbsolutePath());
				LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
			}
		}).start();
	}
}
