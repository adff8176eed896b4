/*
 * Lets the user pick which stored media of one journal entry to attach to an email, then hands
 * recipients, subject, body and the chosen files to a system chooser. Intent extras supply the
 * recipients, entry id, subject and body. A background task loads the entry's media rows; back on
 * the UI thread, each row whose file still exists is sorted by media type into one of four lists,
 * and each list feeds a tabbed list view. Row checkboxes write the selection straight into the
 * list items, and a selection saved earlier is restored from a shared preference. Leaving with
 * back saves the selected paths to that preference, while next sends them as email streams and,
 * once the chooser returns, brings the journal screen forward.
 */
package com.bridalor.mymc;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bridalor.data.JournalDetailsMedia;
import com.bridalor.mymc.common.FileSystemHelper;
import com.bridalor.mymc.common.StringHelpers;
import com.bridalor.mymc.common.UserPreferences;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;


/**
 * Tab screen whose four media lists are filled by the single load started from onCreate; nothing
 * here reloads them later, so lists, adapters and tabs all depend on that one load.
 */
public class JournalEmailAttachActivity extends TabActivity {
	private Sirva _appState;
	/**
	 * Counts outstanding LoadingMessage show calls; the progress dialog is dismissed only when a
	 * hide call brings this back to zero.
	 */
	private Integer _openLoaders = 0;
	private TabHost _tabHost;
	/**
	 * Public keys callers use to put recipients (string array), journal id (int), subject and body
	 * into the starting intent.
	 */
	public static String EXTRA_JOURNALEMAILATTACHMENT_EMAIL_LIST_KEY = "EXTRA_JOURNALEMAILATTACHMENT_EMAIL_LIST";
	public static String EXTRA_JOURNALEMAILATTACHMENT_JOURNAL_ID_KEY = "EXTRA_JOURNALEMAILATTACHMENT_JOURNAL_ID";
	public static String EXTRA_JOURNALEMAILATTACHMENT_JOURNAL_SUBJECT_KEY = "EXTRA_JOURNALEMAILATTACHMENT_JOURNAL_SUBJECT";
	public static String EXTRA_JOURNALEMAILATTACHMENT_JOURNAL_BODY_KEY = "EXTRA_JOURNALEMAILATTACHMENT_JOURNAL_BODY";
	/**
	 * Stays null when the intent carries no recipient array, and is then passed as-is into the
	 * email intent.
	 */
	private String[] _emails;
	/**
	 * Read with Bundle.getInt, so a missing id becomes 0; it stays null only when the intent has
	 * no extras at all.
	 */
	private Integer _journalId;
	private String _journalSubject;
	private String _journalBody;
	
	/**
	 * Media type tags matched against each row's type: mail uses contains, so any type holding
	 * this text qualifies, while the other three must match exactly.
	 */
	private static String JOURNAL_MEDIA_TYPE_MAIL = "application";
	private static String JOURNAL_MEDIA_TYPE_VIDEO = "video";
	private static String JOURNAL_MEDIA_TYPE_PHOTO = "image";
	private static String JOURNAL_MEDIA_TYPE_VOICE = "audio";

	
	private ProgressDialog _progressDialog;
	private MediaListAdapter _adapterVideo;
	private MediaListAdapter _adapterPhoto;
	private MediaListAdapter _adapterVoice;
	private MediaListAdapter _adapterMail;
	
