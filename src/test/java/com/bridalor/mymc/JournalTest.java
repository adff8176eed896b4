/*
 * Robolectric tests of the journal screens, each of which begins with openJournal. openJournal
 * resets the server, signs in, writes jdetail and jdmedia rows straight into the app's SQLite
 * database, and opens the journal from its tile. An entry screen is built from the intent the
 * journal started. That intent is kept in started, so that backToJournal can hand back RESULT_OK
 * as if the screen had closed. Outside apps such as the camera, gallery, recorder, file browser,
 * mail chooser and sign-in pages are played by delivering results and by the MediaStoreHost
 * provider. Outcomes are read back through rows() and the views.
 */
package com.bridalor.mymc;

import static com.bridalor.mymc.DocsHost.text;
import static com.bridalor.mymc.JournalHost.chooseInDialog;
import static com.bridalor.mymc.JournalHost.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JournalTest {
	/**
	 * Kept from sign-in so that tests can read the dashboard's journal count.
	 */
	private Activity home;
	/**
	 * Set by openJournal; every other helper acts on this screen.
	 */
	private JournalActivity journal;
	/** The intent of the entry screen open over the journal, for its result. */
	private Intent started;

	/**
	 * Signs in with the stored entries and opens the journal from its dashboard tile. An entry is
	 * the SQL values of a jdetail row (jid, jtitle, jcategory, jrate, jtime, jdesc), or of a media
	 * row as "detailid| mediapath| mediatype".
	 */
	private void openJournal(String... entries) {
		// The server and the app's singletons are reset here rather than in a @Before, so the
		// media store can be registered before this is called.
		Host.freshServer();
		home = Host.signIn("transferee@example.com", "Move2025!");
		// Flags 0 is OPEN_READWRITE, because the seed rows are written here.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("mydatabase.db").getPath(), null, 0);
		// Any entry containing "|" is taken as a media row, and its pipes become commas; for
		// example, "1| 'x.pdf'| 'image'" becomes values (1, 'x.pdf', 'image') in jdmedia.
		for (String entry : entries)
			db.execSQL("insert into " + (entry.contains("|") ? "jdmedia(detailid, mediapath, mediatype)" : "jdetail(jid, jtitle, jcategory, jrate, jtime, jdesc)") + " values (" + entry.replace("|", ",") + ")");
		db.close();
		TextView status = (TextView) home.findViewById(R.id.linearLayoutItemJournalWidget).findViewById(R.id.txtWidgetStatus);
		// Waits until the journal tile's status text has cleared before tapping it.
		Host.waitFor(() -> status.getText().length() == 0, 10000);
		home.findViewById(R.id.linearLayoutItemJournalWidget).performClick();
		journal = Host.launchNext(2000);
	}

	/**
	 * Records the intent before building the screen, so backToJournal can match the result to that
	 * request; setup() takes the screen through to resumed.
	 */
	private ActivityController<JournalNewEntryActivity> open(Intent intent) {
		started = intent;
		return Robolectric.buildActivity(JournalNewEntryActivity.class, intent).setup();
	}

	private JournalNewEntryActivity addEntry() {
		// Calls the add button's handler directly with no view; the journal then starts the entry
		// screen, whose intent nextStarted hands over.
		journal.addNewEntry(null);
		return open(Host.nextStarted()).get();
	}

	private ActivityController<JournalNewEntryActivity> viewEntry(int position) {
		ListView list = (ListView) journal.findViewById(R.id.listview);
		// Rows are only laid out after populateItems, and getChildAt needs them.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(position), position, 0);
		return open(Host.nextStarted());
	}

	/** Saves the entry under the title with "Save Entry" and waits for its row. */
	private void save(JournalNewEntryActivity entry, String title) {
		save(entry, title, R.id.btnJournalSave);
	}

	/** Saves the entry under the title with the save button given and waits for its row. */
	private void save(JournalNewEntryActivity entry, String title, int button) {
		((EditText) entry.findViewById(R.id.edttitle)).setText(title);
		// The wait lets a save that lands after the click still be found; the title is placed
		// inside SQL quotes.
		entry.findViewById(button).performClick();
		Host.waitFor(() -> rows("select jid from jdetail where jtitle = '" + title + "'").length() > 0, 5000);
	}

	/** The entry screen has closed: the journal gets its result. */
	private void backToJournal() {
		// The journal reloads its list from this result; no data is sent.
		shadowOf(journal).receiveResult(started, Activity.RESULT_OK, null);
	}

	@Test
	public void browseEntriesWithRatings() {
		openJournal("1, 'Arrival', 'Travel', 3, '05/01/25 09:00 AM', 'Landed'", "2, 'Keys', 'New Home', 0, '05/02/25 10:00 AM', 'Got keys'");
		ListView list = (ListView) journal.findViewById(R.id.listview);
		shadowOf(list).populateItems();
		// One row per seeded entry.
		assertEquals(2, list.getChildCount());
		android.view.ViewGroup row = (android.view.ViewGroup) list.getChildAt(0);
		assertEquals("Arrival", ((TextView) row.findViewById(R.id.texttitle)).getText().toString());
		StringBuilder stars = new StringBuilder();
		// After the title, a row's children are its five star images; a rating of 3 reads "***--".
		for (int i = 1; i < row.getChildCount(); i++)
			stars.append(shadowOf(((ImageView) row.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.on_rating ? "*" : "-");
		assertEquals("***--", stars.toString());
		// A rating of 0 still gives the title plus five stars, all off.
		assertEquals(6, ((android.view.ViewGroup) list.getChildAt(1)).getChildCount());

		JournalNewEntryActivity entry = viewEntry(1).get();
		// Tapping the second row opens the entry in view mode with its jid, 2.
		assertEquals("view", started.getStringExtra("jmode"));
		assertEquals(2, started.getIntExtra("jid", 0));
		assertEquals("Keys", text(entry, R.id.edttitle));
	}

	@Test
	public void addEntryWithTitleCategoryRatingAndText() {
		openJournal();
		JournalNewEntryActivity entry = addEntry();
		// With no title, saving shows this message and writes no row.
		entry.findViewById(R.id.btnJournalSave).performClick();
		assertEquals("Please enter a title.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textMessage)).getText().toString());
		assertEquals("", rows("select * from jdetail"));

		((EditText) entry.findViewById(R.id.edtdesc)).setText("Truck came at nine");
		((Spinner) entry.findViewById(R.id.spinner)).setSelection(2);
		entry.findViewById(R.id.imgrating4).performClick();
		save(entry, "Moving day");
		// The first entry in an empty table gets jid 1.
		assertEquals("1|Moving day|Moving Day|4|Truck came at nine\n", rows("select jid, jtitle, jcategory, jrate, jdesc from jdetail"));
		// jtime is written as MM/dd/yy hh:mm AM or PM.
		assertTrue(rows("select jtime from jdetail").matches("\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d [AP]M\n"));
		// The screen shows the stored time; rows() ends each row with a newline, hence trim.
		assertEquals(rows("select jtime from jdetail").trim(), text(entry, R.id.journalDate));

		backToJournal();
		assertEquals(1, ((ListView) journal.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void viewAnEntryAndEditItAfterLeavingTheApp() {
		openJournal("1, 'Arrival', 'Travel', 3, '05/01/25 09:00 AM', 'Landed'");
		ActivityController<JournalNewEntryActivity> controller = viewEntry(0);
		JournalNewEntryActivity entry = controller.get();
		// View mode shows the stored description, time and category.
		assertEquals("Journal Entry", text(entry, R.id.windowtitle));
		assertEquals("Landed", text(entry, R.id.edtdesc));
		assertEquals("05/01/25 09:00 AM", text(entry, R.id.journalDate));
		assertEquals("Travel", ((Spinner) entry.findViewById(R.id.spinner)).getSelectedItem());

		entry.findViewById(R.id.btnedit).performClick();
		assertEquals("Edit Journal Entry", text(entry, R.id.windowtitle));
		// A full stop and restart, as when leaving the app and coming back; the edit mode and the
		// fields must survive it.
		controller.pause().stop().restart().start().resume();
		entry.findViewById(R.id.imgrating5).performClick();
		// In edit mode the save button is btnsave, not btnJournalSave.
		save(entry, "Arrival in Chicago", R.id.btnsave);
		// The same row, jid 1, is updated: no second row is added, and the category and text are
		// kept.
		assertEquals("1|Arrival in Chicago|Travel|5|Landed\n", rows("select jid, jtitle, jcategory, jrate, jdesc from jdetail"));
	}

	/** Opens the entry's media menu for the icon and picks the item at the position. */
	private static void chooseMedia(JournalNewEntryActivity entry, int icon, int position) {
		entry.findViewById(icon).performClick();
		// The icon opens a dialog with a media list; the position picks what to do.
		chooseInDialog(R.id.mediaList, position);
	}

	/** The app started an outside screen for a result; it hands back the data as the host does. */
	private static Intent answer(JournalNewEntryActivity entry, String action, int resultCode, Intent data) {
		Intent request = Host.nextStarted();
		// Checks what the app asked for before handing back the data.
		assertEquals(action, request.getAction());
		shadowOf(entry).receiveResult(request, resultCode, data);
		return request;
	}

	@Test
	public void attachViewAndRemoveMedia() {
		// Registered before sign-in so that the app's inserts and queries reach this provider.
		JournalHost.MediaStoreHost mediaStore = JournalHost.mediaStore();
		openJournal();
		JournalNewEntryActivity entry = addEntry();

		chooseMedia(entry, R.id.img_camera, 0);
		Intent capture = Host.nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The app passes an output address from the media store; since it had no _data path, the
		// provider made a cache file for it.
		Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes that file as a camera would; the result below carries no data, so the app relies
		// on the output address.
		JournalHost.file(mediaStore.files.get(photo).getParentFile(), mediaStore.files.get(photo).getName());
		shadowOf(entry).receiveResult(capture, Activity.RESULT_OK, null);
		chooseMedia(entry, R.id.img_camera, 1);
		// Position 1 of the camera menu picks an image from the gallery.
		answer(entry, Intent.ACTION_PICK, Activity.RESULT_OK, new Intent().setData(JournalHost.media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "beach.png")));
		chooseMedia(entry, R.id.img_video, 0);
		answer(entry, MediaStore.ACTION_VIDEO_CAPTURE, Activity.RESULT_OK, new Intent().setData(JournalHost.media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "street.mp4")));
		chooseMedia(entry, R.id.img_voice, 0);
		Uri voice = JournalHost.media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "note.3gp");
		answer(entry, MediaStore.Audio.Media.RECORD_SOUND_ACTION, Activity.RESULT_OK, new Intent().setData(voice));

		chooseMedia(entry, R.id.img_mail, 0);
		Intent browse = Host.nextStarted();
		// The file is made before the browser starts, so its listing includes it.
		File lease = JournalHost.file(Environment.getExternalStorageDirectory(), "lease.pdf");
		FileExplore explorer = Host.launch(browse);
		ListView files = (ListView) explorer.findViewById(R.id.lvFileExplore);
		// Taps the last row, which the asserts below take to be lease.pdf; the browser finishes
		// itself with the chosen file.
		shadowOf(files).performItemClick(files.getAdapter().getCount() - 1);
		assertTrue(explorer.isFinishing());
		shadowOf(entry).receiveResult(browse, shadowOf(explorer).getResultCode(), shadowOf(explorer).getResultIntent());
		// Two images, the photo and the gallery pick, then one video, one voice note and one
		// document.
		assertEquals("( 2 ) ( 1 ) ( 1 ) ( 1 )", text(entry, R.id.textimage) + " " + text(entry, R.id.textvideo) + " " + text(entry, R.id.textaudio) + " " + text(entry, R.id.textmsg));

		// Position 2 of the voice menu plays the note through an audio viewer.
		chooseMedia(entry, R.id.img_voice, 2);
		Intent play = Host.nextStarted();
		assertEquals(Intent.ACTION_VIEW + " audio/* " + voice, play.getAction() + " " + play.getType() + " " + play.getData());
		// Position 1 of the mail menu opens the document with its PDF type.
		chooseMedia(entry, R.id.img_mail, 1);
		Intent read = Host.nextStarted();
		assertEquals("application/pdf " + Uri.fromFile(lease), read.getType() + " " + read.getData());
		// Position 3 of the camera menu lists the attached images; tapping the first one removes
		// it, so the count drops from 2 to 1.
		chooseMedia(entry, R.id.img_camera, 3);
		chooseInDialog(R.id.medialistview, 0);
		assertEquals("( 1 )", text(entry, R.id.textimage));

		save(entry, "Settling in");
		// Once saved, the counts leave one of each kind.
		assertEquals("1|1|1|1\n", rows("select jimagenumber, jvideonumber, jaudionumber, jmsgnumber from jdetail"));
		// The media rows belong to entry 1, with the types stored as kinds and, for the document,
		// as its MIME type.
		assertEquals("image|video|audio|application/pdf\n", rows("select group_concat(mediatype, '|') from jdmedia where detailid = 1"));
	}

	@Test
	public void deleteAnEntryWithItsMedia() {
		// One entry, plus one media row that belongs to it.
		openJournal("1, 'Arrival', 'Travel', 3, '05/01/25 09:00 AM', 'Landed'", "1| 'file:///sdcard/ticket.pdf'| 'application/pdf'");
		JournalNewEntryActivity entry = viewEntry(0).get();
		entry.findViewById(R.id.btnJournalDelete).performClick();
		JournalHost.tapInDialog(R.id.btnpositive);
		assertTrue(entry.isFinishing());
		// Both reads are empty, so the delete took the entry's media rows too.
		assertEquals("", rows("select jid from jdetail") + rows("select mediaid from jdmedia"));
		backToJournal();
		assertEquals(0, ((ListView) journal.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void emailAnEntryToContactsWithChosenAttachments() {
		JournalHost.mediaStore();
		Uri photo = JournalHost.media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "keys.jpg");
		// A file: address is used for the document, while the photo keeps its media store address.
		Uri lease = Uri.fromFile(JournalHost.file(RuntimeEnvironment.getApplication().getFilesDir(), "lease.pdf"));
		openJournal("1, 'Moving day', 'Moving Day', 4, '05/03/25 08:00 AM', 'Truck came'", "1| '" + photo + "'| 'image'", "1| '" + lease + "'| 'application/pdf'");
		viewEntry(0).get().findViewById(R.id.btnJournalSendEmail).performClick();
		JournalEmailContactActivity recipients = Host.launchNext(1000);
		// Waits until the contacts have loaded, which is when the latest dialog stops showing.
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
		ListView list = (ListView) recipients.findViewById(R.id.lvContacts);
		shadowOf(list).populateItems();
		assertEquals("Jamie Ortiz , Morgan Lee ", text(list.getChildAt(0), R.id.txtName) + ", " + text(list.getChildAt(1), R.id.txtName));
		// The first row cannot be picked.
		assertTrue(!list.getAdapter().isEnabled(0));
		// Picks rows 1 and 3, the two addresses checked in the send intent.
		shadowOf(list).performItemClick(1);
		shadowOf(list).performItemClick(3);
		recipients.btnNext_Click(null);

		// Kept so the attachment screen can be opened a second time from the same intent.
		Intent attachments = Host.nextStarted();
		JournalEmailAttachActivity attach = chooseAttachment(attachments, R.id.lvPhotos);
		// Back closes the screen with only the photo ticked.
		attach.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(attach.isFinishing());
		// On reopening, the photo's tick comes back, so both attachments are sent.
		attach = chooseAttachment(attachments, R.id.lvMail);
		attach.btnNext_Click(null);
		Intent chooser = Host.nextStarted();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals("[morgan.lee@northwind.example, taylor.kim@acme.example]", Arrays.toString(send.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		assertEquals("Moving day: Truck came", send.getStringExtra(Intent.EXTRA_SUBJECT) + ": " + send.getStringExtra(Intent.EXTRA_TEXT));
		// Attachments are sent as stored: the photo by its media store address, the lease as a
		// file address.
		assertEquals(Arrays.asList(photo, lease), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

		shadowOf(attach).receiveResult(chooser, Activity.RESULT_OK, null);
		Intent back = Host.nextStarted();
		// After the chooser returns, the app goes back to the journal with CLEAR_TOP; masking the
		// flags compares just that bit.
		assertEquals(JournalActivity.class.getName() + " " + Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getComponent().getClassName() + " " + (back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/** Opens the attachment screen and ticks the first item of the list (the ticks made before come back). */
	private static JournalEmailAttachActivity chooseAttachment(Intent intent, int listId) {
		JournalEmailAttachActivity attach = Host.launch(intent);
		// Waits for the loading dialog to close before the list is read.
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
		ListView list = (ListView) attach.findViewById(listId);
		shadowOf(list).populateItems();
		// Always ticks the first row of the given list.
		list.performItemClick(list.getChildAt(0), 0, 0);
		return attach;
	}

	@Test
	public void dashboardCountsTheEntries() {
		openJournal();
		TextView count = (TextView) home.findViewById(R.id.txtJournalCnt);
		assertEquals("0", count.getText().toString());
		save(addEntry(), "Arrival");
		// The dashboard count rises without reopening the home screen.
		assertTrue(Host.waitFor(() -> count.getText().toString().equals("1"), 5000));
	}

	@Test
	public void shareAnEntryOnTwitterLinkedInAndFacebook() {
		openJournal("1, 'Moving day', 'Moving Day', 4, '05/03/25 08:00 AM', 'Truck came'");
		ListView list = (ListView) journal.findViewById(R.id.listview);
		shadowOf(list).populateItems();
		String message = "Moving day: Truck came";
		int[] webViews = { R.id.twitter_webview, R.id.linkedin_webview, R.id.facebook_webview };
		// Character limits per service; the 22-character message leaves 118, 678 and 63184.
		int[] limits = { 140, 700, 63206 };
		for (int service = 0; service < 3; service++) {
			// The long press opens a dialog whose items are, in order, Twitter, LinkedIn and
			// Facebook.
			list.getChildAt(0).performLongClick();
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(service);
			Activity share = Host.launchNext(1000);
			// Follows the page's redirect by hand; true means the app's web view client took the
			// callback address.
			assertTrue(JournalHost.signInOnPage(JournalHost.webView(share, webViews[service])));
			assertEquals(message, text(share, R.id.edtdesc));
			assertEquals(String.valueOf(limits[service] - message.length()), text(share, R.id.textMaxMessageSize));
			assertTrue(share.findViewById(R.id.btnSubmit).isEnabled());
			// Twitter and LinkedIn are sent at once, before the access token has come back: posted when it does.
			if (service == 2)
				Host.waitFor(() -> false, 1000);
			share.findViewById(R.id.btnSubmit).performClick();
			// Each service adds one post; a final copy lets the lambda read the count.
			int posted = service + 1;
			// The share screen finishes once its post has reached the server.
			assertTrue(Host.waitFor(() -> Host.server().getPosts().size() == posted && share.isFinishing(), 5000));
			assertEquals("Your message was posted.", ShadowToast.getTextOfLatestToast());
		}
		StringBuilder posts = new StringBuilder();
		for (Map<String, Object> post : Host.server().getPosts())
			posts.append(post.get("path")).append(' ').append(post.get("text")).append('\n');
		// Each service posts to its own path, and LinkedIn's body is JSON.
		assertEquals("1.1/statuses/update.json " + message + "\nv1/people/~/shares {\"comment\":\"" + message + "\",\"visibility\":{\"code\":\"anyone\"}}\nme/feed " + message + "\n", posts.toString());
	}

	@Test
	public void aNewEntryAfterADeleteTakesTheNextFreeIdAndNoOtherEntrysMedia() {
		openJournal("1, 'Arrival', 'Travel', 3, '05/01/25 09:00 AM', 'Landed'", "2, 'Keys', 'New Home', 0, '05/02/25 10:00 AM', 'Got keys'", "2| 'file:///sdcard/lease.pdf'| 'application/pdf'");
		// Deletes the first entry, jid 1, which has no media.
		viewEntry(0).get().findViewById(R.id.btnJournalDelete).performClick();
		JournalHost.tapInDialog(R.id.btnpositive);
		backToJournal();
		save(addEntry(), "Schools");
		// The new entry takes jid 3, one past the highest id, not the freed 1.
		assertEquals("2|Keys\n3|Schools\n", rows("select jid, jtitle from jdetail order by jid"));
		// Entry 2 keeps its media row, and the new entry has none.
		assertEquals("2|file:///sdcard/lease.pdf\n", rows("select detailid, mediapath from jdmedia"));
	}

	@Test
	public void onlyMediaWhoseFileIsStillThereAreCountedAndSaved() {
		JournalHost.mediaStore();
		// The image goes through the media store, so its file sits in the cache directory.
		Uri gone = JournalHost.media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "gone.jpg");
		File folder = RuntimeEnvironment.getApplication().getFilesDir();
		// walk.mp4 and Lease.DOC are written, while missing.pdf is never created.
		openJournal("1, 'Arrival', 'Travel', 3, '05/01/25 09:00 AM', 'Landed'", "1| '" + gone + "'| 'image'",
				"1| '" + Uri.fromFile(JournalHost.file(folder, "walk.mp4")) + "'| 'video'", "1| '" + Uri.fromFile(JournalHost.file(folder, "Lease.DOC")) + "'| 'application/msword'",
				"1| '" + Uri.fromFile(new File(folder, "missing.pdf")) + "'| 'application/pdf'");
		// Deleting the file leaves the image's media row but no file behind it.
		new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg").delete();
		JournalNewEntryActivity entry = viewEntry(0).get();
		// Only the video and the Word document still have files, so one of each is counted; the
		// uppercase extension is still counted.
		assertEquals("( 0 ) ( 1 ) ( 0 ) ( 1 )", text(entry, R.id.textimage) + " " + text(entry, R.id.textvideo) + " " + text(entry, R.id.textaudio) + " " + text(entry, R.id.textmsg));
		save(entry, "Arrival!");
		// The saved counts match what the screen counted.
		assertEquals("0|1|0|1\n", rows("select jimagenumber, jvideonumber, jaudionumber, jmsgnumber from jdetail"));
	}
}
