/*
 * Lets the user view and edit the check-by-mail address on one expense report, then saves it
 * through ExpenseUtils and the service API. onCreate wires text watchers and spinner listeners
 * that copy each edit into currentRemitInfo and raise isDirty, then loads the report named by the
 * intent extra and shows its address. The address book spinner is filled from supporting entities
 * requested from the service, and picking an entry copies that address into the fields, which the
 * watchers then push into currentRemitInfo. Saving sets remittance method 2, updates the stored
 * report and sends it to the service; a returned report replaces the stored one and the screen
 * closes with the report id. Back and home offer to save while isDirty is set.
 */
package com.bridalor.mymc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bridalor.data.ExpenseRemittanceAddress;
import com.bridalor.data.ExpenseReportDetail;
import com.bridalor.data.ExpenseReportGroup;
import com.bridalor.data.ExpenseSupportingEntities;
import com.bridalor.data.MailingAddress;
import com.bridalor.data.RemittanceInformation;
import com.bridalor.mymc.service.ServiceApi;
import com.bridalor.mymc.service.ServiceApiListeners;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both listener interfaces from ServiceApiListeners; this activity is passed as the
 * listener to each ServiceApi request it makes.
 */
public class EditExpenseReportRemitMailActivity extends MainActivity implements ServiceApiListeners.UpdateExpenseReport, ServiceApiListeners.GetSupportingEntities {

	/**
	 * Application object cast from getApplicationContext; it supplies the service URL, the user
	 * token, the user info and the stored expense reports handed to ExpenseUtils.
	 */
	private Sirva appState;

	private EditText edtMailUSAddressNickname;
	private EditText edtMailUSMailingName;
	private EditText edtMailUSMailingAddress;
	private EditText edtMailUSMailingCity;
	private EditText edtMailUSZipCode;
	private Spinner spinMailUSState;
	private Spinner spinMailUSCountry;
	private Button btnRemitMailDone;
	private Spinner spinAddressBook;

	/**
	 * Report being edited: set by setCurrentReportAndShow, replaced by the matching draft during
	 * save and by the service's returned report, and its id is what finishActivity sends back.
	 */
	private ExpenseReportDetail currentReport = null;
	/**
	 * Remittance data that every field watcher and spinner listener writes into; it must be set
	 * before any of them fires, which setCurrentReportAndShow does near the end of onCreate.
	 */
	private RemittanceInformation currentRemitInfo = null;
	/**
	 * Supporting entities from the service; null until SupportingEntitiesReturned runs, and while
	 * null the address book holds only its placeholder.
	 */
	private ExpenseSupportingEntities entities = null;

	private ServiceApi _svcApi;

	ProgressDialog pDialog;

	String editExpenseReportRemitMailResult;

	AlertDialog.Builder alertAdd;
	AlertDialog.Builder alertWarn;
	
	/**
	 * Set when an edit changes a stored value; handleBackButton uses it to offer saving, and it is
	 * carried across recreation in the instance state bundle.
	 */
	private boolean isDirty = false;
	/** The address book position this screen selected itself; its automatic selection event changes nothing. */
	private int addressBookShownPos = 0;
	/**
	 * Report id from the intent, or -9999 when the extra is absent, which setCurrentReportAndShow
	 * treats as a new report.
	 */
	private int reportId;
	
	public static final String EXTRA_REPORT_ID = "reportId";