	/**
	 * One backing list per tab, shared with its adapter, so items are added here and the adapter
	 * is told afterwards through notifyDataSetChanged.
	 */
	private List<JournalDetailsMediaAttach> _mediaVideo = new ArrayList<JournalDetailsMediaAttach>();
	private List<JournalDetailsMediaAttach> _mediaVoice = new ArrayList<JournalDetailsMediaAttach>();
	private List<JournalDetailsMediaAttach> _mediaPhoto = new ArrayList<JournalDetailsMediaAttach>();
	private List<JournalDetailsMediaAttach> _mediaMail = new ArrayList<JournalDetailsMediaAttach>();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.journal_email_attach);
		
		// The tab host is looked up before setupView because configureTabs, run later from the
		// load callback, adds the tabs to it.
		_tabHost = (TabHost) findViewById(android.R.id.tabhost);
		_appState = (Sirva) getApplicationContext();
		setupView();
		
	}
	
	private void setupView() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.getStringArray(EXTRA_JOURNALEMAILATTACHMENT_EMAIL_LIST_KEY) != null) {
				_emails = extras.getStringArray(EXTRA_JOURNALEMAILATTACHMENT_EMAIL_LIST_KEY);	
			}
			
			_journalId = extras.getInt(EXTRA_JOURNALEMAILATTACHMENT_JOURNAL_ID_KEY);
			_journalSubject = extras.getString(EXTRA_JOURNALEMAILATTACHMENT_JOURNAL_SUBJECT_KEY);
			_journalBody = extras.getString(EXTRA_JOURNALEMAILATTACHMENT_JOURNAL_BODY_KEY);
		}
		
		// The load starts before the adapters exist, but its onPostExecute runs on the UI thread
		// only after onCreate returns. By then setupListViews has built all four adapters that the
		// callback notifies.
		retreiveMediaFromDB();
		
		
		
		setupListViews();
		
	}
	
	/**
	 * Binds each tab's list view to its own adapter over the shared backing list; all four use the
	 * same row layout.
	 */
	private void setupListViews() {

		_adapterVideo = new MediaListAdapter(this, R.layout.journal_email_attach_media_item, _mediaVideo);
		ListView lvVideo = (ListView)this.findViewById(R.id.lvVideos);
		// Tapping anywhere on a row flips its checkbox, and the checkbox listener set in getView
		// then records the new state on the item, so row taps and direct checkbox taps end in the
		// same place.
		lvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng)
			{
				CheckBox cbx = (CheckBox)myView.findViewById(R.id.cbxIsSelected);
				cbx.setChecked(!cbx.isChecked());						
			}
		});
		lvVideo.setAdapter(_adapterVideo);
		
		
		_adapterPhoto = new MediaListAdapter(this, R.layout.journal_email_attach_media_item, _mediaPhoto);
		ListView lvPhoto = (ListView)this.findViewById(R.id.lvPhotos);
		lvPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng)
			{
				CheckBox cbx = (CheckBox)myView.findViewById(R.id.cbxIsSelected);
				cbx.setChecked(!cbx.isChecked());						
			}
		});
		lvPhoto.setAdapter(_adapterPhoto);

		_adapterVoice = new MediaListAdapter(this, R.layout.journal_email_attach_media_item, _mediaVoice);
		ListView lvVoice = (ListView)this.findViewById(R.id.lvVoice);
		lvVoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng)
			{
				CheckBox cbx = (CheckBox)myView.findViewById(R.id.cbxIsSelected);
				cbx.setChecked(!cbx.isChecked());						
			}
		});
		lvVoice.setAdapter(_adapterVoice);
		
		_adapterMail = new MediaListAdapter(this, R.layout.journal_email_attach_media_item, _mediaMail);
		ListView lvMail = (ListView)this.findViewById(R.id.lvMail);
		lvMail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng)
			{
				CheckBox cbx = (CheckBox)myView.findViewById(R.id.cbxIsSelected);
				cbx.setChecked(!cbx.isChecked());						
			}
		});
		lvMail.setAdapter(_adapterMail);
	}
	
	/**
	 * Shows the loading dialog, raising the loader count to one, and starts the query with this
	 * activity as the context; retreiveMediaFromDB_Finished balances the count.
	 */
	private void retreiveMediaFromDB() {
		LoadingMessage("Loading Attachments", true);
		new MediaFromDBAsync().execute(this);
	}
	
	/**
	 * Builds the four lists from the loaded rows, then hides the dialog, creates the tabs and
	 * refreshes the adapters.
	 */
	private void retreiveMediaFromDB_Finished(List<JournalDetailsMedia> media) {

		// Stays null when no earlier selection was stored; the preselection check below then
		// receives that null.
		String[] persistedAttachmentUri = null;
		if(!UserPreferences.IsSharePreferenceEmpty(this, "JOURNAL_EMAIL_CONTACT_ATTACHMENT_LIST")) {
			persistedAttachmentUri = UserPreferences.GetUserPreferenceArray(this, "JOURNAL_EMAIL_CONTACT_ATTACHMENT_LIST");
		}
		
		for (JournalDetailsMedia item : media) {
			// Rows whose file the helper reports as absent are dropped entirely, so they can be
			// neither shown nor attached.
			if (!FileSystemHelper.DoesAttachmentExistOnSystem(item.getMediaPath(), this)) {
				continue;
			}
			JournalDetailsMediaAttach mediaItem = new JournalDetailsMediaAttach(item.getMediaId(), 
					item.getMediaPath(), 
					item.getMediaType(), 
					item.getJournalDetailId());
						
			// Preselects the item when its path appears in the saved list, so a selection saved on
			// back shows again next time.
			mediaItem.isSelected = StringHelpers.DoesStringArrayContainString(persistedAttachmentUri, mediaItem.getMediaPath(), false);
			
			// Mail is tested first and by substring, so a type such as application/pdf lands in
			// the mail tab. A type matching none of the four branches, for example image/jpeg, is
			// skipped and never listed.
			if (item.getMediaType().contains(JournalEmailAttachActivity.JOURNAL_MEDIA_TYPE_MAIL)) {
				mediaItem.setThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.sirva_file_icons));
				_mediaMail.add(mediaItem);
			}else if (item.getMediaType().equals(JournalEmailAttachActivity.JOURNAL_MEDIA_TYPE_PHOTO)) {
				Bitmap thumbnail;
				try {
					// When an identifier can be parsed from the path, the MediaStore micro
					// thumbnail is used. Without one, or if the lookup throws, the generic image
					// drawable stands in, so every photo row gets a bitmap.
					if (StringHelpers.GetIdentifierFromUriString(mediaItem.getMediaPath()) != null) {
						thumbnail = MediaStore.Images.Thumbnails.getThumbnail(this.getContentResolver(), 
								StringHelpers.GetIdentifierFromUriString(mediaItem.getMediaPath()), MediaStore.Images.Thumbnails.MICRO_KIND, null);	
					} else {
						thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.sirva_image);
					}
				} catch (Exception ex) {
					thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.sirva_image);
				}
				
				mediaItem.setThumbnail(thumbnail);
				_mediaPhoto.add(mediaItem);
			}else if (item.getMediaType().equals(JournalEmailAttachActivity.JOURNAL_MEDIA_TYPE_VIDEO)) {
				Bitmap thumbnail; 
				BitmapFactory.Options options = new BitmapFactory.Options();   
				// A sample size of 1 asks for the thumbnail without further downscaling.
				options.inSampleSize = 1;

				try {
					if (StringHelpers.GetIdentifierFromUriString(mediaItem.getMediaPath()) != null) {
						thumbnail = MediaStore.Video.Thumbnails.getThumbnail(this.getContentResolver(), 
								StringHelpers.GetIdentifierFromUriString(mediaItem.getMediaPath()), MediaStore.Video.Thumbnails.MICRO_KIND, options);	
					} else {
						thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.sirva_video);
					}
				} catch (Exception ex) {
					thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.sirva_video);
				}
				
				mediaItem.setThumbnail(thumbnail);
				_mediaVideo.add(mediaItem);
			}else if (item.getMediaType().equals(JournalEmailAttachActivity.JOURNAL_MEDIA_TYPE_VOICE)) {
				mediaItem.setThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.sirva_recording));
				_mediaVoice.add(mediaItem);
			}
		}
		
		// Balances the show call in retreiveMediaFromDB, so the count drops to zero and the dialog
		// closes.
		LoadingMessage("", false);
		// Tabs are built only now, because which tabs are enabled and which one opens depends on
		// the lists just filled.
		configureTabs();

		_adapterVideo.notifyDataSetChanged();
		_adapterPhoto.notifyDataSetChanged();
		_adapterVoice.notifyDataSetChanged();
		_adapterMail.notifyDataSetChanged();
	}
	
	/**
	 * Builds a row caption. For mail types it is the bare file name; otherwise it is the title, a
	 * colon and the file's last-modified time in the device locale as weekday, month, day, 12-hour
	 * time, zone and year. Any failure in resolving the path or reading the file yields an empty
	 * caption rather than an error.
	 */
	private String GetDescOfFile(String uri, String title, String mediaType) {
		String retval = "";
		if (mediaType.contains(JournalEmailAttachActivity.JOURNAL_MEDIA_TYPE_MAIL)) {
			try {
				File file = new File(FileSystemHelper.GetRealPathFromURI(Uri.parse(uri), this));
				retval = file.getName();
			} catch (Exception ex) {
				
			}
			
		} else {
			try {
				File file = new File(FileSystemHelper.GetRealPathFromURI(Uri.parse(uri), this));
				SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd h:mm a z yyyy", Locale.getDefault());
				

			
				// File.lastModified returns 0 for a file it cannot read, so such a file formats as
				// the epoch instead of throwing.
				Date d = new Date(file.lastModified());
				retval = String.format("%s: %s", title, sdf.format(d));
			} catch (Exception ex) {
				
			}
			
			
		}
		
		return retval;
	}
	
	/**
	 * Adds the four tabs in the fixed order Videos, Photos, Voice, Mail; a tab with an empty list
	 * gets the disabled icon and a grey title. The first non-empty list picks the opening tab:
	 * with no videos but some photos, currentTabIndex stays -1 after the video check and becomes
	 * 1. If all four lists are empty, no tab is set explicitly.
	 */
	private void configureTabs() {
		_tabHost.getTabWidget().setDividerDrawable(this.getResources().getDrawable(R.drawable.tab_divider));
		int currentTabIndex = -1;
		if (_mediaVideo.size() > 0)
		{
			setupTab((LinearLayout)findViewById(R.id.tab1), "Videos", R.drawable.sirva_video, true);
			currentTabIndex = 0;
		} else {
			setupTab((LinearLayout)findViewById(R.id.tab1), "Videos", R.drawable.sirva_video_disabled, false);
		}
		if (_mediaPhoto.size() > 0)
		{
			setupTab((LinearLayout)findViewById(R.id.tab2), "Photos", R.drawable.sirva_image, true);
			if (currentTabIndex == -1) { 
				currentTabIndex = 1;
			}
		} else {
			setupTab((LinearLayout)findViewById(R.id.tab2), "Photos", R.drawable.sirva_image_disabled, false);
		}
		if (_mediaVoice.size() > 0) 
		{
			setupTab((LinearLayout)findViewById(R.id.tab3), "Voice", R.drawable.sirva_recording, true);
			if (currentTabIndex == -1) { 
				currentTabIndex = 2;
			}
		} else {
			setupTab((LinearLayout)findViewById(R.id.tab3), "Voice", R.drawable.sirva_recording_disabled, false);
		}
		
		if (_mediaMail.size() > 0)
		{
			setupTab((LinearLayout)findViewById(R.id.tab4), "Mail", R.drawable.sirva_file_icons, true);
			if (currentTabIndex == -1) { 
				currentTabIndex = 3;
			}		
		} else {
			setupTab((LinearLayout)findViewById(R.id.tab4), "Mail", R.drawable.sirva_file_icons_disabled, false);
		}

		if (currentTabIndex != -1)
		{
			_tabHost.setCurrentTab(currentTabIndex);
		}
	}
	
	 /**
	  * Each tab's content is the existing layout view passed in, returned as-is by the factory, so
	  * tabs wrap views already in the layout rather than creating new ones.
	  */
	 private void setupTab(final View view, final String tag, final int imgResource, final boolean isEnabled) {
	    View tabview = createTabView(_tabHost.getContext(), tag, imgResource, isEnabled);
	    TabHost.TabSpec setContent = _tabHost.newTabSpec(tag).setIndicator(tabview).setContent(new TabHost.TabContentFactory() {
	            public View createTabContent(String tag) {
	            	return view; 
	            }
	    });

	    _tabHost.addTab(setContent);
	}

	/**
	 * The disabled state is set on the indicator view and shown by greying the title; the caller
	 * chooses the matching disabled icon.
	 */
	private static View createTabView(final Context context, final String text, final int imgResource, boolean isEnabled) {
	    View view = LayoutInflater.from(context).inflate(R.layout.journal_email_attach_tab_bg, null);
	    view.setEnabled(isEnabled);
	    TextView title = (TextView) view.findViewById(R.id.txtJournalEmailAttachTabTitle);
	    title.setText(text);
	    if (!isEnabled) {
	    	title.setTextColor(Color.GRAY);
	    }

	    
	    ImageView img = (ImageView) view.findViewById(R.id.imgJournalEmailAttachTabImage);
	    img.setImageDrawable(view.getResources().getDrawable(imgResource));
	    
	    return view;
	}
	
	/**
	 * Show calls raise the counter and either update an open dialog's text or open a new
	 * indeterminate one; hide calls lower it and dismiss only at zero. Example: two shows and then
	 * one hide leave the count at 1 and the dialog open.
	 */
	private void LoadingMessage(String message, boolean showMsg) {
		if (showMsg) {
			_openLoaders++;
			if(_progressDialog != null && _progressDialog.isShowing()){
				_progressDialog.setMessage(message);
			} else {
				_progressDialog = ProgressDialog.show(this, "", message, true);
				_progressDialog.show();
				
			}
			
		} else {
			_openLoaders--;
			if(_openLoaders == 0 && _progressDialog != null){
				_progressDialog.dismiss();
			}
		}
		
	}
	
	/**
	 * On-screen back button: saves the current selection before closing, the same path the
	 * hardware back key takes.
	 */
	public void btnBack_Click(View v) {
		PersistSelectedAttachments();
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held key saves the selection and leaves, as btnBack_Click does.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			PersistSelectedAttachments();
			finish();
			// Returning true consumes the key, so the default back handling does not also run.
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Writes the selected paths to the preference only when at least one is selected; with nothing
	 * selected, the list stored earlier is left as it was.
	 */
	private void PersistSelectedAttachments() {
		String[] selected = GetSelectedAttachmentsStringArray();
		if (selected.length > 0) {
			UserPreferences.SetUserPreferences(this, "JOURNAL_EMAIL_CONTACT_ATTACHMENT_LIST", GetSelectedAttachmentsStringArray(), true);	
		} 
		
	}
	
	/**
	 * Attaches every checked item across all four tabs, not only the ones on the visible tab.
	 */
	public void btnNext_Click(View v) {

		ArrayList<Uri> attachments = GetSelectedAttachments();
		SendEmail(attachments);
	}
	
	 
	/**
	 * Sends a multi-attachment intent through a chooser. The local RESULT_OK is only a request
	 * code and must equal the one checked in onActivityResult.
	 */
	public void SendEmail(ArrayList<Uri> attachments) {
		final int RESULT_OK = 100;
		
	    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
	    emailIntent.setType("text/plain");
	    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, _emails);
	    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, _journalSubject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, _journalBody);
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
        startActivityForResult(Intent.createChooser(emailIntent, "Send mail..."), RESULT_OK);
     }
	
	@Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        final int RESULT_OK = 100;
        // Any return from the chooser with this request code, whatever the result code, brings
        // JournalActivity forward. FLAG_ACTIVITY_CLEAR_TOP removes the activities above an
        // existing instance of it from the stack.
        if( requestCode == RESULT_OK ) {
        	Intent returnJournal = new Intent(this, JournalActivity.class);
    		returnJournal.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(returnJournal);
    		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
       
        }
    }
	
	/**
	 * Turns each selected path string into a Uri for the email stream list, keeping the order
	 * GetSelectedAttachmentsStringArray returns.
	 */
	private ArrayList<Uri> GetSelectedAttachments() {
		ArrayList<Uri> retval = new ArrayList<Uri>();

		for (String Url : GetSelectedAttachmentsStringArray()) {
			retval.add(Uri.parse(Url));
		}

		return retval;
	}
	
	/**
	 * Collects selected paths in tab order: videos, then photos, voice and mail, and that order
	 * becomes the attachment order. With nothing selected the result is a zero-length array, never
	 * null.
	 */
	private String[] GetSelectedAttachmentsStringArray() {
		List<String> retval = new ArrayList<String>();
		
		for (JournalDetailsMediaAttach item : _mediaVideo) {
			if (item.isSelected()) {
				try {
				retval.add(item.getMediaPath());
				} catch (Exception ex) {
					continue;
				}
			}
		}
		
		for (JournalDetailsMediaAttach item : _mediaPhoto) {
			if (item.isSelected()) {
				try {
				retval.add(item.getMediaPath());
				} catch (Exception ex) {
					continue;
				}				
			}
		}
		
		for (JournalDetailsMediaAttach item : _mediaVoice) {
			if (item.isSelected()) {
				try {
				retval.add(item.getMediaPath());
				} catch (Exception ex) {
					continue;
				}				
			}
		}
		
		for (JournalDetailsMediaAttach item : _mediaMail) {
			if (item.isSelected()) {
				try {
				retval.add(item.getMediaPath());
				} catch (Exception ex) {
					continue;
				}				
			}
		}
		
		return retval.toArray(new String[0]);
	}
	
	/**
	 * List item that adds a selection flag and a preloaded thumbnail to a media row. As an inner
	 * class its isSelected field is set directly by the activity while loading; after that only
	 * the row checkbox changes it.
	 */
	private class JournalDetailsMediaAttach extends JournalDetailsMedia {
			private static final long serialVersionUID = 1L;
			private boolean isSelected;
			private Bitmap _thumbnail;

			public JournalDetailsMediaAttach(int mediaId, String mediaPath, String mediaType, int journalDetailId) {
				super(mediaId, mediaPath, mediaType, journalDetailId);
			}

			public boolean isSelected() {
				return isSelected;
			}
	
			public void setSelected(boolean isSelected) {
				this.isSelected = isSelected;
			}

			public Bitmap getThumbnail() {
				return _thumbnail;
			}

			public void setThumbnail(Bitmap _thumbnail) {
				this._thumbnail = _thumbnail;
			}
			
		}
	
	/**
	 * Renders one media row: a checkbox bound to the item's selection and a caption with the
	 * thumbnail drawn to its left.
	 */
	public class MediaListAdapter extends ArrayAdapter<JournalDetailsMediaAttach> {

		private int _resourceId;

		public MediaListAdapter(Context context, int textViewResourceId,
				List<JournalDetailsMediaAttach> objects) {
			super(context, textViewResourceId, objects);
			_resourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final JournalDetailsMediaAttach e = this.getItem(position);
			LinearLayout view;

			// A new row wraps the inflated layout in a fresh LinearLayout; a recycled row is that
			// same LinearLayout built here, so the cast holds.
			if (convertView == null) {
				view = new LinearLayout(this.getContext());
				final String inflator = Context.LAYOUT_INFLATER_SERVICE;
				LayoutInflater li;
				li = (LayoutInflater) this.getContext().getSystemService(
						inflator);
				li.inflate(_resourceId, view, true);
			} else {
				view = (LinearLayout) convertView;
			}
			
			CheckBox cbx = (CheckBox)view.findViewById(R.id.cbxIsSelected);
			// The old listener is removed before the checked state is set. Otherwise, on a
			// recycled row, setChecked would fire the listener still bound to the previous item
			// and overwrite that item's selection.
			cbx.setOnCheckedChangeListener(null);
			cbx.setChecked(e.isSelected());
			cbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
					e.setSelected(isChecked);
				}
			});
			
			
			TextView RowField = (TextView) view.findViewById(R.id.txtImgMedia);
		
			
			// Photo, video and voice rows use exact type matches and mail a substring match, as in
			// the load step, so each listed item hits exactly one branch; the caption is
			// recomputed from the file on every bind.
			if (e.getMediaType().equals(JOURNAL_MEDIA_TYPE_PHOTO)) {
				    RowField.setCompoundDrawablesWithIntrinsicBounds(
				    		new BitmapDrawable(e.getThumbnail()), null, null, null);  
				    RowField.setText( GetDescOfFile(e.getMediaPath(), "Taken", e.getMediaType()));
			}else if (e.getMediaType().equals(JOURNAL_MEDIA_TYPE_VIDEO)) {
				RowField.setCompoundDrawablesWithIntrinsicBounds(
			    		new BitmapDrawable(e.getThumbnail()), null, null, null);
				RowField.setText( GetDescOfFile(e.getMediaPath(), "Recorded", e.getMediaType()));
			}else if (e.getMediaType().contains(JOURNAL_MEDIA_TYPE_MAIL)) {
				RowField.setCompoundDrawablesWithIntrinsicBounds(
			    		new BitmapDrawable(e.getThumbnail()), null, null, null);
				RowField.setText( GetDescOfFile(e.getMediaPath(), "", e.getMediaType()));
			}else if (e.getMediaType().equals(JOURNAL_MEDIA_TYPE_VOICE)) {
				RowField.setCompoundDrawablesWithIntrinsicBounds(
			    		new BitmapDrawable(e.getThumbnail()), null, null, null);
				RowField.setText( GetDescOfFile(e.getMediaPath(), "Recorded", e.getMediaType()));
			}


			return view;
		}

	}
	
	/**
	 * Runs the database query off the UI thread and delivers the resulting list back on it.
	 */
	private class MediaFromDBAsync extends AsyncTask<Context, Void, List<JournalDetailsMedia>> {

		@Override
		protected List<JournalDetailsMedia> doInBackground(Context... params) {
			DBHelper dbHelper = new DBHelper(params[0]);

			// The helper is closed on both paths, and any failure yields an empty list, which
			// leaves all four tabs disabled instead of ending the screen with an error.
			try {
				List<JournalDetailsMedia> myJournalDetailList = new ArrayList<JournalDetailsMedia>();
				myJournalDetailList = dbHelper.getJournalDetailsMedia( _journalId );
				dbHelper.close();
				return myJournalDetailList;

			}
			catch(Exception e) {
				dbHelper.close();
				return new ArrayList<JournalDetailsMedia>();
			}   
		}

		@Override
		protected void onPostExecute(List<JournalDetailsMedia> result) {
			retreiveMediaFromDB_Finished(result);
		}

	}
	
	
	/**
	 * These lifecycle overrides only call through to the superclass.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
	super.onDestroy();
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
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Saves two user fields from the application state so onRestoreInstanceState can put them
	 * back; a failure is printed and the save goes on without them.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstance) {
		super.onSaveInstanceState(savedInstance);
		
		try
		{
			savedInstance.putString("TransfereeType", _appState.getUserInfo().getTransfereeType());
			savedInstance.putBoolean("userIsDelegate", _appState.getUserInfo().isUserIsDelegate());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		
	} 
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		try
		{
			_appState.getUserInfo().setTransfereeType(savedInstanceState.getString("TransfereeType"));
			_appState.getUserInfo().setUserIsDelegate(savedInstanceState.getBoolean("userIsDelegate"));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
	} 
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}
}
