/*
 * Exercises the receipt screens with real image and PDF bytes on disk. Camera and gallery results
 * are faked through Robolectric. The test reads the intent the screen started, writes a small JPEG
 * where it points, feeds the result back and answers the app's naming dialog. Viewing maps the
 * FileProvider link in the started view intent back to a file and checks its leading bytes.
 * Deleting checks that the server no longer has the receipt.
 */
package com.bridalor.mymc;

import static com.bridalor.mymc.ExpenseSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Receipts: taken with the camera, picked from the gallery, uploaded, viewed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class ExpenseReceiptTest {

	@Before
	public void seed() {
		// Every test starts from the seeded reports, whose receipt ids and file names the
		// assertions use.
		Host.freshServer();
	}

	/** A small real JPEG, as a camera or the gallery leaves one. */
	static File photo(File file) throws Exception {
		file.getParentFile().mkdirs();
		// Writes a 16×12 RGB image as a JPEG, so the upload gets real, non-empty image bytes.
		// Parent folders are made first because writing into a missing folder fails.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(16, 12, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/** The file behind one of the app's FileProvider links (files-path "files" is the files directory). */
	static File providedFile(Activity activity, Uri uri) {
		// Drops a leading /files/ from the link's path and resolves the rest under getFilesDir.
		// For example, /files/receipts/a.jpg becomes filesDir/receipts/a.jpg.
		return new File(activity.getFilesDir(), uri.getPath().replaceFirst("^/files/", ""));
	}

	/** Names the receipt in the app's "Add Receipt" question once the grey copy is made. */
	static void nameReceipt(String name) {
		// The name dialog appears only after the copy is made, so this polls for up to ten
		// seconds. On failure the message carries the latest toast, which may tell why.
		assertTrue("toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), Host.waitFor(() -> {
			android.app.Dialog latest = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			return latest != null && latest.isShowing() && dialogText((AlertDialog) latest).contains("Input file name");
		}, 10000));
		AlertDialog question = dialog();
		// The dialog's text field is found by searching its view tree.
		editText(question.getWindow().getDecorView()).setText(name);
		press(question, DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Depth-first search that returns the first EditText it meets, or null when the tree has none.
	 */
	static EditText editText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = editText(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Long-presses a list row and chooses an entry of the context menu that opens. */
	static void contextMenu(ListView list, String rowText, String entry) {
		// Only rows currently laid out are children of the list, so a row out of view is not
		// found.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text(list.getChildAt(i)).contains(rowText)) {
				list.showContextMenuForChild(list.getChildAt(i));
				AlertDialog menu = dialog();
				ListView entries = menu.getListView();
				for (int j = 0; j < entries.getAdapter().getCount(); j++) {
					// Entries are matched by exact text. A matching row whose menu lacks the entry
					// lets the search go on to later rows.
					if (entries.getAdapter().getItem(j).toString().equals(entry)) {
						entries.performItemClick(entries.getAdapter().getView(j, null, entries), j, j);
						// Lets the chosen action start before the caller checks its effect.
						Host.waitFor(() -> false, 200);
						return;
					}
				}
			}
		}
		throw new AssertionError("no " + entry + " for " + rowText);
	}

	@Test
	public void addReceiptsFromCameraAndGalleryAndUploadThem() throws Exception {
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "com.example.camera.Capture";
		// Registers a camera activity for the image capture intent, so resolving that intent finds
		// one.
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		EditExpenseReportActivity report = openReport(fromTile(TRANSFEREE), "Temporary housing March");
		EditExpenseReportReceiptActivity receipts = TasksSteps.tap(report, R.id.btnAddNewReceipt);

		receipts.findViewById(R.id.btnExpenseTakePhoto).performClick();
		Intent capture = startedForResult(receipts, MediaStore.ACTION_IMAGE_CAPTURE);
		// The capture intent carries the output link. The photo is written to the file behind it
		// before the result arrives, as a camera app would.
		photo(providedFile(receipts, (Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		// A capture result carries no data intent, so the screen must use the file it asked for.
		shadowOf(receipts).receiveResult(capture, Activity.RESULT_OK, null);
		nameReceipt("taxi");

		receipts.findViewById(R.id.btnExpenseUsePhoto).performClick();
		Intent pick = startedForResult(receipts, Intent.ACTION_PICK);
		File picked = photo(new File(receipts.getCacheDir(), "DCIM/hotel_bill.jpg"));
		// A gallery result instead names the picked file by its data uri.
		shadowOf(receipts).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		nameReceipt("hotel");
		// Given names get .jpg appended and are listed in the order they were added.
		assertTrue(screen(receipts), screen(receipts).contains("taxi.jpg | hotel.jpg"));

		receipts.findViewById(R.id.btnReceiptsDone).performClick();
		returnTo(report, receipts);
		assertTrue(screen(report).contains("taxi.jpg") && screen(report).contains("hotel.jpg"));
		org.json.JSONArray onServer = serverReport(502).getJSONArray("ErReceipts");
		assertEquals(2, onServer.length());
		JSONObject saved = new JSONObject(serverGet("receipt/" + onServer.getJSONObject(0).getInt("ReceiptId")));
		assertTrue(saved.getString("FileName").matches("taxi.jpg|hotel.jpg"));
		// Receipt content is sent base64-encoded in EncodedReceipt; flag 0 is Base64.DEFAULT.
		byte[] uploaded = android.util.Base64.decode(saved.getString("EncodedReceipt"), 0);
		assertTrue(uploaded.length > 0);
	}

	@Test
	public void viewReceiptsFetchedFromTheServer() throws Exception {
		ExpensesActivity list = fromTile(TRANSFEREE);
		EditExpenseReportActivity report = openReport(list, "Chicago house hunting trip");
		contextMenu((ListView) report.findViewById(R.id.receiptListView), "hotel_folio.png", "View");
		Intent view = DocsHost.started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());
		byte[] png = java.nio.file.Files.readAllBytes(providedFile(report, view.getData()).toPath());
		// Bytes 1 to 3 of a PNG signature read "PNG", so this proves the viewed file holds the
		// real image.
		assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));

		report.finish();
		report = openReport(list, "Moving supplies");
		contextMenu((ListView) report.findViewById(R.id.receiptListView), "supplies_invoice.pdf", "View");
		view = DocsHost.started();
		assertEquals("application/pdf", view.getType());
		// A PDF file starts with %PDF, and ISO-8859-1 maps each byte to one character.
		assertTrue(new String(java.nio.file.Files.readAllBytes(providedFile(report, view.getData()).toPath()), "ISO-8859-1").startsWith("%PDF"));
	}

	@Test
	public void deleteAReceiptAndSaveTheReport() throws Exception {
		EditExpenseReportActivity report = openReport(fromTile(TRANSFEREE), "Chicago house hunting trip");
		contextMenu((ListView) report.findViewById(R.id.receiptListView), "hotel_folio.png", "Delete");
		// Confirms the delete question. The receipt leaves the list at once, but the server
		// changes only when the report is saved.
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(screen(report).contains("hotel_folio.png"));
		report.findViewById(R.id.breadcrumbText).performClick();
		// Answering yes in the breadcrumb save question saves and finishes the report screen.
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(Host.waitFor(report::isFinishing, 5000));
		assertEquals("404", serverGet("receipt/601"));
		assertEquals(0, serverReport(501).getJSONArray("ErReceipts").length());
	}
}
