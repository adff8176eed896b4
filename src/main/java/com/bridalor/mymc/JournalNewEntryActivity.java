/*
 * Presents one journal entry for adding, editing or viewing, chosen by the "jmode" intent extra,
 * and keeps its media attachments as database rows under the journal id jId. Capture and picker
 * results reach onActivityResult, which inserts a media row. getMediaLists then reloads the rows,
 * sorts them by type into four lists, keeps only files that still exist and refreshes the
 * on-screen counts. Save writes the entry with those counts on a worker thread and sets jMode to
 * "view". While jMode is "add", close, back and the breadcrumb confirm a discard that removes
 * media rows through detailMedia. One DBHelper, opened in onCreate, serves every step.
 */
package com.bridalor.mymc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridalor.data.JournalDetailsMedia;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own spinner, click and touch listener: onCreate registers this on the text
 * fields, buttons and spinner, so a single switch on the view id in each handler serves all of
 * them.
 */
public class JournalNewEntryActivity extends Activity implements
		OnItemSelectedListener, OnClickListener, OnTouchListener {

	/**
	 * Application object cast from getApplicationContext; here it supplies string resources,
	 * toasts, the data-changed broadcast and the user info kept with the instance state.
	 */
	private Sirva appState;
	private EditText edtTitle, edtDescr;
	/**
	 * Star views for ratings 1 to 5 in order; setRate paints index i gold when i is below the
	 * current rating.
	 */
	private final ImageView imgStar[] = new ImageView[5];
	/**
	 * Media icons whose ids callMedia switches on to pick a menu; the edit button enables all
	 * four, and imgVideo's enabled state decides whether opening a menu enables the save button.
	 */
	private ImageView imgVideo, imgImage, imgAudio, imgFile;
	/**
	 * textVideo, textImage, textAudio and textMsg show the per-type counts as "( n )", written by
	 * getMediaLists; textMsg holds the document count.
	 */
	private TextView journalDate, textWindowTitle, textVideo, textImage,
			textAudio, textMsg;
	/**
	 * btnSave and journalSaveButton share one case in onClick, so either one runs the same save.
	 */
	private Button btnEdit, btnClose, btnSave, journalSaveButton,
			btnJournalSendEmail, btnJournalDelete;
	private ScrollView mainScrollView;
	private Bundle bundle;
	/**
	 * Category name to spinner position, filled in onCreate and read only to select the stored
	 * category of an opened entry.
	 */
	private final HashMap<String, Integer> categoryMap = new HashMap<String, Integer>();
	private Spinner spin;
	private String[] category;
	/**
	 * The j-prefixed values come from the intent extras; title, desc and cat are what gets saved:
	 * title and desc are read from the fields at save time, cat follows the spinner.
	 */
	private String jMode, jTitle, JCategory, jDesc, jTime, desc, title, cat;
	/**
	 * 0 means no stars; 1 to 5 is the number of gold stars and the value saved with the entry.
	 */
	private int jRate = 0;
	private int jId = 0;// journal id used to save/get data from db
	private int jACount = 0, jVCount = 0, jICount = 0, jFCount = 0;// counts of
	// audio,video,image,doc files for the journal id
	private Uri mCapturedImageURI;
	/**
	 * Request codes 0 to 2 start capture apps and 3 to 7 start pickers; onActivityResult switches
	 * on them to decide which media type a returned location is stored as.
	 */
	private static final int ACTION_TAKE_VIDEO = 0;
	private static final int ACTION_TAKE_PICTURE = 1;
	private static final int ACTION_TAKE_AUDIO = 2;
	/**
	 * Action flags passed to viewAttachedMedia, not request codes: ACTION_VIEW_MEDIA opens the
	 * tapped item and any other value deletes it.
	 */
	private static final int ACTION_VIEW_MEDIA = 0;
	private static final int ACTION_DELETE_MEDIA = 1;
	private static final int ACTION_SAVE_VIDEO = 4;
	private static final int ACTION_SAVE_PICTURE = 5;
	private static final int ACTION_SAVE_AUDIO = 6;
	private static final int ACTION_SAVE_FILE = 7;
	private static final int PICK_FILE_RESULT_CODE = 3;
	/**
	 * dialogAlert holds the confirm dialog opened most recently, so the button handlers created
	 * with it dismiss that same dialog.
	 */
	private Dialog dialogAlert, dialogSave;
	private DBHelper dbHelper;
	private String message = "";
	private final boolean flagInsert = false;
	/**
	 * Media rows of jId split by type; getMediaLists clears and refills these same list objects,
	 * so an adapter built on one of them sees each refill.
	 */
	private final List<JournalDetailsMedia> mediaVideoList = new ArrayList<JournalDetailsMedia>();
	private final List<JournalDetailsMedia> mediaAudioList = new ArrayList<JournalDetailsMedia>();
	private final List<JournalDetailsMedia> mediaImageList = new ArrayList<JournalDetailsMedia>();
	private final List<JournalDetailsMedia> mediaFileList = new ArrayList<JournalDetailsMedia>();
	/**
	 * Rows found under a new entry's id in add mode; onCreate deletes each of them before the
	 * entry is edited.
	 */
	private List<JournalDetailsMedia> removeMediaList = new ArrayList<JournalDetailsMedia>();
	/**
	 * Snapshot taken when an existing entry is opened; detailMedia reinserts each of its rows
	 * under jId when a discard is confirmed.
	 */
	private List<JournalDetailsMedia> detailMediaList = new ArrayList<JournalDetailsMedia>();
	/**
	 * MIME type chosen for a picked document from its name: application/msword for ".doc" and
	 * application/pdf for ".pdf".
	 */
	private String fileType;

	private int inType; // -- record the edittext default input type

	/**
	 * One progress dialog, created in onCreate and reused by every save.
	 */
	ProgressDialog pDialog;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera writes to mCapturedImageURI and returns no data of its own, so the URI is
		// restored here in case the activity was recreated while the camera was in front; the
		// ACTION_TAKE_PICTURE result reads it.
		if (savedInstanceState != null) {
			mCapturedImageURI = savedInstanceState.getParcelable("CapturedImageURI");
		}
		setContentView(R.layout.journalnewentry);
		appState = (Sirva) getApplicationContext();

		edtTitle = (EditText) findViewById(R.id.edttitle);
		// Both text fields send clicks and touches to this activity, so touching one while it is
		// enabled turns on the save button.
		edtTitle.setOnClickListener(this);
		edtTitle.setOnTouchListener(this);

		edtDescr = (EditText) findViewById(R.id.edtdesc);
		edtDescr.setOnClickListener(this);
		edtDescr.setOnTouchListener(this);

		imgStar[0] = (ImageView) findViewById(R.id.imgrating1);
		imgStar[1] = (ImageView) findViewById(R.id.imgrating2);
		imgStar[2] = (ImageView) findViewById(R.id.imgrating3);
		imgStar[3] = (ImageView) findViewById(R.id.imgrating4);
		imgStar[4] = (ImageView) findViewById(R.id.imgrating5);

		imgVideo = (ImageView) findViewById(R.id.img_video);
		imgImage = (ImageView) findViewById(R.id.img_camera);
		imgAudio = (ImageView) findViewById(R.id.img_voice);
		imgFile = (ImageView) findViewById(R.id.img_mail);

		textWindowTitle = (TextView) findViewById(R.id.windowtitle);
		journalDate = (TextView) findViewById(R.id.journalDate);
		textVideo = (TextView) findViewById(R.id.textvideo);
		textImage = (TextView) findViewById(R.id.textimage);
		textAudio = (TextView) findViewById(R.id.textaudio);
		textMsg = (TextView) findViewById(R.id.textmsg);
		btnEdit = (Button) findViewById(R.id.btnedit);
		btnEdit.setOnClickListener(this);
		btnSave = (Button) findViewById(R.id.btnsave);
		btnSave.setOnClickListener(this);
		journalSaveButton = (Button) findViewById(R.id.btnJournalSave);
		journalSaveButton.setOnClickListener(this);
		btnJournalSendEmail = (Button) findViewById(R.id.btnJournalSendEmail);
		btnJournalSendEmail.setOnClickListener(this);
		btnJournalDelete = (Button) findViewById(R.id.btnJournalDelete);
		btnJournalDelete.setOnClickListener(this);

		mainScrollView = (ScrollView) findViewById(R.id.ScrollView01);

		btnClose = (Button) findViewById(R.id.btnclose);
		btnClose.setOnClickListener(this);

		// The same array fills the spinner adapter and categoryMap, so a spinner position, an
		// index into category and a map value all refer to the same name.
		category = appState.resources.getStringArray(R.array.category);

		// Maps the first ten category names to their positions. The array must hold at least ten
		// names or these lines throw, and names past the tenth get no entry.
		categoryMap.put(category[0], 0);
		categoryMap.put(category[1], 1);
		categoryMap.put(category[2], 2);
		categoryMap.put(category[3], 3);
		categoryMap.put(category[4], 4);
		categoryMap.put(category[5], 5);
		categoryMap.put(category[6], 6);
		categoryMap.put(category[7], 7);
		categoryMap.put(category[8], 8);
		categoryMap.put(category[9], 9);

		spin = (Spinner) findViewById(R.id.spinner);

		// Selecting an item updates cat in onItemSelected, and touching the spinner enables the
		// save button in onTouch.
		spin.setOnItemSelectedListener(this);
		spin.setOnTouchListener(this);

		final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, category);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(spinnerAdapter);

		// Created once and shown, then hidden, by each save.
		pDialog = new ProgressDialog(this);

		try {
			// The helper is opened before the media queries below; every later database call in
			// this activity goes through it.
			dbHelper = new DBHelper(this);
			dbHelper.open();
		} catch (final SQLException e) {
		}

		// mode is add, edit or view
		bundle = getIntent().getExtras();
		// Without extras jMode stays null. Callers pass "jmode" as "add", "edit" or "view": any
		// value other than "add" opens an existing entry, and only "view" and "edit" also set a
		// window title.
		if (bundle != null) {
			jMode = bundle.getString("jmode");

			if (!jMode.equals("add")) { // edit/view mode
				// The spinner is disabled while the stored values are loaded and enabled again
				// once the stored category has been selected.
				spin.setEnabled(false);
				jTitle = bundle.getString("jtitle");
				jRate = bundle.getInt("jrate");
				JCategory = bundle.getString("jcategory");
				jDesc = bundle.getString("jdescription");
				jTime = bundle.getString("jtime");
				jId = bundle.getInt("jid");
				// These four counts are replaced by getMediaLists, which recounts from the
				// database and drops rows whose file is gone; "jmcount" carries the document
				// count.
				jACount = bundle.getInt("jacount");
				jVCount = bundle.getInt("jvcount");
				jICount = bundle.getInt("jicount");
				jFCount = bundle.getInt("jmcount");

				edtTitle.setText(jTitle);
				edtDescr.setText(jDesc);
				// title and desc hold the stored text until Save reads the fields again; the email
				// button and onSaveInstanceState use these values, not the field contents.
				title = jTitle;
				desc = jDesc;
				journalDate.setText(jTime);

				// List files
				getMediaLists();
				// Get all details data
				detailMediaList = dbHelper.getAllJournalDetailsMedia();
				// JCategory must be one of the ten names mapped above: for any other value get
				// returns null, and unboxing it for setSelection throws.
				spin.setSelection(categoryMap.get(JCategory));

				// Draws the stored rating; jRate also stays the value saved unless a star is
				// tapped.
				setRate(jRate);
				spin.setEnabled(true);
				// Send, delete and save appear only for an opened entry; in add mode only save is
				// shown until the first save reveals the other two.
				btnJournalSendEmail.setVisibility(View.VISIBLE);
				btnJournalDelete.setVisibility(View.VISIBLE);
				journalSaveButton.setVisibility(View.VISIBLE);

				if (jMode.equals("view")) {
					textWindowTitle.setText(appState.resources
							.getString(R.string.journal_view));
				} else if (jMode.equals("edit")) {
					textWindowTitle.setText(appState.resources
							.getString(R.string.journal_edit));
				}

			} else { // add mode
				journalSaveButton.setVisibility(View.VISIBLE);

				// A new entry starts with all counts at zero; getMediaLists recounts after the
				// stale rows below are removed.
				jACount = 0;
				jVCount = 0;
				jICount = 0;
				jFCount = 0;

				// A new entry takes the next free journal id. Media rows already stored under that
				// id are deleted first, so the new entry starts with no attachments.
				jId = dbHelper.getJournalDetailCount();
				// remove / delete record exist for this journal id
				removeMediaList = dbHelper.getJournalDetailsMedia(jId);
				// Each stale row is deleted by its media id; with an empty list nothing is
				// deleted.
				if (removeMediaList.size() > 0) {
					for (int i = 0; i < removeMediaList.size(); i++) {
						dbHelper.deleteJournalDetailMediaRow(removeMediaList
								.get(i).getMediaId());
					}
				}

				// -- prevent edit before save
				btnEdit.setEnabled(false);
				btnEdit.setBackgroundResource(R.drawable.sirva_button_back_disable);
			}

			// Runs in every mode so the count labels are set before the first draw; for an opened
			// entry this is its second run.
			getMediaLists();

		}

		// The title's input type is kept in inType and replaced by TYPE_NULL so the soft keyboard
		// does not open by itself; onTouch restores inType when the user touches the title.
		inType = edtTitle.getInputType();
		edtTitle.setInputType(InputType.TYPE_NULL);

		final TextView breadcrumbText = (TextView) findViewById(R.id.breadcrumbText);
		// Same discard rule as close and back: in add mode a confirm dialog whose positive button
		// removes this entry's media through detailMedia and finishes, while the negative button
		// only dismisses; in any other mode it finishes at once.
		OnClickListener clickHandler = new OnClickListener() {
			public void onClick(final View v) {

				// Check the current mode
				if (jMode.equals("add")) {
					dialogAlert = new Dialog(JournalNewEntryActivity.this);
					dialogAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogAlert.setContentView(R.layout.alert);
					final Button btnPositive = (Button) dialogAlert
							.findViewById(R.id.btnpositive);
					final Button btnNegative = (Button) dialogAlert
							.findViewById(R.id.btnnegative);
					btnPositive.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(final View v) {
							// detailMedia runs before finish so media rows added to this unsaved
							// entry do not stay in the database under jId.
							detailMedia();
							finish();
						}
					});
					btnNegative.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(final View v) {
							dialogAlert.dismiss();
						}
					});
					dialogAlert.show();
				} else {
					finish();
				}

			}
		};

		breadcrumbText.setOnClickListener(clickHandler);
	}

	/**
	 * Runs on the worker thread started by the save button. The mode is set to "view" before the
	 * write, so close and back no longer ask to discard. The first save inserts the row and later
	 * saves update it. The broadcast goes out after the database write, so its readers count the row.
	 */
	private void saveJournalEntry() {

		if (jMode.equals("add")) {

			jMode = "view";

			// cat is the spinner's current name, or a single space if nothing is selected; jTime
			// was set on the UI thread just before this worker started, and the four counts are
			// those of the last getMediaLists run.
			dbHelper.InsertJournalDetail(jId, title, cat, jRate, jTime, desc,
					jVCount, jICount, jACount, jFCount);

		} else { // For edit save
			jMode = "view";

			dbHelper.updateJournalDetailRow(jId, title, cat, jRate, jTime,
					desc, jVCount, jICount, jACount, jFCount);
		}

		// Broadcast that journal data changed
		appState.SendBroadcast("com.bridalor.mymc.broadcast.JOURNAL_DATA_CHANGED");
	}

	/**
	 * Stars 2 to 5 set the rating to their own number, while star 1 toggles: at rating 0 it gives
	 * 1, and at any other rating, such as 4, it gives 0. The save button is enabled before the
	 * stars are redrawn from jRate.
	 */
	public void changeRating(final View img) {
		switch (img.getId()) {
		case R.id.imgrating1:
			if (jRate == 0) {
				jRate = 1;
			} else {
				jRate = 0;
			}
			break;

		case R.id.imgrating2:
			jRate = 2;
			break;

		case R.id.imgrating3:
			jRate = 3;
			break;

		case R.id.imgrating4:
			jRate = 4;
			break;

		case R.id.imgrating5:
			jRate = 5;
			break;
		}

		checkSaveButtonEnable();
		setRate(jRate);
	}

	/**
	 * Fills the first rate stars gold and the rest empty: rate 3 paints indices 0 to 2 gold and 3
	 * and 4 empty. Rate 0 takes the second branch and empties all five; any value of 5 or more
	 * fills all five.
	 */
	private void setRate(final int rate) {
		if (rate != 0) {
			for (int i = 0; i < 5; i++) {
				if (i < rate) {
					imgStar[i].setImageResource(R.drawable.journal_gold_star);
				} else {
					imgStar[i].setImageResource(R.drawable.journal_empty_star);
				}
			}
		} else {
			for (int i = 0; i < 5; i++) {
				imgStar[i].setImageResource(R.drawable.journal_empty_star);
			}
		}
	}

	// opens the media menu dialog

	public void callMedia(final View icon) {

		// Builds a list dialog for the tapped media icon. Its items depend on that type's count
		// when the dialog opens, and the click handlers use this captured count, so menu positions
		// and branches stay consistent while the dialog is up.
		final AlertDialog.Builder builderMediaMenu = new AlertDialog.Builder(
				this);
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// inflate the media dialog layout
		final View view = inflater.inflate(R.layout.media_dialog, null);
		// attach the view to builder object
		builderMediaMenu.setView(view);
		final ListView list_view = (ListView) view.findViewById(R.id.mediaList);

		// Read-only menus are used only when jMode is "view" and the title field is disabled; they
		// offer view and cancel, and nothing opens at all when the type's count is zero.
		if (jMode.equals("view") && edtTitle.isEnabled() == false) {
			switch (icon.getId()) {
			case R.id.img_camera: {// image
				int iCnt = jICount;
				// With one image the viewer opens directly on its stored path; with more,
				// viewAttachedMedia lists them so the user picks one.
				if (iCnt != 0) {

					final String[] iImages = {
							appState.resources
									.getString(R.string.journal_image_menu_item2),
							appState.resources
									.getString(R.string.journal_image_menu_item4) };

					list_view.setAdapter(new ArrayAdapter(this,
							R.layout.medialistitem, R.id.mediaMenuChoices,
							iImages));

					final AlertDialog alertMediaMenu = builderMediaMenu
							.create();
					list_view.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(final AdapterView<?> arg0,
								final View arg1, final int arg2, final long arg3) {
							// Position 0 is view and 1 is cancel; the dismiss after the switch
							// closes the menu for every choice.
							switch (arg2) {
							case 0:
								// View existing image
								if (mediaImageList.isEmpty() == false) {
									if (iCnt == 1) {
										final Intent intentImage = new Intent();
										intentImage
												.setAction(android.content.Intent.ACTION_VIEW);
										final Uri hacked_uri = Uri
												.parse(mediaImageList.get(0)
														.getMediaPath());
										intentImage.setDataAndType(hacked_uri,
												"image/*");
										startMediaActivity(intentImage);
									} else {
										viewAttachedMedia(mediaImageList,
												"image", ACTION_VIEW_MEDIA);
									}
								}
								break;
							case 1:
								// Cancel
								alertMediaMenu.dismiss();
								break;
							}
							alertMediaMenu.dismiss();
						}

					});

					alertMediaMenu.show();
				}
				break;
			}
			case R.id.img_video:// video

				final int vCnt = jVCount;
				if (vCnt != 0) {

					final String[] iVideos = new String[2];
					iVideos[0] = appState.resources
							.getString(R.string.journal_video_menu_item2);
					iVideos[1] = appState.resources
							.getString(R.string.journal_video_menu_item4);

					list_view.setAdapter(new ArrayAdapter(this,
							R.layout.medialistitem, R.id.mediaMenuChoices,
							iVideos));

					final AlertDialog alertMediaMenu = builderMediaMenu
							.create();
					list_view.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(final AdapterView<?> arg0,
								final View arg1, final int arg2, final long arg3) {
							switch (arg2) {
							case 0:
								if (mediaVideoList.isEmpty() == false) {
									if (vCnt == 1) {
										final Intent intentVideo = new Intent();
										intentVideo
												.setAction(android.content.Intent.ACTION_VIEW);
										intentVideo.setDataAndType(Uri
												.parse(mediaVideoList.get(0)
														.getMediaPath()),
												"video/*");
										startMediaActivity(intentVideo);
									} else {
										viewAttachedMedia(mediaVideoList,
												"video", ACTION_VIEW_MEDIA);
									}
								}
								break;

							case 1:
								// Cancel
								alertMediaMenu.dismiss();
								break;
							}
							alertMediaMenu.dismiss();
						}

					});

					alertMediaMenu.show();
				}
				break;

			case R.id.img_voice:// audio

				final int aCnt = jACount;
				if (aCnt != 0) {

					final String[] iAudio = new String[2];
					iAudio[0] = appState.resources
							.getString(R.string.journal_audio_menu_item2);
					iAudio[1] = appState.resources
							.getString(R.string.journal_audio_menu_item4);

					list_view.setAdapter(new ArrayAdapter(this,
							R.layout.medialistitem, R.id.mediaMenuChoices,
							iAudio));

					final AlertDialog alertMediaMenu = builderMediaMenu
							.create();

					list_view.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(final AdapterView<?> arg0,
								final View arg1, final int arg2, final long arg3) {
							switch (arg2) {
							case 0:
								if (mediaAudioList.isEmpty() == false) {
									if (aCnt == 1) {
										final Intent intentAudio = new Intent();
										intentAudio
												.setAction(android.content.Intent.ACTION_VIEW);
										final Uri hacked_uri = Uri
												.parse(mediaAudioList.get(0)
														.getMediaPath());
										intentAudio.setDataAndType(hacked_uri,
												"audio/*");
										startMediaActivity(intentAudio);
									} else {
										viewAttachedMedia(mediaAudioList,
												"audio", ACTION_VIEW_MEDIA);
									}
								}
								break;
							case 1:
								alertMediaMenu.dismiss();
								break;
							}
							alertMediaMenu.dismiss();
						}

					});

					alertMediaMenu.show();
				}
				break;

			case R.id.img_mail:// files

				// Documents open with their stored MIME type, such as application/pdf, rather than
				// a wildcard type, since the file list mixes document kinds.
				final int mCnt = jFCount;
				if (mCnt != 0) {
					final String[] iMsg = {
							appState.resources
									.getString(R.string.journal_file_menu_item1),
							appState.resources
									.getString(R.string.journal_file_menu_item3) };

					list_view.setAdapter(new ArrayAdapter(this,
							R.layout.medialistitem, R.id.mediaMenuChoices,
							iMsg));

					final AlertDialog alertMediaMenu = builderMediaMenu
							.create();

					list_view.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(final AdapterView<?> arg0,
								final View arg1, final int arg2, final long arg3) {
							switch (arg2) {
							case 0:
								if (mediaFileList.isEmpty() == false) {
									if (mCnt == 1) {
										final Uri hacked_uri = Uri
												.parse(mediaFileList.get(0)
														.getMediaPath());
										final Intent intentFile = new Intent(
												Intent.ACTION_VIEW);
										intentFile
												.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intentFile
												.setDataAndType(
														hacked_uri,
														mediaFileList.get(0)
																.getMediaType());
										startMediaActivity(intentFile);
									} else {
										viewAttachedMedia(mediaFileList,
												"file", ACTION_VIEW_MEDIA);
									}
								}
								break;

							case 1:
								// Cancel
								alertMediaMenu.dismiss();
								break;

							}
							alertMediaMenu.dismiss();
						}

					});

					alertMediaMenu.show();
				}
				break;
			}

		} else {

			// Editable menus: with a zero count the image, video and audio menus list take, pick
			// and cancel, so position 2 is cancel and its case only dismisses; with items there
			// are five entries: take, pick, view, delete and cancel.
			switch (icon.getId()) {
			case R.id.img_camera: {// image
				int iCnt = jICount;
				String[] iImages;

				if (iCnt == 0) {
					iImages = new String[3];
					iImages[0] = appState.resources
							.getString(R.string.journal_image_menu_item0);
					iImages[1] = appState.resources
							.getString(R.string.journal_image_menu_item1);
					iImages[2] = appState.resources
							.getString(R.string.journal_image_menu_item4);
				} else {
					iImages = new String[5];
					iImages[0] = appState.resources
							.getString(R.string.journal_image_menu_item0);
					iImages[1] = appState.resources
							.getString(R.string.journal_image_menu_item1);
					iImages[2] = appState.resources
							.getString(R.string.journal_image_menu_item2);
					iImages[3] = appState.resources
							.getString(R.string.journal_image_menu_item3);
					iImages[4] = appState.resources
							.getString(R.string.journal_image_menu_item4);
				}
				list_view.setAdapter(new ArrayAdapter(this,
						R.layout.medialistitem, R.id.mediaMenuChoices, iImages));

				final AlertDialog alertMediaMenu = builderMediaMenu.create();
				list_view.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(final AdapterView<?> arg0,
							final View arg1, final int arg2, final long arg3) {
						switch (arg2) {
						case 0:
							// A MediaStore image row holding only a title, the current time in
							// milliseconds plus ".jpg" (for example 1234.jpg), is inserted first;
							// its content URI goes to the camera as EXTRA_OUTPUT, the photo is
							// written there, and the result handler stores this URI.
							final long captureTime = System.currentTimeMillis();
							final ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.TITLE,
									captureTime + ".jpg");
							mCapturedImageURI = getContentResolver()
									.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											values);
							final Intent intentPicture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intentPicture.putExtra(MediaStore.EXTRA_OUTPUT,
									mCapturedImageURI);
							startMediaActivityForResult(intentPicture,
									ACTION_TAKE_PICTURE);
							break;
						case 1:
							// Picks an existing picture from the shared image collection; the
							// chosen URI comes back in the result data.
							final Intent intent = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startMediaActivityForResult(intent,
									ACTION_SAVE_PICTURE);
							break;
						case 2:
							// View existing image
							if (iCnt == 0) {
								alertMediaMenu.dismiss();
							} else {
								if (mediaImageList.isEmpty() == false) {
									if (iCnt == 1) {
										final Intent intentImage = new Intent();
										intentImage
												.setAction(android.content.Intent.ACTION_VIEW);
										final Uri hacked_uri = Uri
												.parse(mediaImageList.get(0)
														.getMediaPath());
										intentImage.setDataAndType(hacked_uri,
												"image/*");
										startMediaActivity(intentImage);
									} else {
										viewAttachedMedia(mediaImageList,
												"image", ACTION_VIEW_MEDIA);
									}
								}
							}
							break;
						case 3:
							// With one image its row is deleted at once without a confirmation;
							// with more, viewAttachedMedia lists them and deletes the tapped one.
							// getMediaLists then recounts.
							if (iCnt == 1) {
								dbHelper.deleteJournalDetailMediaRow(mediaImageList
										.get(0).getMediaId());
							} else {
								viewAttachedMedia(mediaImageList, "image",
										ACTION_DELETE_MEDIA);
							}
							getMediaLists();
							break;
						case 4:
							alertMediaMenu.dismiss();
							break;
						}
						alertMediaMenu.dismiss();
					}

				});

				alertMediaMenu.show();
				break;
			}
			case R.id.img_video: { // video

				final int vCnt = jVCount;
				String[] iVideos;
				if (vCnt == 0) {

					iVideos = new String[3];
					iVideos[0] = appState.resources
							.getString(R.string.journal_video_menu_item0);
					iVideos[1] = appState.resources
							.getString(R.string.journal_video_menu_item1);
					iVideos[2] = appState.resources
							.getString(R.string.journal_video_menu_item4);

				} else {

					iVideos = new String[5];
					iVideos[0] = appState.resources
							.getString(R.string.journal_video_menu_item0);
					iVideos[1] = appState.resources
							.getString(R.string.journal_video_menu_item1);
					iVideos[2] = appState.resources
							.getString(R.string.journal_video_menu_item2);
					iVideos[3] = appState.resources
							.getString(R.string.journal_video_menu_item3);
					iVideos[4] = appState.resources
							.getString(R.string.journal_video_menu_item4);
				}
				list_view.setAdapter(new ArrayAdapter(this,
						R.layout.medialistitem, R.id.mediaMenuChoices, iVideos));

				final AlertDialog alertMediaMenu = builderMediaMenu.create();
				list_view.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(final AdapterView<?> arg0,
							final View arg1, final int arg2, final long arg3) {
						switch (arg2) {
						case 0:
							// The video capture app returns the new video's URI in the result
							// data, which ACTION_TAKE_VIDEO stores.
							final Intent takeVideoIntent = new Intent(
									MediaStore.ACTION_VIDEO_CAPTURE);
							startMediaActivityForResult(takeVideoIntent,
									ACTION_TAKE_VIDEO);
							break;

						case 1:
							// Show gallery options, and save result
							final Intent intent = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent.setType("video/*");

							startMediaActivityForResult(
									Intent.createChooser(intent, "Gallery"),
									ACTION_SAVE_VIDEO);
							break;

						case 2:

							if (vCnt == 0) {
								alertMediaMenu.dismiss();
							} else {
								// view video
								if (mediaVideoList.isEmpty() == false) {
									if (vCnt == 1) {
										final Intent intentVideo = new Intent();
										intentVideo
												.setAction(android.content.Intent.ACTION_VIEW);
										intentVideo.setDataAndType(Uri
												.parse(mediaVideoList.get(0)
														.getMediaPath()),
												"video/*");
										startMediaActivity(intentVideo);
									} else {
										viewAttachedMedia(mediaVideoList,
												"video", ACTION_VIEW_MEDIA);
									}
								}
							}
							break;

						case 3:
							// Delete video
							if (vCnt == 1) {
								dbHelper.deleteJournalDetailMediaRow(mediaVideoList
										.get(0).getMediaId());
							} else {
								viewAttachedMedia(mediaVideoList, "video",
										ACTION_DELETE_MEDIA);
							}

							getMediaLists();
							break;

						case 4:
							alertMediaMenu.dismiss();
							break;

						}
						alertMediaMenu.dismiss();
					}

				});
				alertMediaMenu.show();
				break;
			}

			case R.id.img_voice: {// audio
				int aCnt = jACount;
				String[] iAudio;

				if (aCnt == 0) {
					iAudio = new String[3];
					iAudio[0] = appState.resources
							.getString(R.string.journal_audio_menu_item0);
					iAudio[1] = appState.resources
							.getString(R.string.journal_audio_menu_item1);
					iAudio[2] = appState.resources
							.getString(R.string.journal_audio_menu_item4);
				} else {
					iAudio = new String[5];
					iAudio[0] = appState.resources
							.getString(R.string.journal_audio_menu_item0);
					iAudio[1] = appState.resources
							.getString(R.string.journal_audio_menu_item1);
					iAudio[2] = appState.resources
							.getString(R.string.journal_audio_menu_item2);
					iAudio[3] = appState.resources
							.getString(R.string.journal_audio_menu_item3);
					iAudio[4] = appState.resources
							.getString(R.string.journal_audio_menu_item4);
				}

				list_view.setAdapter(new ArrayAdapter(this,
						R.layout.medialistitem, R.id.mediaMenuChoices, iAudio));

				final AlertDialog alertMediaMenu = builderMediaMenu.create();

				list_view.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(final AdapterView<?> arg0,
							final View arg1, final int arg2, final long arg3) {
						switch (arg2) {
						case 0:
							// The recorder returns the recording's URI in the result data, which
							// ACTION_TAKE_AUDIO stores.
							final Intent recordIntent = new Intent(
									MediaStore.Audio.Media.RECORD_SOUND_ACTION);
							startMediaActivityForResult(recordIntent,
									ACTION_TAKE_AUDIO);
							break;
						case 1:
							// Show gallery options, and save result
							final Intent intent = new Intent(Intent.ACTION_PICK,
									MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
							startMediaActivityForResult(
									Intent.createChooser(intent, "Gallery"),
									ACTION_SAVE_AUDIO);
							break;
						case 2:
							// view audio
							if (aCnt == 0) {
								alertMediaMenu.dismiss();
							} else {
								if (mediaAudioList.isEmpty() == false) {
									if (aCnt == 1) {
										final Intent intentAudio = new Intent();
										intentAudio
												.setAction(android.content.Intent.ACTION_VIEW);
										final Uri hacked_uri = Uri
												.parse(mediaAudioList.get(0)
														.getMediaPath());
										intentAudio.setDataAndType(hacked_uri,
												"audio/*");
										startMediaActivity(intentAudio);
									} else {
										viewAttachedMedia(mediaAudioList,
												"audio", ACTION_VIEW_MEDIA);
									}
								}
							}
							break;
						case 3:
							// Delete audio
							if (aCnt == 1) {
								dbHelper.deleteJournalDetailMediaRow(mediaAudioList
										.get(0).getMediaId());
							} else {
								viewAttachedMedia(mediaAudioList, "audio",
										ACTION_DELETE_MEDIA);
							}
							getMediaLists();
							break;
						case 4:
							// Cancel
							alertMediaMenu.dismiss();
							break;
						}
						alertMediaMenu.dismiss();
					}

				});
				alertMediaMenu.show();
				break;
			}
			case R.id.img_mail: {// files
				final int mCnt = jFCount;
				String[] iMsg;

				if (mCnt == 0) {
					iMsg = new String[2];
					iMsg[0] = appState.resources
							.getString(R.string.journal_file_menu_item0);
					iMsg[1] = appState.resources
							.getString(R.string.journal_file_menu_item3);
				} else {
					iMsg = new String[4];
					iMsg[0] = appState.resources
							.getString(R.string.journal_file_menu_item0);
					iMsg[1] = appState.resources
							.getString(R.string.journal_file_menu_item1);
					iMsg[2] = appState.resources
							.getString(R.string.journal_file_menu_item2);
					iMsg[3] = appState.resources
							.getString(R.string.journal_file_menu_item3);
				}

				list_view.setAdapter(new ArrayAdapter(this,
						R.layout.medialistitem, R.id.mediaMenuChoices, iMsg));

				final AlertDialog alertMediaMenu = builderMediaMenu.create();

				list_view.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(final AdapterView<?> arg0,
							final View arg1, final int arg2, final long arg3) {
						switch (arg2) {
						case 0:
							// Opens the in-app file browser; its result carries the chosen path in
							// a "filePath" extra.
							final Intent intentDoc = new Intent(
									JournalNewEntryActivity.this,
									FileExplore.class);
							startMediaActivityForResult(intentDoc,
									ACTION_SAVE_FILE);
							break;
						case 1:

							// With a zero count the file menu has only browse and cancel, so
							// position 1 is cancel here; with files it lists browse, view, delete
							// and cancel.
							if (mCnt == 0) {
								alertMediaMenu.dismiss();
							} else {
								if (mediaFileList.isEmpty() == false) {
									if (mCnt == 1) {
										final Uri hacked_uri = Uri
												.parse(mediaFileList.get(0)
														.getMediaPath());
										final Intent intentFile = new Intent(
												Intent.ACTION_VIEW);
										intentFile
												.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intentFile
												.setDataAndType(
														hacked_uri,
														mediaFileList.get(0)
																.getMediaType());
										startMediaActivity(intentFile);
									} else {
										viewAttachedMedia(mediaFileList,
												"file", ACTION_VIEW_MEDIA);
									}
								}
							}
							break;
						case 2:
							// delete file
							if (mCnt == 1) {
								dbHelper.deleteJournalDetailMediaRow(mediaFileList
										.get(0).getMediaId());
							} else {
								viewAttachedMedia(mediaFileList, "file",
										ACTION_DELETE_MEDIA);
							}
							getMediaLists();
							break;
						case 3:
							// Cancel
							alertMediaMenu.dismiss();
							break;

						}
						alertMediaMenu.dismiss();
					}
				});

				alertMediaMenu.show();
				break;
			}
			}

			// show does not wait for a choice, so these lines run as soon as the menu appears: the
			// save button is enabled when the icons are enabled, and getMediaLists refreshes
			// before anything is picked. Later changes are reloaded by onActivityResult or the
			// menu handlers.
			if (imgVideo.isEnabled()) {
				checkSaveButtonEnable();
			}

			getMediaLists();

		}

	}

	public void onItemSelected(final AdapterView<?> arg0, final View arg1,
			final int arg2, final long arg3) {
		// The spinner's adapter is built on category, so its position indexes that array directly.
		cat = category[arg2];

	}

	public void onNothingSelected(final AdapterView<?> arg0) {
		// A single space, not null, is what gets saved when nothing is selected.
		cat = " ";

	}

	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// Each capture or pick case stores the returned location as a media row under jId with its
		// type; a cancelled result or missing data stores nothing, and getMediaLists runs after
		// every case so the counts match the database.
		switch (requestCode) {

		case ACTION_TAKE_VIDEO:

			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.getData() != null) {

					// The URI is stored as its string form, usually a content URI, and
					// getMediaLists later resolves it to a file path to check that the file
					// exists.
					final String theFilePath = data.getData().toString();

					dbHelper.InsertJournalMedia(jId, theFilePath, "video");
				}
			}
			break;

		case ACTION_TAKE_PICTURE:

			// reponding to image capture
			if (resultCode == Activity.RESULT_OK) {
				// The camera's own result data is not read; the URI handed over as EXTRA_OUTPUT is
				// what gets stored.
				final String theFilePath = mCapturedImageURI.toString();
				dbHelper.InsertJournalMedia(jId, theFilePath, "image");
			}
			break;

		case ACTION_TAKE_AUDIO:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.getData() != null) {
					final String theFilePath = data.getData().toString();

					dbHelper.InsertJournalMedia(jId, theFilePath, "audio");
				}
			}
			break;

		case PICK_FILE_RESULT_CODE:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.getData() != null) {
				}
			}
			break;

		case ACTION_SAVE_VIDEO:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.getData() != null) {

					final String theFilePath = data.getData().toString();

					dbHelper.InsertJournalMedia(jId, theFilePath, "video");

				}
			}
			break;

		case ACTION_SAVE_AUDIO:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.getData() != null) {

					final String theFilePath = data.getData().toString();

					dbHelper.InsertJournalMedia(jId, theFilePath, "audio");

				}
			}
			break;

		case ACTION_SAVE_PICTURE:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.getData() != null) {
					final String theFilePath = data.getData().toString();
					// The type test matches substrings in lower case on the resolved path:
					// /pics/a.png passes and /pics/a.PNG is refused with a toast. The stored value
					// is the URI string, not this path.
					final String fileName = getRealPathFromURI(data.getData());
					if (fileName.contains(".jpg") || fileName.contains(".gif")
							|| fileName.contains(".png")
							|| fileName.contains(".bmp")
							|| fileName.contains(".webp")
							|| fileName.contains(".jpeg")) {
						dbHelper.InsertJournalMedia(jId, theFilePath, "image");
					} else {
						appState.makeToast(this,
								appState.resources
										.getString(R.string.journal_file_type));
					}

				}
			}
			break;
		case ACTION_SAVE_FILE:
			// This branch runs only when the file browser finishes with result code 7, the value
			// of ACTION_SAVE_FILE, and puts the chosen path in the "filePath" extra.
			if (resultCode == ACTION_SAVE_FILE) {
				if (data != null) {
					final String filePath = data.getExtras().getString(
							"filePath");
					final String theFilePath = Uri.fromFile(new File(filePath))
							.toString();
					// Matching is by substring in all-lower or all-upper case, so report.docx also
					// contains ".doc" and is stored as application/msword; a name with neither
					// extension is refused with a toast.
					if (filePath.contains(".doc") || filePath.contains(".DOC")) {
						fileType = "application/msword";
						dbHelper.InsertJournalMedia(jId, theFilePath, fileType);
					} else if (filePath.contains(".pdf")
							|| filePath.contains(".PDF")) {
						fileType = "application/pdf";
						dbHelper.InsertJournalMedia(jId, theFilePath, fileType);
					} else {
						appState.makeToast(this,
								appState.resources
										.getString(R.string.journal_file_type));
					}
				}
			}
			break;
		}

		getMediaLists();

	}

	/**
	 * Lists the items of list in a dialog and applies action to the tapped one: ACTION_VIEW_MEDIA
	 * opens it with a MIME type chosen from type, any other action deletes its row. list is one of
	 * the four shared media lists, which getMediaLists rebuilds afterwards.
	 */
	private void viewAttachedMedia(final List<JournalDetailsMedia> list,
			final String type, final int action) {
		// show media in list and wait for clicks...
		final Dialog dlg = new Dialog(this);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final View mediaView = getLayoutInflater().inflate(R.layout.mediaview,
				null, false);
		dlg.setContentView(mediaView);

		// get listview
		final ListView mediaList = (ListView) mediaView
				.findViewById(R.id.medialistview);
		final JournalNewEntryAdapter journalNewEntry = new JournalNewEntryAdapter(
				this, list, type);
		mediaList.setAdapter(journalNewEntry);

		// listen for clicks
		mediaList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> arg0, final View arg1,
					final int arg2, final long arg3) {
				if (action == ACTION_VIEW_MEDIA) {
					// View media item
					final Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					final String path = list.get(arg2).getMediaPath();
					// Video, image and audio use wildcard types; a document uses the MIME type
					// stored with its row, so the system can pick a matching viewer.
					if (type.equals("video")) {
						intent.setDataAndType(Uri.parse(path), "video/*");
					} else if (type.equals("image")) {
						intent.setDataAndType(Uri.parse(path), "image/*");
					} else if (type.equals("audio")) {
						intent.setDataAndType(Uri.parse(path), "audio/*");
					} else if (type.equals("file")) {
						intent.setDataAndType(Uri.parse(path), list.get(arg2)
								.getMediaType());
					}
					startMediaActivity(intent);
				} else {
					// Delete media item, update List Arrays
					dbHelper.deleteJournalDetailMediaRow(list.get(arg2)
							.getMediaId());
					// Removing by position keeps list in step with the adapter, which holds the
					// same list object.
					list.remove(arg2);
					journalNewEntry.notifyDataSetChanged();
				}
				// Each dialog handles one tap: the lists are rebuilt from the database and the
				// dialog closes after either action.
				getMediaLists();
				dlg.dismiss();
			}
		});

		// put up dialog
		dlg.show();
	}

	/**
	 * Adapter over one media list; each row shows only a type icon and a numbered label, such as
	 * "Photo 2" at position 1, not the file name or path.
	 */
	private class JournalNewEntryAdapter extends BaseAdapter {

		List<JournalDetailsMedia> datarow = new ArrayList<JournalDetailsMedia>();
		Activity activity;
		String type;

		public JournalNewEntryAdapter(final Activity activity,
				final List<JournalDetailsMedia> datarow, final String type) {
			this.activity = activity;
			this.datarow = datarow;
			this.type = type; // for media type
		}

		@Override
		public int getCount() {
			return datarow.size();
		}

		@Override
		public Object getItem(final int position) {
			return datarow.get(position);
		}

		@Override
		public long getItemId(final int position) {
			// The row's hashCode stands as the item id, since the adapter gives no other identity
			// to a row.
			return datarow.get(position).hashCode();
		}

		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			// A new row view is inflated on every call; convertView is not reused.
			final View mediaRowView = ((LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.mediaviewrow, null);

			final TextView textMedia = (TextView) mediaRowView
					.findViewById(R.id.textmedia);
			final ImageView img = (ImageView) mediaRowView
					.findViewById(R.id.imgicon);

			final StringBuilder textLabel = new StringBuilder();

			try {
				if (type.equals("video")) {
					img.setImageResource(R.drawable.sirva_video_list);
					textLabel.append("Video ").append(position + 1);
				} else if (type.equals("image")) {
					img.setImageResource(R.drawable.sirva_image_list);
					textLabel.append("Photo ").append(position + 1);
				} else if (type.equals("audio")) {
					img.setImageResource(R.drawable.voice_icon);
					textLabel.append("Audio ").append(position + 1);
				} else if (type.equals("file")) {
					img.setImageResource(R.drawable.sirva_file_list);
					textLabel.append("File ").append(position + 1);
				}

				textMedia.setText(textLabel);
			} catch (final Exception e) {
			}

			return mediaRowView;
		}
	}

	/**
	 * Reloads every media row of jId, sorts those whose file still exists into the four type
	 * lists, then sets the counts and their labels from the list sizes.
	 */
	private void getMediaLists() {

		new ArrayList<JournalDetailsMedia>();

		final List<JournalDetailsMedia> media = dbHelper
				.getJournalDetailsMedia(jId);

		// Split media to list by file type
		mediaVideoList.clear();
		mediaImageList.clear();
		mediaAudioList.clear();
		mediaFileList.clear();
		File file;
		String checkFile;
		for (int i = 0; i < media.size(); i++) {

			checkFile = media.get(i).getMediaPath();
			if (checkFile.contains("file:/")) {
				file = new File(Uri.decode(checkFile.substring(7)));
			} else {
				file = new File(getRealPathFromURI(Uri.parse(checkFile)));
			}
			// Rows whose file no longer exists are left out of the lists and counts but stay in
			// the database.
			if (file.exists()) {
				// "video" and "image" must match exactly; document rows carry a MIME type
				// containing "application", such as application/pdf, and go to the file list. A
				// row of any other type lands in no list.
				if (media.get(i).getMediaType().equals("video")) {
					mediaVideoList.add(media.get(i));
				}
				if (media.get(i).getMediaType().equals("image")) {
					mediaImageList.add(media.get(i));
				}
				if (media.get(i).getMediaType().equals("audio")) {
					mediaAudioList.add(media.get(i));
				} else if (media.get(i).getMediaType()
						.contains("application")) {
					mediaFileList.add(media.get(i));
				}
			}
		}
		// Update media counts
		jICount = mediaImageList.size();
		jVCount = mediaVideoList.size();
		jACount = mediaAudioList.size();
		jFCount = mediaFileList.size();

		textVideo.setText("( " + jVCount + " )");
		textAudio.setText("( " + jACount + " )");
		textImage.setText("( " + jICount + " )");
		textMsg.setText("( " + jFCount + " )");

	}

	/**
	 * Shows message in a dialog whose single OK button only dismisses it; nothing is saved while
	 * it is up.
	 */
	private void ShowMessageT(final String title, final String message) {
		dialogSave = new Dialog(this, R.style.customDialogTheme);
		dialogSave.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogSave.setContentView(R.layout.alert_save);
		((TextView) dialogSave.findViewById(R.id.textMessage)).setText(message);

		final Button btnPositive = (Button) dialogSave
				.findViewById(R.id.btnok);

		btnPositive.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				dialogSave.dismiss();

			}

		});
		dialogSave.show();

	}

	/**
	 * Turns the save button on once and gives it the normal background; later calls find it
	 * enabled and change nothing.
	 */
	private void checkSaveButtonEnable() {
		// Enable save button
		if (btnSave.isEnabled() == false) {
			btnSave.setEnabled(true);
			btnSave.setBackgroundResource(R.drawable.sirva_button_back);
		}
	}

	/**
	 * Deletes each media row of jId before the entry row itself, broadcasts the change so
	 * listeners reload, then finishes; the confirm handler that calls it also dismisses its dialog
	 * and finishes.
	 */
	private void deleteJournalEntry() {
		// Delete all media related data
		new ArrayList<JournalDetailsMedia>();

		final List<JournalDetailsMedia> media = dbHelper
				.getJournalDetailsMedia(jId);
		for (int i = 0; i < media.size(); i++) {
			dbHelper.deleteJournalDetailMediaRow(media.get(i).getMediaId());
		}

		// delete journal entry
		dbHelper.deleteJournalDetailRow(jId);

		// Broadcast that journal data changed
		appState.SendBroadcast("com.bridalor.mymc.broadcast.JOURNAL_DATA_CHANGED");

		finish();
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {

		case R.id.edttitle:
			// The title's input type may still be TYPE_NULL, so the keyboard is asked for here;
			// the save button is enabled only when the field is enabled.
			final InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.showSoftInput(edtTitle, InputMethodManager.SHOW_IMPLICIT);
			if (edtTitle.isEnabled()) {
				checkSaveButtonEnable();
			}
			break;

		case R.id.edtdesc:
			if (edtDescr.isEnabled()) {
				checkSaveButtonEnable();
			}
			break;

		// The email screen gets the id, subject and body as last saved: title and desc come from
		// the opened entry and are replaced when Save is pressed.
		case R.id.btnJournalSendEmail: {

			final Intent emailWizard = new Intent(
					JournalNewEntryActivity.this,
					JournalEmailContactActivity.class);
			emailWizard.putExtra(
					JournalEmailContactActivity.EXTRA_JOURNALEMAILCONTACT_JOURNAL_ID_KEY,
					jId);
			emailWizard.putExtra(
					JournalEmailContactActivity.EXTRA_JOURNALEMAILCONTACT_JOURNAL_SUBJECT_KEY,
					title);
			emailWizard.putExtra(
					JournalEmailContactActivity.EXTRA_JOURNALEMAILCONTACT_JOURNAL_BODY_KEY,
					desc);
			startActivityForResult(emailWizard, 0);

			break;
		}

		// The header Save saves as "Save Entry" does.
		case R.id.btnsave:
		case R.id.btnJournalSave: {

			// Both fields are trimmed, so a title of only spaces counts as empty and shows the
			// enter-title message without saving anything.
			title = edtTitle.getText().toString().trim();
			desc = edtDescr.getText().toString().trim();

			if (title.length() == 0) {
				message = appState.resources
						.getString(R.string.journal_enter_title);

				ShowMessageT("", message);
			} else {
				pDialog.setMessage("Saving...");
				pDialog.show();

				// After the first save an added entry gets the same send and delete buttons an
				// opened entry has.
				btnJournalSendEmail.setVisibility(View.VISIBLE);
				btnJournalDelete.setVisibility(View.VISIBLE);

				// Scroll back to top
				mainScrollView.fullScroll(View.FOCUS_UP);

				textWindowTitle.setText(appState.resources
						.getString(R.string.journal_view));

				// The entry time is reset to now on every save, formatted as two-digit month, day
				// and year with a 12-hour clock and an AM/PM marker, and shown before the worker
				// writes it.
				Date date = new Date();
				final SimpleDateFormat dateFormat = new SimpleDateFormat(
						"MM/dd/yy hh:mm a");
				jTime = dateFormat.format(date);
				journalDate.setText(jTime);

				// The database write runs off the UI thread; on failure a toast is posted back to
				// the UI thread, and in every case the progress dialog is hidden through
				// runOnUiThread.
				new Thread(new Runnable() {
					public void run() {
						try {
							saveJournalEntry();
							pDialog.dismiss();
						} catch (final Exception e) {
							pDialog.dismiss();
							runOnUiThread(new Runnable() {
								public void run() {
									appState.makeToast(JournalNewEntryActivity.this, appState.resources.getString(R.string.journal_save_failed));
								}
							});
						}
						// dismiss the progressdialog
						runOnUiThread(new Runnable() {
							public void run() {
								pDialog.hide();
							}
						});
					}
				}).start();
			}

			break;
		}

		case R.id.btnJournalDelete: {
			// Deletion asks first: the positive button deletes the entry and its media and closes
			// the screen, the negative one only dismisses.
			dialogAlert = new Dialog(this);
			dialogAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogAlert.setContentView(R.layout.alert_delete);
			final Button btnPositive = (Button) dialogAlert
					.findViewById(R.id.btnpositive);
			final Button btnNegative = (Button) dialogAlert
					.findViewById(R.id.btnnegative);
			btnPositive.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					deleteJournalEntry();

					// Dismiss dialog and this activity
					dialogAlert.dismiss();
					finish();
				}
			});
			btnNegative.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					dialogAlert.dismiss();
				}
			});

			dialogAlert.show();
			break;
		}

		case R.id.btnedit:
			// Unlocks every input and media icon at once and disables the edit button itself, so
			// this case runs once per screen.
			edtTitle.setEnabled(true);
			edtDescr.setEnabled(true);
			imgStar[0].setEnabled(true);
			imgStar[1].setEnabled(true);
			imgStar[2].setEnabled(true);
			imgStar[3].setEnabled(true);
			imgStar[4].setEnabled(true);
			imgVideo.setEnabled(true);
			imgImage.setEnabled(true);
			imgAudio.setEnabled(true);
			imgFile.setEnabled(true);
			spin.setEnabled(true);
			textWindowTitle.setText(appState.resources
					.getString(R.string.journal_edit));
			btnEdit.setEnabled(false);
			btnEdit.setBackgroundResource(R.drawable.sirva_button_back_disable);
			break;

		case R.id.btnclose:
			// Same discard rule as the breadcrumb and back key: in add mode a confirm dialog,
			// whose positive button removes this entry's media and finishes; in any other mode the
			// screen closes at once.
			if (jMode.equals("add")) {
				dialogAlert = new Dialog(this);
				dialogAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogAlert.setContentView(R.layout.alert);
				final Button btnDeletePositive = (Button) dialogAlert
						.findViewById(R.id.btnpositive);
				final Button btnDeleteNegative = (Button) dialogAlert
						.findViewById(R.id.btnnegative);
				btnDeletePositive.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {

						detailMedia();
						dialogAlert.dismiss();
						finish();
					}
				});
				btnDeleteNegative.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						dialogAlert.dismiss();
					}
				});
				dialogAlert.show();

			} else {
				finish();
			}
			break;
		}
	}

	/**
	 * Discards media changes of an unsaved entry: deletes every media row now stored under jId,
	 * then inserts each row of detailMediaList under jId with its path and type. detailMediaList
	 * is filled only when an existing entry is opened, so on the add-mode paths that call this the
	 * second loop finds it empty.
	 */
	private void detailMedia() {
		new ArrayList<JournalDetailsMedia>();

		final List<JournalDetailsMedia> media = dbHelper
				.getJournalDetailsMedia(jId);

		// -- remove added media
		for (int i = 0; i < media.size(); i++) {
			dbHelper.deleteJournalDetailMediaRow(media.get(i).getMediaId());
		}

		// -- recover deleted media
		for (int i = 0; i < detailMediaList.size(); i++) {
			dbHelper.InsertJournalMedia(jId, detailMediaList.get(i)
					.getMediaPath(), detailMediaList.get(i).getMediaType());
		}

	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		boolean ret = true;
		// Back is consumed here instead of reaching super, so leaving goes through the same
		// discard rule as close; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (jMode.equals("add")) {
				dialogAlert = new Dialog(JournalNewEntryActivity.this);
				dialogAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogAlert.setContentView(R.layout.alert);
				final Button btnPositive = (Button) dialogAlert
						.findViewById(R.id.btnpositive);
				final Button btnNegative = (Button) dialogAlert
						.findViewById(R.id.btnnegative);
				btnPositive.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						detailMedia();
						finish();
					}
				});
				btnNegative.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						dialogAlert.dismiss();
					}
				});
				dialogAlert.show();

			} else {
				finish();
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;

	}

	/**
	 * Starts a capture or picker app for a result; when no app handles the intent a toast says so
	 * instead of crashing.
	 */
	private void startMediaActivityForResult(final Intent intent,
			final int reqCode) {

		try {
			startActivityForResult(intent, reqCode);
		} catch (final ActivityNotFoundException e) {
			// Error Prompt for no application found
			appState.makeToast(this, appState.resources
					.getString(R.string.journal_no_application));
		}
	}

	/**
	 * Resolves the intent's data URI to a file path and opens the viewer only when that file
	 * exists; a missing file or a missing viewer app each gets its own toast.
	 */
	private void startMediaActivity(final Intent intent) {

		File file;
		file = new File(getRealPathFromURI(intent.getData()));
		if (file.exists()) {
			try {

				startActivity(intent);
			} catch (final ActivityNotFoundException e) {
				appState.makeToast(this, appState.resources
						.getString(R.string.journal_no_application));
			}
		} else {
			appState.makeToast(this,
					appState.resources.getString(R.string.journal_file_not_exist));
		}
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		// Returning false leaves every touch to the view's own handling as well. The title case
		// restores inType, undoing the TYPE_NULL set in onCreate so typing works from then on.
		switch (v.getId()) {
		case R.id.edttitle:

			final InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.showSoftInput(edtTitle, InputMethodManager.SHOW_IMPLICIT);
			edtTitle.onTouchEvent(event);
			edtTitle.setInputType(inType);
			if (edtTitle.isEnabled()) {
				checkSaveButtonEnable();
			}
			break;

		case R.id.spinner:
			// Touching the spinner counts as an edit, so the save button is enabled before any
			// item is chosen.
			checkSaveButtonEnable();
			break;

		case R.id.edtdesc:
			if (edtDescr.isEnabled()) {
				checkSaveButtonEnable();
			}

			break;
		}
		return false;
	}

	public String getRealPathFromURI(final Uri contentUri) {
		String result;
		try {
			final String[] proj = { MediaStore.Images.Media.DATA };
			final Cursor cursor = managedQuery(contentUri, proj, null, null,
					null);
			final int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			result = cursor.getString(column_index);
		} catch (final Exception e) {
			result = contentUri.getPath();
		}
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The helper is closed whenever the activity stops; onDestroy closes it again if it is
		// still set.
		if (dbHelper != null)
			dbHelper.close();
	}

	@Override
	protected void onDestroy() {

		// -- destroy the dbHelper
		super.onDestroy();
		if (dbHelper != null)
			dbHelper.close();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Saves the activity state when the activity is not in the foreground
	 */
	@Override
	public void onSaveInstanceState(final Bundle savedInstance) {

		super.onSaveInstanceState(savedInstance);
		// Keeps the camera target URI so the ACTION_TAKE_PICTURE result can be stored after a
		// recreation; the user info and the entry text are saved inside a try, and any exception
		// is only printed.
		savedInstance.putParcelable("CapturedImageURI", mCapturedImageURI);
		try {

			// save changed data
			savedInstance.putString("TransfereeType", appState.getUserInfo()
					.getTransfereeType());
			savedInstance.putBoolean("userIsDelegate", appState.getUserInfo()
					.isUserIsDelegate());

			savedInstance.putString("Title", title);
			savedInstance.putString("Description", desc);
			savedInstance.putString("Category", cat);

		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads activity state when the activity returns to the foreground
	 */
	@Override
	public void onRestoreInstanceState(final Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

		try {

			// Mirrors onSaveInstanceState: the user info is written back to the application
			// object, and title, desc and cat are restored, while the text fields keep whatever
			// the views restored themselves.
			appState.getUserInfo().setTransfereeType(
					savedInstanceState.getString("TransfereeType"));
			appState.getUserInfo().setUserIsDelegate(
					savedInstanceState.getBoolean("userIsDelegate"));

			title = savedInstanceState.getString("Title");
			desc = savedInstanceState.getString("Description");
			cat = savedInstanceState.getString("Category");

		} catch (final Exception e) {
			e.printStackTrace();
		}

	}
}
