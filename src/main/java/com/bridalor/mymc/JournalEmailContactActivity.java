/*
 * Lets the user pick email recipients for a journal entry from a contact list fetched through
 * ServiceApi. The choice then goes either to JournalEmailAttachActivity or straight into a system
 * chooser for ACTION_SEND. onCreate reads the journal id, subject and body from the intent.
 * setupView then starts two loads in parallel: the contact fetch, whose callback fills _contacts,
 * and a count of the journal's stored media read through DBHelper. A shared counter keeps one
 * progress dialog up until both loads report. The adapter and the click handlers share the
 * _contacts list and its selection flags, which the navigation methods read to build the address
 * list.
 */
package com.bridalor.mymc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bridalor.data.ContactDetail;
import com.bridalor.mymc.common.UserPreferences;
import com.bridalor.mymc.core.Logging;
import com.bridalor.mymc.service.ServiceApi;
import com.bridalor.mymc.service.ServiceApiListeners;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class JournalEmailContactActivity extends Activity implements
		ServiceApiListeners.Contacts {
	public static String EXTRA_JOURNALEMAILCONTACT_JOURNAL_ID_KEY = "EXTRA_JOURNALEMAILCONTACT_JOURNAL_ID";
	public static String EXTRA_JOURNALEMAILCONTACT_JOURNAL_SUBJECT_KEY = "EXTRA_JOURNALEMAILCONTACT_JOURNAL_SUBJECT";
	public static String EXTRA_JOURNALEMAILCONTACT_JOURNAL_BODY_KEY = "EXTRA_JOURNALEMAILCONTACT_JOURNAL_BODY";
	private Sirva _appState;
	private ProgressDialog _progressDialog = null;
	/**
	 * Counts loads in progress: each LoadingMessage(..., true) adds one and each hide takes one
	 * away, so the dialog stays up until the count returns to zero.
	 */
	private Integer _openLoaders = 0;
	private ContactListAdapter _adapter;
	private ServiceApi _svcApi;
	private Integer _journalId;
	private String _journalSubject;
	private String _journalBody;
	/**
	 * Number of media items stored for the journal; it stays 0 until MediaCountFromDBAsync
	 * reports, and btnNext_Click uses it to decide whether the attachment step is shown.
	 */
	private Integer _attachCount = 0;
	/**
	 * The one list the adapter shows, sorted by first name; its selection flags are what get
	 * turned into recipient addresses.
	 */
	public List<Contacts> _contacts = new ArrayList<Contacts>();

	/* Activity Lifestyle Events */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.journal_email_contact);
		this._appState = (Sirva) getApplicationContext();
		this._svcApi = new ServiceApi(_appState.getApplicationServiceBaseUrl(),
				_appState.getUserInfo().getToken(), this);
		
		// Without extras, the id, subject and body stay null and are passed on as null.
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			this._journalId = extras
					.getInt(EXTRA_JOURNALEMAILCONTACT_JOURNAL_ID_KEY);
			this._journalSubject = extras
					.getString(EXTRA_JOURNALEMAILCONTACT_JOURNAL_SUBJECT_KEY);
			this._journalBody = extras
					.getString(EXTRA_JOURNALEMAILCONTACT_JOURNAL_BODY_KEY);
		}
		
		// A Global transferee goes straight to the attachment screen, with the stored attachment
		// selection cleared as setupView does, and this activity finishes without building the view.
		if(this._appState.getUserInfo().getTransfereeType()!= null && 
				this._appState.getUserInfo().getTransfereeType().equalsIgnoreCase("Global")){
			UserPreferences.ClearSharePreferenceExist(JournalEmailContactActivity.this, "JOURNAL_EMAIL_CONTACT_ATTACHMENT_LIST");
			NavigateToEmailAttachment(true);
			return;
		}
		setupView();
		
	}

	/**
	 * Clears any stored attachment selection, binds the adapter and row click handling, then
	 * starts both loads; each load opens one loader, so the progress dialog closes only after both
	 * callbacks have run.
	 */
	private void setupView() {
		
		UserPreferences.ClearSharePreferenceExist(JournalEmailContactActivity.this, "JOURNAL_EMAIL_CONTACT_ATTACHMENT_LIST");
		
		this._adapter = new ContactListAdapter(this,
				R.layout.journal_email_contact_item, _contacts);

		ListView lv = (ListView) findViewById(R.id.lvContacts);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> myAdapter, View myView,
					int myItemInt, long mylng) {
				// A row click flips both the model flag and the checkbox so they stay in step;
				// rows without an email are disabled by isEnabled, so the list never delivers
				// their clicks here.
				_contacts.get(myItemInt).setSelected(
						!_contacts.get(myItemInt).isSelected());
				CheckBox cbx = (CheckBox) myView
						.findViewById(R.id.cbxIsSelected);
				cbx.setChecked(!cbx.isChecked());
			}

		});
		lv.setFastScrollEnabled(true);
		lv.setAdapter(this._adapter);
		retreiveContacts();
		retreiveAttachCountFromDB();
	}

	private void retreiveContacts() {
		LoadingMessage("Loading Contacts", true);
		this._svcApi.GetContacts(this, true);
	}

	/**
	 * Each non-null ContactDetail becomes a Contacts with its name as first name, an empty last
	 * name, and its contact type description as title. An empty result opens the attachment screen
	 * and finishes this one, but the list is still cleared and refreshed afterwards. Any exception
	 * is only logged.
	 */
	private void retreiveContacts_Finished(List<ContactDetail> c) {
		try {
			LoadingMessage("", false);

			if (c.size() == 0)
				NavigateToEmailAttachment(true);

			this._contacts.clear();

			for (ContactDetail item : c) {
				if (item != null) {
					Contacts i = new Contacts(item.getName(), "",
							item.getEmailAddress(), item.getCompanyName(),
							item.getContactTypeDescription());
					this._contacts.add(i);
				}
			}

			// Sorting must come before notifyDataSetChanged, because the adapter rebuilds its
			// letter index there and that index relies on names being grouped by first letter.
			Collections.sort(this._contacts);
			this._adapter.notifyDataSetChanged();
		} catch (Exception e) {
			Logging.e("ContactsReturned", e.getMessage());
		}
	}

	private void retreiveAttachCountFromDB(){
		LoadingMessage("Loading Contacts", true);
		new MediaCountFromDBAsync().execute(JournalEmailContactActivity.this);
	}
	
	private void retreiveAttachCountFromDB_Finished(Integer count){
		LoadingMessage("", false);
		_attachCount = count;
	}
	/**
	 * Example: both loads show, so the count is 2; contacts return and the count drops to 1, so
	 * the dialog stays; the media count returns and the count drops to 0, so the dialog is
	 * dismissed. A second show while the dialog is up only changes its text.
	 */
	private void LoadingMessage(String message, boolean showMsg) {
		if (showMsg) {
			_openLoaders++;
			if (_progressDialog != null && _progressDialog.isShowing())
				_progressDialog.setMessage(message);
			else {
				this._progressDialog = ProgressDialog.show(this, "", message,
						true);
				this._progressDialog.show();
			}
		} else {
			_openLoaders--;
			if (_openLoaders <= 0 && _progressDialog != null)
				this._progressDialog.dismiss();
		}
	}

	/**
	 * Renders each contact row and supplies letter sections for fast scroll; the section index is
	 * rebuilt on every notifyDataSetChanged, so that call must follow any change to the list.
	 */
	public class ContactListAdapter extends ArrayAdapter<Contacts> implements
			SectionIndexer {
		private int _resourceId;
		List<Contacts> _contacts;
		HashMap<String, Integer> _alphaIndexer;
		String[] _sections;

		public ContactListAdapter(Context context, int textViewResourceId,
				List<Contacts> objects) {
			super(context, textViewResourceId, objects);
			this._resourceId = textViewResourceId;
			this._contacts = objects;
			this.SetAlphaIndexer();
		}

		/**
		 * Rows are recycled, so both branches below set every color, background and checkbox
		 * visibility; leaving one out would let a reused row keep the styling of the contact it
		 * showed before. Rows with no email are grayed out and their checkbox is hidden.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Contacts e = getItem(position);

			LinearLayout view;
			if (convertView == null) {
				view = new LinearLayout(getContext());

				String inflator = Context.LAYOUT_INFLATER_SERVICE;
				LayoutInflater li;
				li = (LayoutInflater) getContext().getSystemService(
						inflator);
				li.inflate(_resourceId, view, true);
			} else
				view = (LinearLayout) convertView;
			((TextView) view.findViewById(R.id.txtName)).setText(String.format(
					"%s %s", e.getFirstName(), e.getLastName()));
			((TextView) view.findViewById(R.id.txtEmail)).setText(e.getEmail());
			TextView txtContactDesc = ((TextView) view
					.findViewById(R.id.txtContactDesc));
			txtContactDesc.setText(String.format("%s %s", e.getTitle(),
					e.getCompany()));

			CheckBox cbx = (CheckBox) view.findViewById(R.id.cbxIsSelected);
			// The checkbox is set from the model's flag, so a recycled row does not keep another
			// contact's check.
			cbx.setChecked(e.isSelected);

			if (_contacts.get(position).getEmail() == null
					|| _contacts.get(position).getEmail().length() == 0) {
				((TextView) view.findViewById(R.id.txtName))
						.setTextColor(Color.WHITE);
				((TextView) view.findViewById(R.id.txtEmail))
						.setTextColor(Color.WHITE);
				txtContactDesc.setTextColor(Color.WHITE);
				view.findViewById(R.id.linearLayoutContactRow).setBackgroundDrawable(null);
				view.findViewById(R.id.linearLayoutContactRow).setBackgroundColor(Color.GRAY);
				
				cbx.setVisibility(View.INVISIBLE);

			} else {
				((TextView) view.findViewById(R.id.txtName))
						.setTextColor(Color.BLACK);
				((TextView) view.findViewById(R.id.txtEmail))
						.setTextColor(Color.DKGRAY);
				txtContactDesc.setTextColor(Color.BLACK);
				view.findViewById(R.id.linearLayoutContactRow).setBackgroundResource(R.drawable.sirva_row_bg);
				cbx.setVisibility(View.VISIBLE);
			}

			// A new listener is attached on each bind so that it writes to the contact now shown
			// in this row, not the one the recycled view held before.
			cbx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					e.setSelected(cb.isChecked());
				}
			});

			return view;

		}

		/**
		 * Returns false when the email is null or empty, so the list does not let those rows be
		 * clicked or selected.
		 */
		@Override
		public boolean isEnabled(int position) {
			return (_contacts.get(position).getEmail() == null || _contacts
					.get(position).getEmail().length() == 0) ? false : true;
		}

		/**
		 * Rebuilds the section index before the base class tells the list to redraw, so fast
		 * scroll sees the current sections.
		 */
		@Override
		public void notifyDataSetChanged() {
			this.SetAlphaIndexer();
			super.notifyDataSetChanged();
		}

		private void SetAlphaIndexer() {

			_alphaIndexer = new HashMap<String, Integer>();
			// Walking backwards lets the lowest index win for each letter. For example, [Amy,
			// Anna, Bob] gives A→0 and B→2. Every first name must be non-null; an empty one gets
			// no section of its own.
			for (int x = _contacts.size() - 1; x >= 0; x--) {
				String name = _contacts.get(x).getFirstName();
				if (name.length() == 0)
					continue;
				String ch = name.substring(0, 1)
						.toUpperCase(Locale.getDefault());
				_alphaIndexer.put(ch, x);
			}

			// Sections are the distinct uppercase first letters in sorted order; [Amy, Anna, Bob]
			// gives [A, B].
			Set<String> sectionLetters = _alphaIndexer.keySet();
			ArrayList<String> sectionList = new ArrayList<String>(
					sectionLetters);
			Collections.sort(sectionList);
			_sections = new String[sectionList.size()];
			sectionList.toArray(_sections);
		}

		/**
		 * section must lie between 0 and _sections.length - 1, or the array lookup throws.
		 */
		@Override
		public int getPositionForSection(int section) {

			return _alphaIndexer.get(_sections[section]);

		}

		/**
		 * Walks the sections from the last and returns the first one whose start index is at or
		 * below position. With A→0 and B→2, position 1 gives 0 and position 3 gives 1; with no
		 * sections the result is 0.
		 */
		@Override
		public int getSectionForPosition(int position) {
			for (int i = _sections.length - 1; i >= 0; i--) {
				if (position >= _alphaIndexer.get(_sections[i])) {
					return i;
				}
			}

			return 0;
		}

		@Override
		public Object[] getSections() {
			return _sections;
		}
	}

	/**
	 * One row's data plus its selection flag. Ordering is by first name only, compared after
	 * uppercasing in the default locale; SetAlphaIndexer uppercases the same way, so the sections
	 * match the sort order.
	 */
	public class Contacts implements Comparable<Contacts>, Serializable {
		private static final long serialVersionUID = 1L;
		private String _firstName;
		private String _lastName;
		private String _email;
		private String _company;
		private String _title;
		private boolean isSelected;

		/**
		 * Starts every text field as empty rather than null.
		 */
		public Contacts() {
			_firstName = "";
			_lastName = "";
			_email = "";
			_company = "";
			_title = "";
		}

		public Contacts(String firstName, String lastName, String email,
				String company, String title) {
			this._firstName = firstName;
			this._lastName = lastName;
			this._email = email;
			this._company = company;
			this._title = title;
		}

		public String getTitle() {
			return _title;
		}

		public void setTitle(String _title) {
			this._title = _title;
		}

		public String getCompany() {
			return _company;
		}

		public void setCompany(String _company) {
			this._company = _company;
		}

		public String getFirstName() {
			return _firstName;
		}

		public void setFirstName(String firstName) {
			this._firstName = firstName;
		}

		public String getLastName() {
			return _lastName;
		}

		public void setLastName(String lastName) {
			this._lastName = lastName;
		}

		public String getEmail() {
			return _email;
		}

		public void setEmail(String email) {
			this._email = email;
		}

		/**
		 * Both first names must be non-null; last name, email and the other fields play no part in
		 * the order.
		 */
		@Override
		public int compareTo(Contacts c) {
			return this.getFirstName().toUpperCase(Locale.getDefault())
					.compareTo(c.getFirstName().toUpperCase(Locale.getDefault()));
		}

		public boolean isSelected() {
			return isSelected;
		}

		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}
	}

	/* UI Event Handlers */
	public void btnCancel_Click(View v) {
		this.finish();
	}

	/**
	 * When the journal has stored media, the attachment screen opens and this activity stays on
	 * the back stack. With no media, or when the count has not arrived or failed and left 0, the
	 * journal goes straight to the email chooser.
	 */
	public void btnNext_Click(View view) {

		List<String> emails = new ArrayList<String>();
		for (Contacts c : _contacts)
			if (c.isSelected)
				emails.add(c.getEmail());

		if (this._attachCount > 0)
			NavigateToEmailAttachment(false);
		else
			SendEmail();
	}

	/**
	 * Collects the addresses of the selected contacts and passes them along with the journal id,
	 * subject and body. Passing true finishes this screen so Back skips it, as on the Global and
	 * empty-list paths.
	 */
	public void NavigateToEmailAttachment(boolean removeThisActivityFromStack){
		List<String> emails = new ArrayList<String>();
		for (Contacts c : _contacts)
			if (c.isSelected)
				emails.add(c.getEmail());
		
		Intent intent = new Intent(this,
				JournalEmailAttachActivity.class);
		intent.putExtra(
				JournalEmailAttachActivity.EXTRA_JOURNALEMAILATTACHMENT_EMAIL_LIST_KEY,
				emails.toArray(new String[0]));
		intent.putExtra(
				JournalEmailAttachActivity.EXTRA_JOURNALEMAILATTACHMENT_JOURNAL_ID_KEY,
				_journalId);
		intent.putExtra(
				JournalEmailAttachActivity.EXTRA_JOURNALEMAILATTACHMENT_JOURNAL_SUBJECT_KEY,
				_journalSubject);
		intent.putExtra(
				JournalEmailAttachActivity.EXTRA_JOURNALEMAILATTACHMENT_JOURNAL_BODY_KEY,
				_journalBody);
		startActivity(intent);
		if(removeThisActivityFromStack)
			this.finish();
	}
	
	/**
	 * Sends through the system chooser, with the selected addresses as EXTRA_EMAIL plus the
	 * journal subject and body; request code 100 is the one onActivityResult matches.
	 */
	public void SendEmail() {
		
		List<String> emails = new ArrayList<String>();
		for (Contacts c : _contacts)
			if (c.isSelected)
				emails.add(c.getEmail());
		
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				emails.toArray(new String[0]));
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				_journalSubject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, _journalBody);
		startActivityForResult(Intent.createChooser(emailIntent, "Send mail..."), 100);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  

		// Once the chooser returns, whatever the result code, the user goes back to
		// JournalActivity; FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing
		// JournalActivity in the task, this one included.
		switch (requestCode) {
		case 100:
			Intent intent = new Intent(JournalEmailContactActivity
					.this, JournalActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.fade_out);
			break;

		}
    }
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
	 * Saves the shared user info's transferee type and delegate flag so onRestoreInstanceState can
	 * put them back when the activity is recreated; failures are only printed.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstance) {
		super.onSaveInstanceState(savedInstance);
		try {
			savedInstance.putString("TransfereeType", this._appState.getUserInfo()
					.getTransfereeType());
			savedInstance.putBoolean("userIsDelegate", this._appState.getUserInfo()
					.isUserIsDelegate());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		try {
			this._appState.getUserInfo().setTransfereeType(
					savedInstanceState.getString("TransfereeType"));
			this._appState.getUserInfo().setUserIsDelegate(
					savedInstanceState.getBoolean("userIsDelegate"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Status-only responses are ignored; only ContactsReturned closes the loader that
	 * retreiveContacts opened.
	 */
	@Override
	public void ContactsResponded(int statusCode) {
	}

	@Override
	public void ContactsReturned(List<ContactDetail> c) {
		retreiveContacts_Finished(c);
	}
	
	 /**
	  * Reads the device contacts: each email row of every contact becomes one Contacts entry with
	  * the display name as first name, so a contact with two addresses yields two entries.
	  * onPostExecute does nothing with the result.
	  */
	 private class ContactsFromPhoneAsync extends AsyncTask<Void, Void, List<Contacts>> {
	 		@Override
	 		protected void onPostExecute(List<Contacts> result) {
	 		}

	 		@Override
	 		protected List<Contacts> doInBackground(Void...aargs) {
	 			List<Contacts> retval = new ArrayList<Contacts>();
	 			Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
	 			
	 			 if (cursor.getCount() > 0) {
	 			     while (cursor.moveToNext()) {
	 			         String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
	 			         String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
	 			         Cursor cur1 = getContentResolver().query(
	 			                 ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
	 			                 ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id, null, null);
	 			         while (cur1.moveToNext()) {
	 			             String email = cur1.getString(cur1.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
	 			             Contacts c = new Contacts(name, "", email, "", "");
	 			             retval.add(c);
	 			         }
	 			         cur1.close();
	 			     }        
	 			 } 
	 			 cursor.close();
	 	   
	 			return retval;
	 		}
	 }
	 
	/**
	 * Counts the media stored for _journalId off the main thread, and any exception yields 0.
	 * onPostExecute hands the count back on the main thread, which also closes this load's loader.
	 */
	private class MediaCountFromDBAsync extends
			AsyncTask<Context, Void, Integer> {

		@Override
		protected Integer doInBackground(Context... params) {

			try {
				Integer retval = 0;
				DBHelper dbHelper = new DBHelper(params[0]);
				retval = dbHelper.getJournalDetailsMedia(_journalId).size();
			
				dbHelper.close();
				return retval;
			} catch (Exception e) {
				return 0;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			retreiveAttachCountFromDB_Finished(result);
		}
	}
}
