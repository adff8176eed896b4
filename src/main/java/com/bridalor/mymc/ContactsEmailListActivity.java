/*
 * Shows a checkable list of contacts fetched from the service and hands the chosen email addresses
 * to an email app chooser. onCreate builds a ServiceApi from the application state's base URL and
 * token, and setupView wires the list and starts the fetch. ContactsReturned refills the _contacts
 * list, which the adapter holds by reference, sorts it by name and refreshes the adapter, which
 * rebuilds its letter index. Row clicks and checkbox clicks both write the isSelected flag of a
 * Contacts entry, and SendEmail collects the flagged addresses. Any result from the chooser closes
 * the activity.
 */
package com.bridalor.mymc;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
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

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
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

public class ContactsEmailListActivity extends MainActivity implements ServiceApiListeners.Contacts {

	/**
	 * Intent extra key; a fetched contact whose email equals this extra's value starts out
	 * selected.
	 */
	public static String EXTRA_CONTACTEMAIL_INITIAL_EMAIL_KEY = "EXTRA_CONTACTEMAIL_INITIAL_EMAIL";
	
	private Sirva _appState;
	private ServiceApi _svcApi;
	private ContactListAdapter _adapter;
	
	/**
	 * Empty by default so the equals call in ContactsReturned always has a non-null receiver when
	 * the extra is absent.
	 */
	private String _initialContactEmail = "";
	/**
	 * Shared by reference with the adapter, so clearing and refilling it changes what the list
	 * shows once notifyDataSetChanged runs.
	 */
	public List<Contacts> _contacts = new ArrayList<Contacts>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_email_list);

		// Requires the application object to be a Sirva; the cast throws otherwise.
		_appState = ((Sirva) getApplicationContext());

		// The activity is passed as the listener, so ContactsResponded and ContactsReturned are
		// called back on this instance.
		_svcApi = new ServiceApi(_appState.getApplicationServiceBaseUrl(), _appState.getUserInfo().getToken(), this);

		setupView();
	}

	private void setupView()
	{
		// Apply Custom Action Bar
		super.ApplyHeaderText(getResources().getString(R.string.contacts_email_select_recipients));

		UserPreferences.ClearSharePreferenceExist(this, "JOURNAL_EMAIL_CONTACT_ATTACHMENT_LIST");

		//Retrieving the value from intent
		Bundle extras = getIntent().getExtras();


		// The field is only overwritten when the key is present with a non-null value.
		if (extras != null && extras.getString(EXTRA_CONTACTEMAIL_INITIAL_EMAIL_KEY) != null)
		    _initialContactEmail = extras.getString(EXTRA_CONTACTEMAIL_INITIAL_EMAIL_KEY);

		// The adapter is built while the list is still empty; its letter index is rebuilt on every
		// notifyDataSetChanged.
		_adapter = new ContactListAdapter(this, R.layout.contacts_email_list_item, _contacts);
		ListView lv = (ListView) findViewById(R.id.lvContacts);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
				// The position indexes _contacts directly, which matches the adapter because both
				// hold the same list. Model flag and checkbox are flipped together, and getView
				// sets the checkbox from the flag, so they stay in step.
				_contacts.get(myItemInt).setSelected(!_contacts.get(myItemInt).isSelected());
				CheckBox cbx = (CheckBox)myView.findViewById(R.id.cbxIsSelected);
				cbx.setChecked(!cbx.isChecked());
			}
		});
		
		TextView breadcrumbText = (TextView) findViewById(R.id.breadcrumbText);
		breadcrumbText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The breadcrumb text acts as a back control.
				finish();
			}
		});

		// Fast scroll takes its letter overlay from the adapter's SectionIndexer methods.
		lv.setFastScrollEnabled(true);
		lv.setAdapter(_adapter);

		retreiveContacts();	
	}

	private void retreiveContacts() 
	{
		// The loading message stays up until ContactsResponded reports a failure or
		// ContactsReturned arrives.
		LoadingMessage("Loading Contacts", true);

		_svcApi.GetContacts(this, true);
	}

	@Override
	public void ContactsResponded(int statusCode) {
		// Only a non-200 status hides the loader here; on success it stays until ContactsReturned
		// clears it.
		if (statusCode != 200) {
			LoadingMessage("", false);
		}
	}	

	@Override
	public void ContactsReturned(List<ContactDetail> contacts) {
		try
		{
			LoadingMessage("", false);
			_contacts.clear();

			// Null entries are skipped. The full name goes into the first-name slot with an empty
			// last name, so rows show the name plus a trailing space and sorting uses the whole
			// name.
			for (ContactDetail item : contacts)
				if (item != null)
					_contacts.add(new Contacts(item.getName(), "", item.getEmailAddress(), item.getPhone(), item.getCompanyName(), item.getContactTypeDescription(), (_initialContactEmail.equals(item.getEmailAddress()))));

			// Sorting must come before notifyDataSetChanged, since SetAlphaIndexer takes the
			// lowest index per letter as the start of that letter's section.
			Collections.sort(_contacts);

			_adapter.notifyDataSetChanged();
		}
		catch(Exception e)
		{
			Logging.e("ContactsReturned", e.getMessage());
		}

	}

	public void btnNext_Click(View view){
		SendEmail();
	}

	public void SendEmail()
	{
		// Only flagged contacts are added, in the sorted list order; with none selected the array
		// is empty.
		List<String> emails = new ArrayList<String>();

		for (Contacts c : _contacts)
		{
			if (c.isSelected)
				emails.add(c.getEmail());
		}

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emails.toArray(new String[0]));


		// Request code 100 is the value onActivityResult checks for.
		startActivityForResult(Intent.createChooser(emailIntent, "Send mail..."), 100);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any result code, including cancel, leads back to the contacts list on the home screen
		// (MenuContacts) that opened this one.
		if (requestCode == 100)
		{
			finish();
			// Replaces the default exit animation; it has to follow finish to apply to this
			// transition.
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.fade_out);
		}

	}

	@Override
	public void onResume () {	   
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


	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.actionbar_menu_gone, menu);

		//dont show top right menu
		for(int i=0; i < menu.size(); i++)
		{
			MenuItem mi = menu.getItem(i);
			mi.setVisible(false);
		}

		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstance) {
		super.onSaveInstanceState(savedInstance);
		try
		{
			// Keeps the user type and delegate flag in the saved state so onRestoreInstanceState
			// can put them back into the application's user info. Any exception is printed and
			// otherwise ignored.
			savedInstance.putString("TransfereeType", _appState.getUserInfo().getTransfereeType());
			savedInstance.putBoolean("userIsDelegate", _appState.getUserInfo().isUserIsDelegate() );
		}
		catch(Exception e)
		{
			e.printStackTrace();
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
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
	}

	/**
	 * Adapter over the activity's contact list that also supplies letter sections for fast
	 * scrolling. Rows without an email are drawn on grey, report as disabled and hide their
	 * checkbox.
	 */
	public class ContactListAdapter extends ArrayAdapter<Contacts> implements SectionIndexer {

		private int _resourceId;
		List<Contacts> _contacts;
		/**
		 * Maps an upper-cased first letter to the position of the first contact starting with it.
		 */
		HashMap<String, Integer> _alphaIndexer;
		/**
		 * The letters in sorted order; section number i refers to _sections[i].
		 */
		String[] _sections;

		public ContactListAdapter(Context context, int textViewResourceId, List<Contacts> objects) {
			super(context, textViewResourceId, objects);
			this._resourceId = textViewResourceId;
			this._contacts = objects;

			SetAlphaIndexer();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Contacts e = getItem(position);
			LinearLayout view;

			// A recycled view is cast to LinearLayout, which holds because every new row is a
			// LinearLayout wrapping the inflated item layout.
			if (convertView == null) {
				view = new LinearLayout(getContext());
				String inflator = Context.LAYOUT_INFLATER_SERVICE;
				LayoutInflater li = (LayoutInflater) getContext().getSystemService(inflator);
				li.inflate(_resourceId, view, true);
			} else {
				view = (LinearLayout)convertView;
			}

			// Tints the outer wrapper; the inner row layout gets its own background further down.
			if (e.getEmail() == null || e.getEmail().length() == 0)
			{
				view.setBackgroundColor(Color.GRAY);
			}

			((TextView) view.findViewById(R.id.txtName)).setText(String
					.format("%s %s", e.getFirstName(), e.getLastName()));

			// Each label is a resource string plus a space, and the contact's value or the n/a
			// string is appended after it.
			StringBuilder emailText = new StringBuilder();
			StringBuilder phoneText = new StringBuilder();
			StringBuilder titleText = new StringBuilder();
			StringBuilder companyText = new StringBuilder();

			emailText.append(_appState.resources.getString(R.string.contacts_list_email));
			emailText.append(" ");
			phoneText.append(_appState.resources.getString(R.string.contacts_list_phone));
			phoneText.append(" ");
			titleText.append(_appState.resources.getString(R.string.contacts_list_title));
			titleText.append(" ");	
			companyText.append(_appState.resources.getString(R.string.contacts_list_company));
			companyText.append(" ");	

			// grab the other fields we added to the list view
			TextView txtContactDesc = (TextView) view
					.findViewById(R.id.txtContactDesc);
			TextView txtContactCompany = (TextView) view
					.findViewById(R.id.txtCompany);
			TextView txtContactPhone = (TextView) view
					.findViewById(R.id.txtPhone);
			TextView txtContactEmail = (TextView) view
					.findViewById(R.id.txtEmail);

			// set our text fields to those provided in our data object
			txtContactDesc.setText(titleText.append(e.getTitle()));
			txtContactCompany.setText(companyText.append(e.getCompany()));

			// if there is no email address present, note n/a
			if (e.getEmail() == null || e.getEmail().equalsIgnoreCase("")) {
				txtContactEmail.setText(emailText.append(_appState.resources
						.getString(R.string.contacts_na)));
			} else {
				txtContactEmail.setText(emailText.append(e.getEmail()));
			}

			// if there is no phone number present, note n/a
			if (e.getPhone() == null || e.getPhone().equalsIgnoreCase("")) {
				txtContactPhone.setText(phoneText.append(_appState.resources
						.getString(R.string.contacts_na)));
			} else {
				txtContactPhone.setText(phoneText.append(e.getPhone()));
			}
			txtContactPhone.setLinksClickable(false);
			// Checkbox reflects and updates the contact's selection state
			final CheckBox cbx = (CheckBox) view
					.findViewById(R.id.cbxIsSelected);
			// setChecked does not fire the click listener, so restoring the box from the model
			// changes no contact's flag.
			cbx.setChecked(e.isSelected); // used to save state of checkbox
			// allows our checkboxes to actually be checked and unchecked
			// properly
			cbx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Writes to the contact captured for this row; setOnClickListener replaces the
					// old listener when the view is recycled for another row.
					e.setSelected(((CheckBox) v).isChecked());
				}
			});
			// Same email test as isEnabled, so a row's look and whether it can be clicked agree.
			if (_contacts.get(position).getEmail() != null && _contacts.get(position).getEmail().length() != 0) {
				// selectable
				((TextView) view.findViewById(R.id.txtName)).setTextColor(Color.BLACK);
				((TextView) view.findViewById(R.id.txtEmail)).setTextColor(Color.BLACK);
				txtContactDesc.setTextColor(Color.BLACK);
				view.findViewById(R.id.linearLayoutContactRow)
				.setBackgroundColor(Color.WHITE);
				
				cbx.setVisibility(View.VISIBLE);
				
			} else {
				// item should not be selectable.
				((TextView) view.findViewById(R.id.txtName)).setTextColor(Color.BLACK);
				((TextView) view.findViewById(R.id.txtEmail)).setTextColor(Color.BLACK);
				txtContactDesc.setTextColor(Color.BLACK);
				
				view.findViewById(R.id.linearLayoutContactRow)
				.setBackgroundDrawable(null);
				view.findViewById(R.id.linearLayoutContactRow)
				.setBackgroundColor(Color.LTGRAY);

				// INVISIBLE rather than GONE keeps the checkbox's space, so the columns of all
				// rows line up.
				cbx.setVisibility(View.INVISIBLE);
			}
			return view;
		}

		@Override
		public boolean isEnabled(final int position) {
			// Disabled rows receive no item clicks, so the onItemClick toggle never reaches a
			// contact without an email.
			return _contacts.get(position).getEmail() != null && _contacts.get(position).getEmail().length() != 0;
		}

		@Override
		public void notifyDataSetChanged()
		{
			// The index is rebuilt before observers are told, so fast scroll reads sections that
			// match the new data.
			SetAlphaIndexer();

			super.notifyDataSetChanged();
		}

		private void SetAlphaIndexer()
		{
			_alphaIndexer = new HashMap<String, Integer>();

			// The loop walks backwards, so each letter ends up mapped to its lowest index.
			// Example: "Al","Amy","Bob" gives A→0 and B→2. This needs a sorted list, and a contact
			// with an empty first name gets no section of its own.
			for (int x = _contacts.size() - 1; x >= 0 ; x--) {
				final String name = _contacts.get(x).getFirstName();
				if (name.length() == 0)
					continue;
				final String ch = name.substring(0, 1).toUpperCase(Locale.getDefault());
				_alphaIndexer.put(ch, x);
			}

			Set<String> sectionLetters = _alphaIndexer.keySet();

			final ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);

			// Letters sort as strings, which matches the list order because compareTo also
			// upper-cases with the default locale.
			Collections.sort(sectionList);

			_sections = new String[sectionList.size()];

			sectionList.toArray(_sections);			
		}

		@Override
		public int getPositionForSection(int section) {

			// Section number gives the letter, and the letter gives the position of its first
			// contact.
			return _alphaIndexer.get(_sections[section]);
		}

		@Override
		public int getSectionForPosition(int position) {			
			// Scans from the last section down and returns the first whose start is at or before
			// the position. Example: A→0, B→2; position 1 skips B (2 > 1) and returns section 0
			// for A.
			for (int x = _sections.length - 1; x >= 0; x--) {
				if (position >= _alphaIndexer.get(_sections[x])) {
					return x;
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
	 * Row model for the list; it is ordered by first name only, ignoring case.
	 */
	public class Contacts implements Comparable<Contacts>, Serializable {

		private static final long serialVersionUID = 1L;
		private String _firstName;
		private String _lastName;
		private String _email;
		private String _phone;
		private String _company;
		private String _title;
		private boolean isSelected;

		/**
		 * All text fields start empty and the contact starts unselected.
		 */
		public Contacts(){
			_firstName = "";
			_lastName = "";
			_email = "";
			_phone = "";
			_company = "";
			_title = "";
		}

		public Contacts(String firstName, String lastName, String email, String phone, String company, String title, boolean isSelected){
			this._firstName = firstName;
			this._lastName = lastName;
			this._email = email;
			this._phone = phone;
			this._company = company;
			this._title = title;
			this.isSelected = isSelected;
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
		public void setFirstName(String _firstName) {
			this._firstName = _firstName;
		}
		public String getLastName() {
			return _lastName;
		}
		public void setLastName(String _lastName) {
			this._lastName = _lastName;
		}
		public String getEmail() {
			return _email;
		}
		public void setEmail(String _email) {
			this._email = _email;
		}
		public String getPhone() {
			return _phone;
		}
		public void setPhone(String _phone) {
			this._phone = _phone;
		}

		/**
		 * Equal names compare as 0, and Collections.sort is stable, so such contacts keep the
		 * order the service returned.
		 */
		public int compareTo(Contacts c) {
			return this.getFirstName().toUpperCase(Locale.getDefault()).compareTo(c.getFirstName().toUpperCase(Locale.getDefault()));
		}

		public boolean isSelected() {
			return isSelected;
		}

		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}
	}
}