	private ArrayAdapter<String> addressBookDataAdapter = null;
	/**
	 * Backing list of the address book adapter: index 0 is the placeholder and the rest are
	 * mailing names, so positions do not line up with the check address list.
	 */
	private List<String> addressBookList = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expenses_payment_usmail);

		appState = (Sirva) getApplicationContext();
		this._svcApi = new ServiceApi(appState.getApplicationServiceExpenseBaseUrl(), appState.getUserInfo().getToken(), this);

		super.ApplyHeaderText("Expenses - Check via Mail");

		// Passes this activity as the listener; SupportingEntitiesReturned stores the result and
		// refills the address book.
		this._svcApi.GetSupportingEntities(this, true);

		TextView breadcrumbText = (TextView)findViewById(R.id.breadcrumbText);
		breadcrumbText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleBackButton();
			}
		});
		
		// Must run before the adapter is built so addressBookList is not null; unless entities
		// have already arrived, the list holds only the placeholder.
		getAddressBook();

		addressBookDataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, addressBookList);
		addressBookDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.spinAddressBook = (Spinner) findViewById(R.id.spinAddressBook);
		this.spinAddressBook.setFocusable(true);
		this.spinAddressBook.setFocusableInTouchMode(true);
		this.spinAddressBook.setAdapter(addressBookDataAdapter);
		this.spinAddressBook.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Position 0 is always the placeholder added first in getAddressBook, and picking
				// it clears the address fields. Only a position the user picks counts.
				if (pos == addressBookShownPos) {
					// With addressBookShownPos starting at 0, the first automatic selection of the
					// placeholder returns here instead of clearing the fields, and so does the
					// event from showRemitInfo's own setSelection.
					return;
				}
				addressBookShownPos = pos;
				if(pos > 0){
					Spinner spin = (Spinner) findViewById(R.id.spinAddressBook);
					// Entries are matched by mailing name because empty names are left out of the
					// list; with duplicate names the first match wins, and with no match item
					// stays a blank address whose null fields showRemitInfo skips.
					String selected = spin.getSelectedItem().toString();
					
					List<ExpenseRemittanceAddress> checkAddresses = entities.getAddressBook().getCheckAddressList();
					ExpenseRemittanceAddress item = new ExpenseRemittanceAddress();
					RemittanceInformation remittanceInfo = new RemittanceInformation();
					MailingAddress address = new MailingAddress();
					for(int x = 0; x < checkAddresses.size(); x++){
						if(selected.equals(checkAddresses.get(x).getMailingName())){
							item = checkAddresses.get(x);
							break;
						}
					}
					
					address.setMailingName(item.getMailingName());
					address.setAddressId(item.getAddressId());
					address.setCity(item.getCity());
					address.setCountry(item.getCountry());
					address.setLine1(item.getAddressLine());
					address.setNickname(item.getNickname());
					address.setPostalCode(item.getPostalCode());
					address.setState(item.getState());
					
					remittanceInfo.setRemitAddress(address);
					
					// The address goes into a fresh RemittanceInformation, not currentRemitInfo;
					// showRemitInfo sets the field texts, and the text watchers copy them into
					// currentRemitInfo and mark the screen dirty.
					showRemitInfo(remittanceInfo);
				}else{
					// clearAddress empties name, line, zip and city and resets the state, but
					// leaves nickname and country as they are.
					clearAddress();
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing.
			}
		});

		edtMailUSAddressNickname = (EditText)findViewById(R.id.edtMailUSAddressNickname);
		edtMailUSAddressNickname.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if (currentRemitInfo.getRemitAddress() == null) {
					currentRemitInfo.setRemitAddress(new MailingAddress());
				}
				// The trimmed text is stored only when it differs ignoring case, so typing "main
				// st " over a stored "Main St" neither changes the value nor sets isDirty, while a
				// null stored value always counts as a change. The other four field watchers
				// follow the same rule.
				if ((s != null) && ((currentRemitInfo.getRemitAddress().getNickname() == null) || !(s.toString().trim().equalsIgnoreCase(currentRemitInfo.getRemitAddress().getNickname())))) {
					isDirty = true;
					currentRemitInfo.getRemitAddress().setNickname(s.toString().trim());
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Do nothing.
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Do nothing.
			}
		});

		edtMailUSMailingName = (EditText)findViewById(R.id.edtMailUSMailingName);
		edtMailUSMailingName.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if (currentRemitInfo.getRemitAddress() == null) {
					currentRemitInfo.setRemitAddress(new MailingAddress());
				}
				if ((s != null) && ((currentRemitInfo.getRemitAddress().getMailingName() == null) || !(s.toString().trim().equalsIgnoreCase(currentRemitInfo.getRemitAddress().getMailingName())))) {
					isDirty = true;
					currentRemitInfo.getRemitAddress().setMailingName(s.toString().trim());
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Do nothing.
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Do nothing.
			}
		});

		edtMailUSMailingAddress = (EditText)findViewById(R.id.edtMailUSMailingAddress);
		edtMailUSMailingAddress.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if (currentRemitInfo.getRemitAddress() == null) {
					currentRemitInfo.setRemitAddress(new MailingAddress());
				}
				if ((s != null) && ((currentRemitInfo.getRemitAddress().getLine1() == null) || !(s.toString().trim().equalsIgnoreCase(currentRemitInfo.getRemitAddress().getLine1())))) {
					isDirty = true;
					currentRemitInfo.getRemitAddress().setLine1(s.toString().trim());
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Do nothing.
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Do nothing.
			}
		});

		edtMailUSMailingCity = (EditText)findViewById(R.id.edtMailUSMailingCity);
		edtMailUSMailingCity.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if (currentRemitInfo.getRemitAddress() == null) {
					currentRemitInfo.setRemitAddress(new MailingAddress());
				}
				if ((s != null) && ((currentRemitInfo.getRemitAddress().getCity() == null) || !(s.toString().trim().equalsIgnoreCase(currentRemitInfo.getRemitAddress().getCity())))) {
					isDirty = true;
					currentRemitInfo.getRemitAddress().setCity(s.toString().trim());
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Do nothing.
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Do nothing.
			}
		});

		edtMailUSZipCode = (EditText)findViewById(R.id.edtMailUSZipCode);
		edtMailUSZipCode.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if (currentRemitInfo.getRemitAddress() == null) {
					currentRemitInfo.setRemitAddress(new MailingAddress());
				}
				if ((s != null) && ((currentRemitInfo.getRemitAddress().getPostalCode() == null) || !(s.toString().trim().equalsIgnoreCase(currentRemitInfo.getRemitAddress().getPostalCode())))) {
					isDirty = true;
					currentRemitInfo.getRemitAddress().setPostalCode(s.toString().trim());
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Do nothing.
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Do nothing.
			}
		});

		this.spinMailUSState = (Spinner)findViewById(R.id.spinMailUSState);
		this.spinMailUSState.setFocusable(true);
		this.spinMailUSState.setFocusableInTouchMode(true);
		this.spinMailUSState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				try {
					String selectedValue = parent.getItemAtPosition(pos).toString();

					if (selectedValue != null)
					{
						if (currentRemitInfo.getRemitAddress() == null) {
							currentRemitInfo.setRemitAddress(new MailingAddress());
						}
						// Stores the selected state only when it differs ignoring case from the
						// stored one, and only then marks the screen dirty.
						if ((currentRemitInfo.getRemitAddress().getState() == null) || !(currentRemitInfo.getRemitAddress().getState().equalsIgnoreCase(selectedValue))) {
							currentRemitInfo.getRemitAddress().setState(selectedValue);
							isDirty = true;
						}
					}
				}
				catch (NullPointerException ex) {
					// A null item at the position makes toString throw, and the state is then
					// stored as null.
					if (currentRemitInfo.getRemitAddress() == null) {
						currentRemitInfo.setRemitAddress(new MailingAddress());
					}
					currentRemitInfo.getRemitAddress().setState(null);
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing.
			}
		});
		spinMailUSState.setPrompt("Select State");

		this.spinMailUSCountry = (Spinner)findViewById(R.id.spinMailUSCountry);
		this.spinMailUSCountry.setFocusable(true);
		this.spinMailUSCountry.setFocusableInTouchMode(true);

		List<String> countryList = new ArrayList<String>();
		// The only country entry, so the country spinner always sits at position 0; when the
		// stored country is null or different, its first selection event stores it and sets
		// isDirty.
		countryList.add("United States");

		ArrayAdapter<String> countryDataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, countryList);
		countryDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinMailUSCountry.setAdapter(countryDataAdapter);
        this.spinMailUSCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				try 
				{
					String selectedValue = parent.getItemAtPosition(pos).toString();
					if (selectedValue != null)
					{
						if (currentRemitInfo.getRemitAddress() == null) {
							currentRemitInfo.setRemitAddress(new MailingAddress());
						}
						if ((currentRemitInfo.getRemitAddress().getCountry() == null) || !(currentRemitInfo.getRemitAddress().getCountry().equalsIgnoreCase(selectedValue))) {
							currentRemitInfo.getRemitAddress().setCountry(selectedValue);
							isDirty = true;
						}
					}
				}
				catch (NullPointerException ex) {
					if (currentRemitInfo.getRemitAddress() == null) {
						currentRemitInfo.setRemitAddress(new MailingAddress());
					}
					currentRemitInfo.getRemitAddress().setCountry(null);
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing.
			}
		});

        this.btnRemitMailDone = (Button) findViewById(R.id.btnRemitMailDone);
		this.btnRemitMailDone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveExpenseReport();
			}
		});

		alertAdd = new AlertDialog.Builder(this);
		alertAdd.setMessage("Failed to add your expense payment method. Your authentication has expired. Please log out and try again.");
		alertAdd.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				finishActivity();
			}
		});

		alertWarn = new AlertDialog.Builder(this);
		// Reused for warnings; each caller sets its message right before show.
		alertWarn.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		// Shown while saving and dismissed by finishActivity or on a failure path.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Saving your expense payment method...");
		editExpenseReportRemitMailResult = "";
		
		this.reportId = getIntent().getIntExtra(EXTRA_REPORT_ID, -9999);
		setCurrentReportAndShow(reportId);
		
		ImageView ExpenseHelpIcon = (ImageView) findViewById(R.id.expensesHelpIcon);
		ExpenseHelpIcon.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				Intent intent = new Intent(EditExpenseReportRemitMailActivity.this, ExpenseHelpActivity.class);
				boolean isGlobal = true;
				// Any acknowledgement type other than "global", compared in lower case, opens help
				// in non-global mode; for example "GLOBAL" counts as global.
				if (!appState.getUserInfo().getTransfereeAcknowledgementType().toLowerCase().equals("global"))
				{
					isGlobal = false;
				}
				
				intent.putExtra("isGlobal", isGlobal);
				startActivityForResult(intent, 1);
			}
		});
	}

	/**
	 * Saves the remittance to the stored report first, then sends the refreshed draft copy to the
	 * service; a report already submitted is left unchanged and the screen just closes.
	 */
	private void saveExpenseReport() {
		if(ExpenseUtils.isReportSubmitted(currentReport)){
			finishActivity();
		}else{
			pDialog.show();
			if (currentRemitInfo.getRemitAddress() == null) {
				currentRemitInfo.setRemitAddress(new MailingAddress());
			}

			MailingAddress addr = currentRemitInfo.getRemitAddress();
			// The account is cleared and the address kept, so the saved remittance holds only the
			// mailing address, with method id 2.
			currentRemitInfo.setRemitAccount(null);
			currentRemitInfo.setRemitAddress(addr);
			currentRemitInfo.setRemitMethodId(2);
			// On a false result the progress dialog is dismissed and a warning shown, and nothing
			// is sent to the service.
			if (ExpenseUtils.updateRemittanceInfo(appState, currentReport.getExpenseReportId(), currentRemitInfo)) 
			{
				// Read before the search because currentReport is reassigned inside it.
				int reportId = currentReport.getExpenseReportId();
				List<ExpenseReportGroup> expenseReportGroups = ExpenseUtils.getExpenseReports(appState);
				if (expenseReportGroups != null && expenseReportGroups.size()>0)
				{
					for (int i = 0; i < expenseReportGroups.size(); i++)
					{
						// Only the group whose section name equals the draft status text is
						// searched. When that group has a non-null list the update is sent even if
						// no id matched, in which case currentReport keeps its previous object.
						if(expenseReportGroups.get(i).getSectionName().equals(this.getResources().getText(R.string.expense_report_status_draft)))
						{
							List<ExpenseReportDetail> expenseReports = expenseReportGroups.get(i).getElementList();
							if (expenseReports!=null)
							{
								for (int j=0; j<expenseReports.size(); j++)
								{
									ExpenseReportDetail temp = expenseReports.get(j);
									if (temp.getExpenseReportId() == reportId)
									{
										currentReport = temp;
										break;
									}
								}

								currentReport.setReportType(appState);

								// This activity is passed as the listener for the update;
								// UpdateExpenseReportResponded and UpdateExpenseReportReturned
								// handle its outcome.
								_svcApi.UpdateExpenseReport(this, currentReport);
							}
						}
					}
				}
			}
			else
			{
				pDialog.dismiss();
				alertWarn.setMessage("Could not save payment method.");
				alertWarn.show();
			}
		}
	}
	
	/**
	 * Finds the report with the given id in the stored groups, or builds a new ExpenseReportDetail
	 * for -9999, then shows its remittance info, using an empty one when the report has none. All
	 * groups are searched and break leaves only the inner loop, so an id found in more than one
	 * group resolves to the last.
	 */
	private void setCurrentReportAndShow(int reportId){
		if(reportId != -9999){
			List<ExpenseReportGroup> expenseReportGroups = ExpenseUtils.getExpenseReports(appState);

			if (expenseReportGroups != null && expenseReportGroups.size()>0)
			{
				for (int i = 0; i < expenseReportGroups.size(); i++)
				{
					List<ExpenseReportDetail> expenseReports = expenseReportGroups.get(i).getElementList();
					if (expenseReports!=null)
					{
						for (int j=0; j<expenseReports.size(); j++)
						{
							ExpenseReportDetail temp = expenseReports.get(j);
							if (temp.getExpenseReportId() == reportId)
							{
								currentReport = temp;
								break;
							}
						}
					}
				}
			}
		}else{
			currentReport = new ExpenseReportDetail(appState);
		}
		
		if(currentReport.getRemittanceInfo() == null){
			currentRemitInfo = new RemittanceInformation();
		}else{
			currentRemitInfo = currentReport.getRemittanceInfo();
		}
		
		showRemitInfo(currentRemitInfo);
	}
	
	/**
	 * Rebuilds the entries in place: the placeholder first, then each check address mailing name
	 * that is neither null nor empty, in list order. For example, addresses named "A", "" and "B"
	 * give placeholder, "A", "B", so "B" sits at position 2 though it is third in the list.
	 */
	private void getAddressBook(){
		// Reuse the list so the adapter bound to it sees the refreshed entries
		if (addressBookList == null) {
			addressBookList = new ArrayList<String>();
		} else {
			addressBookList.clear();
		}
		addressBookList.add("Please Select Or Enter An Address");	
	
		if(entities != null){
			List<ExpenseRemittanceAddress> checkAccounts = entities.getAddressBook().getCheckAddressList();
			if (checkAccounts != null && checkAccounts.size() > 0)
			{
				for (int x = 0; x < checkAccounts.size(); x++)
				{
					ExpenseRemittanceAddress address = checkAccounts.get(x);
					if(address.getMailingName() != null && !"".equals(address.getMailingName())){
						addressBookList.add(address.getMailingName());
					}
				}
			}
		}
	}
	
	/**
	 * Fills the form from remittanceInfo and enables or disables it by report state and user
	 * permission; null address values leave the current field text as it is.
	 */
	private void showRemitInfo(RemittanceInformation remittanceInfo) {
		// Stores the report id on the nickname field, which onSaveInstanceState reads back.
		edtMailUSAddressNickname.setTag(R.id.reportIdTag, currentReport.getExpenseReportId());

		if (remittanceInfo.getRemitAccount() != null) {
			remittanceInfo.getRemitAccount();
		}
		
		if (remittanceInfo.getRemitAddress() != null) {
			MailingAddress addrInfo = remittanceInfo.getRemitAddress();
			
			int accountIndex = 0;
			String addressName = addrInfo.getMailingName();
			
			// Finds the entry whose text equals the mailing name; with no match, including before
			// the address book has loaded, it falls back to the placeholder at 0.
			for (int x = 0; x < this.spinAddressBook.getCount(); x++)
			{
				if (spinAddressBook.getItemAtPosition(x).equals(addressName))
				{
					accountIndex = x;
					break;
				}
			}

			// Recorded before setSelection so the listener ignores the resulting event instead of
			// reloading the same address.
			addressBookShownPos = accountIndex;
			spinAddressBook.setSelection(accountIndex);
			
			// Each setText triggers that field's watcher; text that matches the stored value
			// ignoring case marks nothing dirty.
			if (addrInfo.getNickname() != null) {
				edtMailUSAddressNickname.setText(addrInfo.getNickname());
			}
			if (addrInfo.getMailingName() != null) {
				edtMailUSMailingName.setText(addrInfo.getMailingName());
			}
			if (addrInfo.getLine1() != null) {
				edtMailUSMailingAddress.setText(addrInfo.getLine1());
			}
			if (addrInfo.getCity() != null) {
				edtMailUSMailingCity.setText(addrInfo.getCity());
			}
			if (addrInfo.getPostalCode() != null) {
				edtMailUSZipCode.setText(addrInfo.getPostalCode());
			}

			if (addrInfo.getState() != null) {
				int stateIndex = 0;
				String state = addrInfo.getState();
				// State and country are matched by exact text, and no match selects position 0.
				for (int x = 0; x < spinMailUSState.getCount(); x++) {
					if (spinMailUSState.getItemAtPosition(x).equals(state)) {
						stateIndex = x;
						break;
					}
				}
				spinMailUSState.setSelection(stateIndex);

			}

			if (addrInfo.getCountry() != null) {
				int countryIndex = 0;
				String country = addrInfo.getCountry();
				for (int x = 0; x < spinMailUSCountry.getCount(); x++) {
					if (spinMailUSCountry.getItemAtPosition(x).equals(country)) {
						countryIndex = x;
						break;
					}
				}

				spinMailUSCountry.setSelection(countryIndex);
			}
		}
		// If this is an existing report that has already been submitted or the user does not have permission to edit reports then disable the editing of all fields. 
		if (!ExpenseUtils.isReportSubmitted(currentReport) && ExpenseUtils.CanUserAddEditReports(appState)) {
			edtMailUSMailingName.setEnabled(true);
			edtMailUSMailingAddress.setEnabled(true);
			edtMailUSZipCode.setEnabled(true);
			spinMailUSState.setEnabled(true);
			spinMailUSCountry.setEnabled(true);
			btnRemitMailDone.setEnabled(true);
			spinAddressBook.setEnabled(true);
		} else {
			edtMailUSMailingName.setEnabled(false);
			edtMailUSMailingAddress.setEnabled(false);
			edtMailUSZipCode.setEnabled(false);
			edtMailUSMailingCity.setEnabled(false);
			edtMailUSAddressNickname.setEnabled(false);
			spinMailUSState.setEnabled(false);
			btnRemitMailDone.setEnabled(false);
			spinMailUSCountry.setEnabled(false);
			spinAddressBook.setEnabled(false);
		}
	}
	
	/**
	 * Setting null text leaves each field empty, and the watchers then store empty strings,
	 * marking the screen dirty unless the stored value was already empty.
	 */
	private void clearAddress(){
		edtMailUSMailingName.setText(null);
		edtMailUSMailingAddress.setText(null);
		edtMailUSZipCode.setText(null);
		edtMailUSMailingCity.setText(null);
		spinMailUSState.setSelection(0);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home goes through the same unsaved-changes check as the back key; other items reach the
		// superclass but this method still returns false.
		switch (item.getItemId()) {
		case android.R.id.home:
			return handleBackButton();
		default:
			super.onOptionsItemSelected(item);
			return false;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
		this.getSupportMenuInflater().inflate(R.menu.actionbar_menu_gone, menu);
		// Hides every item in the menu, including any the superclass added.
		for (int i=0; i<menu.size(); i++)
		{
			menu.getItem(i).setVisible(false);
		}

	    return true;
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back is always consumed here; handleBackButton either asks to save or closes the screen.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	return handleBackButton();
	    }

	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns true in every case. With unsaved changes, Yes runs saveExpenseReport and No calls
	 * finishActivity without saving.
	 */
	private boolean handleBackButton() {
		if (isDirty)
		{
			new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Unsaved Data")
				.setMessage("You have made changes to this report.  Do you want to save?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    	saveExpenseReport();
				    }
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) { 
				    	finishActivity();
				    }
				}).show();
		} else {
			finishActivity();
		}
		
		return true;
	}
	
	/**
	 * These lifecycle overrides only call the superclass.
	 */
	public void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	public void onLowMemory() {
		super.onLowMemory();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onRestart() {
		super.onRestart();
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Saves the form text, report id and dirty flag, but not the city. All puts share one try, so
	 * a missing report id tag makes the Integer unboxing throw and the mailing name, address, zip,
	 * state, country and dirty flag are not stored.
	 */
	public void onSaveInstanceState(Bundle savedInstance) {
		super.onSaveInstanceState(savedInstance);

		try {
			savedInstance.putString("TransfereeType", appState.getUserInfo().getTransfereeType());
			savedInstance.putString("AddressNickname", edtMailUSAddressNickname.getText().toString().trim());
			savedInstance.putInt("ReportId", (Integer)edtMailUSAddressNickname.getTag(R.id.reportIdTag));
			savedInstance.putString("MailingName", edtMailUSMailingName.getText().toString().trim());
			savedInstance.putString("MailingAddress", edtMailUSMailingAddress.getText().toString().trim());
			savedInstance.putString("ZipCode", edtMailUSZipCode.getText().toString().trim());
			savedInstance.putString("State", spinMailUSState.getSelectedItem().toString());
			savedInstance.putString("Country", spinMailUSCountry.getSelectedItem().toString());
			savedInstance.putBoolean("IsDirty", this.isDirty);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		try {
			// A bundle without ReportId gives 0, which is then looked up like any other id.
			int reportId = savedInstanceState.getInt("ReportId");
			// Reloads the report first, then overwrites the fields with the saved text, which the
			// watchers copy into currentRemitInfo.
			setCurrentReportAndShow(reportId);
			appState.getUserInfo().setTransfereeType(savedInstanceState.getString("TransfereeType"));
			edtMailUSAddressNickname.setText(savedInstanceState.getString("AddressNickname"));
			edtMailUSAddressNickname.setTag(R.id.reportIdTag, reportId);
			edtMailUSMailingName.setText(savedInstanceState.getString("MailingName"));
			edtMailUSMailingAddress.setText(savedInstanceState.getString("MailingAddress"));
			edtMailUSZipCode.setText(savedInstanceState.getString("ZipCode"));

			int index = 0;
			
			String temp = savedInstanceState.getString("State");
			
			if (temp != null) {
				for (int x = 0; x < spinMailUSState.getCount(); x++)
				{
					if (spinMailUSState.getItemAtPosition(x).equals(temp))
					{
						index = x;
						break;
					}
				}
			}
			
			// No saved state, or no matching entry, selects position 0.
			spinMailUSState.setSelection(index);
			
			index = 0;
			
			temp = savedInstanceState.getString("Country");
			
			if (temp != null) {
				for (int x = 0; x < spinMailUSCountry.getCount(); x++)
				{
					if (spinMailUSCountry.getItemAtPosition(x).equals(temp))
					{
						index = x;
						break;
					}
				}
			}
			
			spinMailUSCountry.setSelection(index);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// Restored outside the try and after every setText, so it replaces any dirty flag the
		// watchers raised while restoring.
		isDirty = savedInstanceState.getBoolean("IsDirty");
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void UpdateExpenseReportResponded(int statusCode) {
		Log.d("Update Expense Report Response", String.format("%d", statusCode));

		// Asks for supporting entities again, so the address book is refreshed after every update
		// response.
		this._svcApi.GetSupportingEntities(this, false);

		// On 200 nothing more happens here; UpdateExpenseReportReturned closes the screen.
		if (statusCode != 200) {
			if(pDialog.isShowing()){
				pDialog.dismiss();
			}
			alertWarn.setMessage("Could not save the current expense report.");
			alertWarn.show();
		}
	}

	@Override
	public void UpdateExpenseReportReturned(ExpenseReportDetail returnedReport) {
		// A null report changes nothing here.
		if(returnedReport != null){
			// Replaces the old report with the returned one in the app's stored reports, then
			// finishes with the returned report's id.
			ExpenseUtils.removeOldReportAndAddNewReport(appState, currentReport, returnedReport);
			currentReport = returnedReport;
			finishActivity();
		}
	}
	
	/**
	 * Closes the screen with RESULT_OK and the current report id; every close path written in this
	 * activity comes through here, so the caller gets RESULT_OK even when changes are discarded.
	 */
	private void finishActivity(){
		if(pDialog.isShowing()){
			pDialog.dismiss();
		}
		
		Intent returnIntent = new Intent();
		returnIntent.putExtra(EXTRA_REPORT_ID, currentReport.getExpenseReportId());
        setResult(RESULT_OK, returnIntent);
		finish();
	}

	@Override
	public void SupportingEntitiesResponded(int statusCode) {}

	@Override
	public void SupportingEntitiesReturned(ExpenseSupportingEntities entities) {
		// Refills the same list the adapter holds, then notifies it; the null check covers a
		// response arriving during onCreate before the adapter exists, in which case the
		// getAddressBook call there picks up the entities.
		this.entities = entities;
		getAddressBook();
		if(addressBookDataAdapter != null){
			addressBookDataAdapter.notifyDataSetChanged();
		}
	}

}
