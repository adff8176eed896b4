/*
 * Edits the bank account details that an expense report's remittance will be paid to, for a report
 * found by id in the cached report lists. onCreate connects each text field and spinner to a
 * listener. Each listener writes changed values into currentRemitInfo's BankAccount and sets
 * isDirty. The address book spinner lists saved direct deposit accounts from the supporting
 * entities, which ServiceApi delivers through SupportingEntitiesReturned. Picking an entry copies
 * it onto the screen. Done saves locally through ExpenseUtils and then sends the draft report to
 * the service, whose callbacks either finish with the report id or show a warning. Back and Home
 * ask whether to save when isDirty is set.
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
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bridalor.data.AccountType;
import com.bridalor.data.BankAccount;
import com.bridalor.data.ExpenseRemittanceDirectDeposit;
import com.bridalor.data.ExpenseReportDetail;
import com.bridalor.data.ExpenseReportGroup;
import com.bridalor.data.ExpenseSupportingEntities;
import com.bridalor.data.RemittanceInformation;
import com.bridalor.mymc.service.ServiceApi;
import com.bridalor.mymc.service.ServiceApiListeners;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both ServiceApi listener interfaces, so the service calls back into this screen. The
 * supporting-entities callbacks refresh the address book, and the update-report callbacks finish
 * the screen or warn after a save.
 */
public class EditExpenseReportRemitDirectDepositActivity extends MainActivity
	implements ServiceApiListeners.UpdateExpenseReport, ServiceApiListeners.GetSupportingEntities 
{
	/**
	 * Intent key for the report id. onCreate reads it, and finishActivity writes it again into the
	 * result intent, so the caller learns which report was edited.
	 */
	public final static String EXTRA_REPORT_ID = "reportId";	
	/**
	 * Intent key for the remittance method id. Here only the header text depends on it: 6 selects
	 * the wire heading and any other value the direct deposit heading.
	 */
	public final static String EXTRA_METHOD_ID = "methodId";	
	
	private Sirva appState;
    private ServiceApi _svcApi;
	/**
	 * Defaults to -9999 when the extra is missing, and setCurrentReportAndShow treats that value
	 * as a new report.
	 */
	private int reportId;	
	private int reportMethodId;	
	private EditText edtDDAccountName;
	private Spinner spinDDAccountType;
	private EditText edtDDBankName;
	private EditText edtDDCity;
	private Spinner spinDDState;
	private EditText edtDDRoutingNumber;	
	private EditText edtDDFinalAccountNumber;
	private EditText edtDDBankPhoneNumber;
	private Button btnRemitDDDone;
	private Spinner spinDDAddressBook;

	/**
	 * Assigned by setCurrentReportAndShow. After a successful local save it is replaced by the
	 * matching draft copy, and then by the report the service returns. finishActivity reads its
	 * id.
	 */
	private ExpenseReportDetail currentReport = null;
	/**
	 * Holds whatever currentReport.getRemittanceInfo returned, or a new object when that was null.
	 * Every field listener writes into it, so it must be assigned before any field text is set.
	 */
	private RemittanceInformation currentRemitInfo = null;
	
	/**
	 * Null until SupportingEntitiesReturned runs. Each lookup checks for null and falls back: the
	 * address book shows only its prompt, the fixed account types are used, and getAccountTypeCode
	 * returns -1.
	 */
	private ExpenseSupportingEntities entities = null;
	
	private List<BankAccount> paymentAccounts = null;	
	private List<String> acctList = null;
	/**
	 * The prompt comes first, then the account type descriptions. It is built once in onCreate,
	 * either from the entities or from a fixed three-entry list.
	 */
	private List<String> acctTypeList = null;
	
	private ArrayAdapter<String> acctDataAdapter = null;
	private ArrayAdapter<String> acctTypeDataAdapter = null;

	AlertDialog.Builder alertAdd;
	/**
	 * Reused for every save warning; the message is set right before each show, and OK only closes
	 * the dialog.
	 */
	AlertDialog.Builder alertWarn;

	String editExpenseReportRemitMailResult;
	ProgressDialog pDialog;
		
	/**
	 * Set whenever a listener stores a value that differs from the stored one. handleBackButton
	 * offers to save only when it is true, and the saved instance state carries it across
	 * recreation.
	 */
	private boolean isDirty = false;
	/** The address book position this screen selected itself; its automatic selection event changes nothing. */
	private int addressBookShownPos = 0;
	/** The state position last taken as a selection; the spinner's automatic initial selection changes nothing. */
	private int stateShownPos = 0;
	/**
	 * Must match the first entry of acctTypeList, because the account type listener treats that
	 * entry as "no type chosen".
	 */
	final String accountNamePrompt = "Select Account";
	final String accountTypePrompt = "Select Account Type";

	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
                
        setContentView(R.layout.expenses_payment_direct_deposit);
        appState = (Sirva)this.getApplicationContext();
        // The service client is built from the application's expense base URL and the user's
        // token, with this activity as its context.
        _svcApi = new ServiceApi(appState.getApplicationServiceExpenseBaseUrl(), appState.getUserInfo().getToken(), this);

		// Asks for the supporting entities before any view is set up. The reply arrives in
		// SupportingEntitiesReturned, which fills the address book and guards against the adapter
		// not existing yet.
		_svcApi.GetSupportingEntities(this, true);
		
		TextView breadcrumbText = (TextView)findViewById(R.id.breadcrumbText);
		breadcrumbText.setOnClickListener(
			new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Tapping the breadcrumb goes through the same unsaved-changes check as the
					// back key.
					handleBackButton();
                }
			});

		// Fills addressBookList, with at least the prompt entry, before the adapter is created, so
		// the adapter never wraps a null list.
		getAddressBook();
		
		addressBookDataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, addressBookList);
		addressBookDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spinDDAddressBook = (Spinner)findViewById(R.id.spinDDAddressBook);
		spinDDAddressBook.setFocusable(true);
		spinDDAddressBook.setFocusableInTouchMode(true);
		spinDDAddressBook.setAdapter(addressBookDataAdapter);
		spinDDAddressBook.setOnItemSelectedListener
		(
			new AdapterView.OnItemSelectedListener() 
			{ 
				@Override 
				public void onItemSelected(android.widget.AdapterView<?> parent, View view, int pos, long id) 
				{
					// Position 0 is the "Please Select Or Enter An Account" prompt; choosing it
					// clears every field. Only a position the user picks counts.
					if (pos == addressBookShownPos)
						return;
					addressBookShownPos = pos;
					if (pos > 0)
					{
						Spinner spinner = (Spinner)findViewById(R.id.spinDDAddressBook);
						String text = spinner.getSelectedItem().toString();
						
						// Entries are matched by display name, and the first entry with that name
						// wins. Blank or missing names never reach the spinner list (see getAddressBook).
						List<ExpenseRemittanceDirectDeposit> ddAccounts = entities.getAddressBook().getdirectDepositList();
				        ExpenseRemittanceDirectDeposit account = null;
				        
				        BankAccount bankAccount = new BankAccount();
				        
						for (int x=0; x < ddAccounts.size(); x++)
						{
							if (text.equals(ddAccounts.get(x).getAccountName()))
							{
								account = ddAccounts.get(x);
								break;
							}
						}
						
						// Copies the matched address book entry field by field into a new
						// BankAccount, turning the numeric account id into a string, so that
						// showBankAccount can fill the screen from it.
						bankAccount.setAccountId(Integer.toString(account.getAccountId()));
						bankAccount.setAccountName(account.getAccountName());
						bankAccount.setRoutingNumber(account.getRoutingNumber());
						bankAccount.setAccountNumber(account.getAccountNumber());
						bankAccount.setAccountType(account.getAccountType());
						bankAccount.setAccountTypeId(account.getAccountTypeId());
						bankAccount.setBankName(account.getBankName());
						bankAccount.setBankPhone(account.getBankPhoneNumber());
						bankAccount.setBankCity(account.getBankCity());
						bankAccount.setBankState(account.getBankState());
						bankAccount.setAccountCurrency(account.getAccountCurrency());
								
						// Filling the fields fires their watchers, which copy each changed value
						// into currentRemitInfo and set isDirty. Fields that the entry leaves null
						// keep whatever text they already had.
						showBankAccount(bankAccount);
					}
					else
					{
						// The text fields are set to empty text, so each watcher stores an empty
						// string, and sets isDirty, wherever the stored value was null or not
						// empty.
						clearBankAccount();
					}

				}
				@Override 
				public void onNothingSelected(android.widget.AdapterView<?> parent) 
				{
				}
			}
		);
			
		edtDDAccountName = (EditText)findViewById(R.id.edtDDAccountName);
		edtDDAccountName.addTextChangedListener(
			new android.text.TextWatcher() 
			{
	            @Override
	            public void afterTextChanged(Editable s)
	            {
	            	// The account is created lazily, because a report without remittance info has
	            	// no account yet. Every watcher and listener below does the same before
	            	// writing.
	            	if (currentRemitInfo.getRemitAccount() == null)
	            		currentRemitInfo.setRemitAccount(new BankAccount());
					if (s != null)
					{
						// Stores the trimmed text and marks the screen dirty only when it differs,
						// ignoring case, from the stored value. For example, with "Main" stored,
						// typing " main " changes nothing, while any first value over a null
						// counts as a change.
						if (currentRemitInfo.getRemitAccount().getAccountName() == null)
						{
							isDirty = true;
							currentRemitInfo.getRemitAccount().setAccountName(s.toString().trim());
						}
						else if (s.toString().trim().equalsIgnoreCase(currentRemitInfo.getRemitAccount().getAccountName()) == false)
						{
							isDirty = true;
							currentRemitInfo.getRemitAccount().setAccountName(s.toString().trim());
						}
					}
	            }
	            @Override
	            public void beforeTextChanged(CharSequence s, int start, int count, int after) 
	            {
	            }
	            @Override
	            public void onTextChanged(CharSequence s, int start, int before, int count) 
				{
	            }
	        }
		);
		
		spinDDAccountType = (Spinner)findViewById(R.id.spinDDAccountType);
		getAccountTypes();
		// Used when the entities have not arrived, or carry no account types, by the time onCreate
		// runs. In that case getAccountTypeCode finds no match, so the stored type id becomes -1.
		// SupportingEntitiesReturned does not rebuild this list later.
		if (acctTypeList == null || acctTypeList.size() == 0)
		{
			acctTypeList = new ArrayList<String>();
			acctTypeList.add(accountTypePrompt);
			acctTypeList.add("Checking");
			acctTypeList.add("Savings");
		}
		acctTypeDataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, acctTypeList);
		acctTypeDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spinDDAccountType.setAdapter(acctTypeDataAdapter);
		spinDDAccountType.setFocusable(true);
		spinDDAccountType.setFocusableInTouchMode(true);
		spinDDAccountType.setOnItemSelectedListener
		(
			new AdapterView.OnItemSelectedListener() 
			{ 
				@Override public void onItemSelected(android.widget.AdapterView<?> parent, View view, int pos, long id) 
				{
					String selectedValue = (parent.getItemAtPosition(pos).toString());
					// The prompt entry means no type was chosen, so nothing is written. Going back
					// to the prompt does not clear a type that was already stored.
					if (selectedValue == accountTypePrompt)
						selectedValue = null;
					if (selectedValue != null)
					{
						if (currentRemitInfo.getRemitAccount() == null)
		            		currentRemitInfo.setRemitAccount(new BankAccount());
						// The type name and its id are always written together. The id is looked
						// up among the entities' account types and is -1 when the name is not
						// found there.
						if (currentRemitInfo.getRemitAccount().getAccountType() == null)
						{
							isDirty = true;
							currentRemitInfo.getRemitAccount().setAccountType(selectedValue);
							currentRemitInfo.getRemitAccount().setAccountTypeId(getAccountTypeCode(selectedValue));
						}
						else if (currentRemitInfo.getRemitAccount().getAccountType().equalsIgnoreCase(selectedValue) == false)
						{
							isDirty = true;
							currentRemitInfo.getRemitAccount().setAccountType(selectedValue);
							currentRemitInfo.getRemitAccount().setAccountTypeId(getAccountTypeCode(selectedValue));
						}
					}
				}
				@Override public void onNothingSelected(android.widget.AdapterView<?> parent) 
				{
				}
			}
		);
		
		edtDDBankName = (EditText)findViewById(R.id.edtDDBankName);
		edtDDBankName.addTextChangedListener(
			new android.text.TextWatcher() 
			{
                @Override
                public void afterTextChanged(Editable s)
                {
                	if (currentRemitInfo.getRemitAccount() == null)
	            		currentRemitInfo.setRemitAccount(new BankAccount());
					if (s != null)
					{
						if (currentRemitInfo.getRemitAccount().getBankName() == null)
						{
							isDirty = true;
							currentRemitInfo.getRemitAccount().setBankName(s.toString().trim());
						}
						else if (s.toString().trim().equalsIgnoreCase(currentRemitInfo.getRemitAccount().getBankName()) == false)
						{
							isDirty = true;
							currentRemitInfo.getRemitAccount().setBankName(s.toString().trim());
						}
					}
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) 
                {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) 
				{
                }
            }
		);
		
		edtDDCity = (EditText)findViewById(R.id.edtDDCity);
		edtDDCity.addTextChangedListener(
			new android.text.TextWatcher() 
			{
				@Override
                public void afterTextChanged(Editable s)
                {
					if (currentRemitInfo.getRemitAccount() == null)
	            		currentRemitInfo.setRemitAccount(new BankAccount());
					if (s != null)
					{
						if (currentRemitInfo.getRemitAccount().getBankCity() == null)
						{
							isDirty = true;
							currentRemitInfo.getRemitAccount().setBankCity(s.toString().trim());
						}
						else if (s.toString().trim().equalsIgnoreCase(currentRemitInfo.getRemitAccount().getBankCity()) == false)
						{
							isDirty = true;
							currentRemitInfo.getRemitAccount().setBankCity(s.toString().trim());
						}
					}
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) 
                {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) 
				{
                }
			}
		);
		
		spinDDState = (Spinner)findViewById(R.id.spinDDState);
		spinDDState.setFocusable(true);
		spinDDState.setFocusableInTouchMode(true);
		spinDDState.setOnItemSelectedListener
		(
			new AdapterView.OnItemSelectedListener() 
			{ 
				@Override public void onItemSelected(android.widget.AdapterView<?> parent, View view, int pos, long id) 
				{
					// showBankAccount and clearBankAccount change this spinner without updating
					// stateShownPos. Their selections therefore pass this check, and are stored
					// like a user's pick, unless the position is unchanged.
					if (pos == stateShownPos)
						return;
					stateShownPos = pos;
					String selectedValue = (parent.getItemAtPosition(pos).toString());
					// Nothing here checks for a prompt, so whatever text sits at the chosen
					// position is stored as the bank state.
					if (selectedValue != null)
					{
						if (currentRemitInfo.getRemitAccount() == null)
		            		currentRemitInfo.setRemitAccount(new BankAccount());
						if (currentRemitInfo.getRemitAccount().getBankState() == null)
						{
							isDirty = true;
							currentRemitInfo.getRemitAccount().setBankState(selectedValue);
						}
						else if (currentRemitInfo.getRemitAccount().getBankState().equalsIgnoreCase(selectedValue) == false)
						{
							isDirty = true;
							currentRemitInfo.getRemitAccount().setBankState(selectedValue);
						}
					}
				}
				@Override public void onNothingSelected(android.widget.AdapterView<?> parent) 
				{
				}
			}
		);
		spinDDState.setPrompt("Select State");	

		edtDDRoutingNumber = (EditText)findViewById(R.id.edtDDRoutingNumber);
		edtDDRoutingNumber.addTextChangedListener(
			new android.text.TextWatcher() 
			{
                @Override
                public void afterTextChanged(Editable s)
                {
                	if (currentRemitInfo.getRemitAccount() == null)
	            		currentRemitInfo.setRemitAccount(new BankAccount());
					if (s != null)
					{
						if (currentRemitInfo.getRemitAccount().getRoutingNumber() == null)
						{
							isDirty = true;
							currentRemitInfo.getRemitAccount().setRoutingNumber(s.toString().trim());
						}
						else if (s.toString().trim().equalsIgnoreCase(currentRemitInfo.getRemitAccount().getRoutingNumber()) == false)
						{
							isDirty = true;
							currentRemitInfo.getRemitAccount().setRoutingNumber(s.toString().trim());
						}
					}
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) 
                {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) 
				{
                }
            }
		);
	
		edtDDFinalAccountNumber = (EditText)findViewById(R.id.edtDDFinalAccountNumber);
		edtDDFinalAccountNumber.addTextChangedListener(
			new android.text.TextWatcher() 
			{
                @Override
                public void afterTextChanged(Editable s)
                {
                	if (currentRemitInfo.getRemitAccount() == null)
	            		currentRemitInfo.setRemitAccount(new BankAccount());
					if (s != null)
					{
						if (currentRemitInfo.getRemitAccount().getAccountNumber() == null)
						{
							isDirty = true;
							currentRemitInfo.getRemitAccount().setAccountNumber(s.toString().trim());
						}
						else if (s.toString().trim().equalsIgnoreCase(currentRemitInfo.getRemitAccount().getAccountNumber()) == false)
						{
							isDirty = true;
							currentRemitInfo.getRemitAccount().setAccountNumber(s.toString().trim());
						}
					}
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) 
                {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) 
				{
                }
            }
		);

		edtDDBankPhoneNumber = (EditText)findViewById(R.id.edtDDBankPhoneNumber);
		edtDDBankPhoneNumber.addTextChangedListener(
			new android.text.TextWatcher() 
			{
                @Override
                public void afterTextChanged(Editable s)
                {
                	if (currentRemitInfo.getRemitAccount() == null)
	            		currentRemitInfo.setRemitAccount(new BankAccount());
					if (s != null)
					{
						if (currentRemitInfo.getRemitAccount().getBankPhone() == null)
						{
							isDirty = true;
							currentRemitInfo.getRemitAccount().setBankPhone(s.toString().trim());
						}
						else if (s.toString().trim().equalsIgnoreCase(currentRemitInfo.getRemitAccount().getBankPhone()) == false)
						{
							isDirty = true;
							currentRemitInfo.getRemitAccount().setBankPhone(s.toString().trim());
						}
					}
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) 
                {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) 
				{
                }
            }
		);
				
		// Done runs the same save path as the Yes answer in the unsaved-data dialog.
		btnRemitDDDone = (Button)findViewById(R.id.btnRemitDDDone);
		btnRemitDDDone.setOnClickListener(
			new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					saveExpenseReport();
				}
			}
		);
						
		// Its OK button closes the dialog and leaves through finishActivity, which returns the
		// current report id.
		alertAdd = new AlertDialog.Builder(this);
		alertAdd.setMessage("Failed to add your expense payment method. Your authentication has expired. Please log out and try again.");

		alertAdd.setNegativeButton("OK", 
			new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.cancel();
					finishActivity();
				}
			}
		);

		alertWarn = new AlertDialog.Builder(this);
		alertWarn.setNegativeButton("OK",
			new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.cancel();
				}
			}
		);		
		
		// A single progress dialog is shared: saveExpenseReport shows it, and finishActivity or
		// the failure paths dismiss it.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Saving your expense payment method...");
		editExpenseReportRemitMailResult = "";
				
		Intent receivedIntent = getIntent();
		// -9999 marks a missing report id and must stay the same value that
		// setCurrentReportAndShow checks for.
		reportId = receivedIntent.getIntExtra(EXTRA_REPORT_ID, -9999);
		reportMethodId = receivedIntent.getIntExtra(EXTRA_METHOD_ID, -1);
        
		if (reportMethodId == 6)
			ApplyHeaderText("Expenses - Wire");
		else
			ApplyHeaderText("Expenses - Direct Deposit");

		// Runs only after every listener and view has been set up. It assigns currentRemitInfo
		// before it fills the fields, and the watchers fired by that filling depend on it.
		setCurrentReportAndShow(reportId);
		
		ImageView ExpenseHelpIcon = (ImageView)findViewById(R.id.expensesHelpIcon);
		ExpenseHelpIcon.setOnClickListener(
			new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent(EditExpenseReportRemitDirectDepositActivity.this, ExpenseHelpActivity.class);
					boolean isGlobal = true;
					// The user counts as global only when the acknowledgement type reads "global"
					// in any letter case. Every other value sends false to the help screen.
					if (appState.getUserInfo().getTransfereeAcknowledgementType().toLowerCase().equals("global") == false)
						isGlobal = false;
					intent.putExtra("isGlobal", isGlobal);
			    	startActivityForResult(intent, 1);
                }
            }
		);
	}
	
    /**
     * Saves in two stages. First ExpenseUtils.updateRemittanceInfo runs. If it succeeds, the draft
     * report is sent through ServiceApi, and the reply comes back in UpdateExpenseReportResponded
     * and UpdateExpenseReportReturned.
     */
    private void saveExpenseReport() 
    {    
		// A submitted report cannot be edited, since showRemitInfo disables its fields, so saving
		// just leaves the screen.
		if (ExpenseUtils.isReportSubmitted(currentReport))
		{
			finishActivity();
		}
		else
		{
			pDialog.show();
			
			BankAccount acct;
			
			if (currentRemitInfo.getRemitAccount() == null)
				currentRemitInfo.setRemitAccount(new BankAccount());
			acct = currentRemitInfo.getRemitAccount();
			// The remittance carries only a bank account here, so any mailing address is cleared
			// before the info is stored.
			currentRemitInfo.setRemitAddress(null);
			currentRemitInfo.setRemitAccount(acct);
			// The method id is taken from the report itself, not from the EXTRA_METHOD_ID value
			// passed in.
			currentRemitInfo.setRemitMethodId(currentReport.getRemittanceMethodId());
			if (ExpenseUtils.updateRemittanceInfo(appState, currentReport.getExpenseReportId(), currentRemitInfo))
			{
				int reportId = currentReport.getExpenseReportId();
	    		// Reloads the cached report lists after the local update. It searches only the
	    		// group whose section name equals the draft status string, for the report with the
	    		// same id.
	    		List<ExpenseReportGroup> expenseReportGroups = ExpenseUtils.getExpenseReports(appState);
	    		ExpenseReportDetail temp = null;
	    		if (expenseReportGroups != null && expenseReportGroups.size() > 0)
	    		{
		    		for (int i = 0; i < expenseReportGroups.size(); i++)
		    		{
		    			if (expenseReportGroups.get(i).getSectionName().equals(getResources().getText(R.string.expense_report_status_draft)))
		    			{
		    				List<ExpenseReportDetail> expenseReports = expenseReportGroups.get(i).getElementList();
		    			
		    				if (expenseReports != null)
		    				{
								for (int j = 0; j < expenseReports.size(); j++)
				    			{
				    				temp = expenseReports.get(j);		    				
				    				if (temp.getExpenseReportId() == reportId)
				    				{
				    					currentReport = temp;
				    					break;
				    				}
				    			}
								// Applies to whatever currentReport holds after the search; if no
								// draft has the id, that is the report loaded earlier. The screen
								// then waits, with the progress dialog up, for the service
								// callbacks.
								currentReport.setReportType(appState);
								_svcApi.UpdateExpenseReport(this, currentReport);
							}
		    			}
		    		}
        		}
			}
			else
			{
				// The local update failed, so nothing is sent. The progress dialog closes and the
				// user stays on the screen and can try again.
				pDialog.dismiss();
				alertWarn.setMessage("Could not save payment method.");
				alertWarn.show();
			}
		}
		// Runs on every path, including just after finishActivity in the submitted case. The reply
		// refills the address book through SupportingEntitiesReturned.
		_svcApi.GetSupportingEntities(this, false);
		addressBookDataAdapter.notifyDataSetChanged();
    }
    
	/**
	 * Empties every text field and sets both spinners back to position 0. It does not touch the
	 * address book spinner, whose position-0 pick is what calls this.
	 */
	private void clearBankAccount()
	{
		edtDDAccountName.setText(null);
		
		spinDDAccountType.setSelection(0);
		
		spinDDState.setSelection(0);

		edtDDBankName.setText(null);
		edtDDCity.setText(null);
		edtDDRoutingNumber.setText(null);
		edtDDFinalAccountNumber.setText(null);
		edtDDBankPhoneNumber.setText(null);
	}
	
	/**
	 * Fills the screen from an account. Text fields are set only for non-null values, so a null
	 * value leaves the current text in place. Each spinner is matched by exact, case-sensitive
	 * text and falls back to position 0 when nothing matches.
	 */
	private void showBankAccount(BankAccount useAccount)
	{
		int x;

		if (useAccount.getAccountName() != null)
			edtDDAccountName.setText(useAccount.getAccountName());

		String acctType = useAccount.getAccountType();    			
		int index = 0;
        if (acctType != null)
        {
		    for (x=0;x<spinDDAccountType.getCount();x++)
		    {
	            // For example, a stored type of "checking" does not match a "Checking" entry, so
	            // the prompt at 0 is shown. The account type listener then writes nothing, and the
	            // stored type stays as it is.
	            if (spinDDAccountType.getItemAtPosition(x).equals(acctType))
	            {
	            	index = x;
	            	break;
	            }
		    }   
        }
	    
		spinDDAccountType.setSelection(index);

    	String state = useAccount.getBankState();
		index = 0;
        if (state != null)
        {
		    for (x=0;x<spinDDState.getCount();x++)
		    {
	            if (spinDDState.getItemAtPosition(x).equals(state))
	            {
	            	index = x;
	            	break;
	            }
		    }   
        }
	    
		spinDDState.setSelection(index);
    	
        // set the address book spinner to display the correct account
		
    	String account = useAccount.getAccountName();
		index = 0;
        if (account != null)
        {
		    for (x=0;x<spinDDAddressBook.getCount();x++)
		    {
	            if (spinDDAddressBook.getItemAtPosition(x).equals(account))
	            {
	            	index = x;
	            	break;
	            }
		    }   
        }
	    
		// The position is recorded first, so the selection event it causes leaves the fields as
		// they are; only a user's pick refills them from an entry or, at index 0, clears them.
		addressBookShownPos = index;
		spinDDAddressBook.setSelection(index);
    	
		// Setting these texts fires the watchers. Values equal to the stored ones, ignoring case,
		// leave isDirty as it was.
		if (useAccount.getBankName() != null)
	        edtDDBankName.setText(useAccount.getBankName());
		if (useAccount.getBankCity() != null)
	        edtDDCity.setText(useAccount.getBankCity());
		if (useAccount.getRoutingNumber() != null)
	        edtDDRoutingNumber.setText(useAccount.getRoutingNumber());
		if (useAccount.getAccountNumber() != null)
	        edtDDFinalAccountNumber.setText(useAccount.getAccountNumber());
		if (useAccount.getBankPhone() != null)
	    	edtDDBankPhoneNumber.setText(useAccount.getBankPhone());
	}
	
	
	/**
	 * Replaces acctTypeList with the prompt followed by each type description, in entity order,
	 * but only when the entities hold at least one type. Otherwise the list is left as it was,
	 * which may be null.
	 */
	private void getAccountTypes()
	{
		if (entities != null)
		{
			List<AccountType> accountTypes = entities.getAccountTypes();
			if (accountTypes != null && accountTypes.size() > 0)
			{
				acctTypeList = new ArrayList<String>();
				acctTypeList.add(accountTypePrompt);
				for (int x=0;x < accountTypes.size(); x++)
				{
					AccountType acctType = accountTypes.get(x);
					acctTypeList.add(acctType.getDescription());						
				}
			}				
		}	
	}
	
	private List<String> addressBookList = null;
	private ArrayAdapter<String> addressBookDataAdapter = null;

	/**
	 * Rebuilds the names for the address book spinner: the prompt at 0, then each direct deposit
	 * entry with a non-empty name, in list order. Duplicate names stay as separate rows, but the
	 * selection listener resolves every one of them to the first matching entry.
	 */
	private void getAddressBook()
	{
		// the address book adapter keeps a reference to this list, so refill it in place
		if (addressBookList == null)
			addressBookList = new ArrayList<String>();
		else
			addressBookList.clear();
    	addressBookList.add("Please Select Or Enter An Account");
    	
    	if (entities != null)
    	{
	        List<ExpenseRemittanceDirectDeposit> ddaccounts = entities.getAddressBook().getdirectDepositList();
	    	if (ddaccounts != null && ddaccounts.size() > 0)
	    	{
	    		for (int x=0; x < ddaccounts.size(); x++)
	    		{
	    			ExpenseRemittanceDirectDeposit ddaccount = ddaccounts.get(x);
	    			if (ddaccount.getAccountName() != null && !"".equals(ddaccount.getAccountName()))
	    			addressBookList.add(ddaccount.getAccountName());
	    		}
	    	}
    	}
	}
	
	/**
	 * Maps a description to the id of the first account type with exactly that description. It
	 * returns -1 for a null description, for missing entities, when there are no types, or when
	 * nothing matches.
	 */
	private int getAccountTypeCode(String description)
	{
		int result = -1;
		
		if (description != null)
		{
			if (entities != null)
			{
				List<AccountType> accountTypes = entities.getAccountTypes();
				if (accountTypes != null && accountTypes.size() > 0)
				{
					for (int x=0;x < accountTypes.size(); x++)
					{
						AccountType acctType = accountTypes.get(x);
						if (acctType.getDescription() != null)
						{
							if (acctType.getDescription().equals(description))
							{
								result = acctType.getId();
								break;	
							}
						}
					}						
				}				
			}	
		}
		
		return result;
	}
	
	/**
	 * The reverse of getAccountTypeCode: returns the description of the first type with the given
	 * id, or null when there are no entities or no match.
	 */
	private String getAccountTypeDescription(int code)
	{
		String result = null;
		
		if (entities != null)
		{
			List<AccountType> accountTypes = entities.getAccountTypes();
			if (accountTypes != null && accountTypes.size() > 0)
			{
				for (int x=0;x < accountTypes.size(); x++)
				{
					AccountType acctType = accountTypes.get(x);
					if (acctType.getId() == code)
					{
						result = acctType.getDescription();
						break;	
					}
				}						
			}				
		}
		
		return result;
	}
	
	/**
	 * Finds the report by id in every group of the cached lists, whereas the save path searches
	 * only drafts. For the -9999 id it creates a new report instead. It then takes that report's
	 * remittance info and shows it.
	 */
	private void setCurrentReportAndShow(int reportId)
	{
		if (reportId != -9999)
		{
    		List<ExpenseReportGroup> expenseReportGroups = ExpenseUtils.getExpenseReports(appState);
    		ExpenseReportDetail temp = null;
    		if (expenseReportGroups != null && expenseReportGroups.size() > 0)
    		{
	    		for (int i = 0; i < expenseReportGroups.size(); i++)
	    		{
	    			List<ExpenseReportDetail> expenseReports = expenseReportGroups.get(i).getElementList();
	    			if (expenseReports != null)
	    			{
		    			for (int j = 0; j < expenseReports.size(); j++)
		    			{
		    				temp = expenseReports.get(j);
		    				if (temp.getExpenseReportId() == reportId)
		    				{
		    					currentReport = temp;
		    					break;
		    				}
		    			}
	    			}
	    		}
    		}
		}
		else
		{
			currentReport = new ExpenseReportDetail(appState);
		}

		// The report id is kept on the account type spinner, where onSaveInstanceState reads it
		// back.
		spinDDAccountType.setTag(R.id.reportIdTag, reportId);
		// currentRemitInfo has to be assigned before showRemitInfo runs, because filling the
		// fields fires watchers that write into it.
		if (currentReport.getRemittanceInfo() == null)
			currentRemitInfo = new RemittanceInformation();
		else
			currentRemitInfo = currentReport.getRemittanceInfo();
				
		showRemitInfo(currentRemitInfo);
	}
	
	/**
	 * Shows the stored account, if there is one. It then enables or disables every input, the
	 * address book spinner and Done together, according to whether the report has been submitted.
	 */
	private void showRemitInfo(RemittanceInformation remittanceInfo)
	{	
		if (remittanceInfo.getRemitAccount() != null)
		{
			BankAccount bankInfo = remittanceInfo.getRemitAccount();
			showBankAccount(bankInfo);
		}

		if (remittanceInfo.getRemitAddress() != null)
		{
			remittanceInfo.getRemitAddress();
		}

		if (ExpenseUtils.isReportSubmitted(currentReport))
		{
			edtDDAccountName.setEnabled(false);
			spinDDAccountType.setEnabled(false);
			edtDDBankName.setEnabled(false);
			edtDDCity.setEnabled(false);
			spinDDState.setEnabled(false);
			edtDDRoutingNumber.setEnabled(false);
			edtDDFinalAccountNumber.setEnabled(false);
			edtDDBankPhoneNumber.setEnabled(false);
			btnRemitDDDone.setEnabled(false);
			spinDDAddressBook.setEnabled(false);	
		}
		else
		{
			edtDDAccountName.setEnabled(true);
			spinDDAccountType.setEnabled(true);
			edtDDBankName.setEnabled(true);
			edtDDCity.setEnabled(true);
			spinDDState.setEnabled(true);
			edtDDRoutingNumber.setEnabled(true);
			edtDDFinalAccountNumber.setEnabled(true);
			edtDDBankPhoneNumber.setEnabled(true);
			btnRemitDDDone.setEnabled(true);
			spinDDAddressBook.setEnabled(true);	
		}
	}
		
    /**
     * The home button takes the same unsaved-changes path as the back key. Any other item goes to
     * the superclass, and false is returned whatever the superclass returns.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        switch (item.getItemId()) 
        {
	        case android.R.id.home:    
	    		return handleBackButton();
	            
            default:
	        {	            	
	            super.onOptionsItemSelected(item);
				break;
	        }
        }
        return false;
    }


	/**
	 * Inflates the shared action bar menu and then hides every item in it, so the bar shows no
	 * menu options on this screen.
	 */
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.actionbar_menu_gone, menu);                        
		// hide all menu options
		for(int i=0 ; i<menu.size(); i++){
			menu.getItem(i).setVisible(false); 
		}
		return true;
	}	
    
    private void showMessageT(String title, String message) 
    {
    }

    /**
     * Only the back key is intercepted. handleBackButton always returns true, so that key is
     * consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	if (keyCode == KeyEvent.KEYCODE_BACK)
    		return handleBackButton();

    	return super.onKeyDown(keyCode, event);
    }
    
    /**
     * With unsaved changes, it asks whether to save: Yes runs saveExpenseReport and No leaves
     * through finishActivity without saving. With no changes it leaves at once. It returns true in
     * every case.
     */
    private boolean handleBackButton()
    {    	
	    if (isDirty)
	    {
	        new AlertDialog.Builder(EditExpenseReportRemitDirectDepositActivity.this)
	        .setIcon(android.R.drawable.ic_dialog_alert)
	        .setTitle("Unsaved Data")
	        .setMessage("You have made changes to this report.  Do you want to save?")
	        .setPositiveButton("Yes", new DialogInterface.OnClickListener()
	        {
	            public void onClick(DialogInterface dialog, int which)
	            {
                    saveExpenseReport();
	            }   
	        })
	        .setNegativeButton("No", new DialogInterface.OnClickListener()
	        {
	        	public void onClick(DialogInterface dialog, int which)
	            {
                    finishActivity();
	            }   
	        }).show(); 
	    }
	    else
	    {
            finishActivity();
	    }
	    return true;
    }

	/**
	 * The lifecycle overrides from here down to onStart only call their superclass methods.
	 */
	@Override
    public void onResume() 
	{
	    super.onResume();        
    }

    @Override
	protected void onDestroy() 
    {
    	super.onDestroy();
    }
    
    @Override
    public void onLowMemory() 
    {
        super.onLowMemory();
    }

    @Override
    protected void onPause() 
    {
        super.onPause();
    }

    @Override
    protected void onRestart()
    {
    	super.onRestart();
    }

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	/**
	 * Saves the visible field values, the report id kept on the account type spinner, the
	 * transferee type and the dirty flag, so they survive a recreation. All of it sits in one try
	 * block, so an exception part way through keeps only the keys written before it.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		try
		{
			outState.putString("TransfereeType", appState.getUserInfo().getTransfereeType()); 
			outState.putInt("ReportId", (Integer)spinDDAccountType.getTag(R.id.reportIdTag));
			outState.putString("AcctName", edtDDAccountName.getText().toString().trim());
			outState.putString("AcctType", spinDDAccountType.getSelectedItem().toString());
			outState.putString("BankName", edtDDBankName.getText().toString().trim());
			outState.putString("City", edtDDCity.getText().toString().trim());
			outState.putString("State", spinDDState.getSelectedItem().toString());
			outState.putString("RoutingNumber", edtDDRoutingNumber.getText().toString().trim());
			outState.putString("AcctNumber", edtDDFinalAccountNumber.getText().toString().trim());
			outState.putString("PhoneNumber", edtDDBankPhoneNumber.getText().toString().trim());
			outState.putBoolean("IsDirty", isDirty);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
	    super.onRestoreInstanceState(savedInstanceState);
	    try
	    {
	    	int index = 0;
	    	int reportId = savedInstanceState.getInt("ReportId");
	    	// Reloads the report from the cache first, which fills the fields from stored data.
	    	// The saved screen values below then overwrite them.
	    	setCurrentReportAndShow(reportId);
	    	
			String id = savedInstanceState.getString("TransfereeType");
			appState.getUserInfo().setTransfereeType(id);	    	
	    	spinDDAccountType.setTag(R.id.reportIdTag, reportId);
			// Each setText fires its watcher, so restored edits are written back into
			// currentRemitInfo and may set isDirty.
			edtDDAccountName.setText(savedInstanceState.getString("AcctName"));

	    	int x; 
	    	String temp = savedInstanceState.getString("AcctType");
	    	if (temp != null)
	    	{
			    for (x=0;x<spinDDAccountType.getCount();x++)
			    {
		            // Matched by exact text; a saved type that is no longer in the list falls back
		            // to the prompt at 0. The state spinner below follows the same rule.
		            if (spinDDAccountType.getItemAtPosition(x).equals(temp))
		            {
		            	index = x;
		            	break;
		            }
			    }   
		    }
			spinDDAccountType.setSelection(index);

			edtDDBankName.setText(savedInstanceState.getString("BankName"));
			edtDDCity.setText(savedInstanceState.getString("City"));
	    	index = 0;
	    	temp = savedInstanceState.getString("State");
	    	if (temp != null)
	    	{
			    for (x=0;x<spinDDState.getCount();x++)
			    {
		            if (spinDDState.getItemAtPosition(x).equals(temp))
		            {
		            	index = x;
		            	break;
		            }
			    }   
			}
			spinDDState.setSelection(index);
			edtDDRoutingNumber.setText(savedInstanceState.getString("RoutingNumber"));
			edtDDFinalAccountNumber.setText(savedInstanceState.getString("AcctNumber"));
			edtDDBankPhoneNumber.setText(savedInstanceState.getString("PhoneNumber"));
			// Read last, so the saved flag replaces whatever the watchers set while the fields
			// were being restored.
			isDirty = savedInstanceState.getBoolean("IsDirty");
	    }
	    catch (Exception e) 
	    {
	    	e.printStackTrace();
	    }
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);    	
	}

	/**
	 * Status callback for the report update. It always asks for fresh entities. Any code other
	 * than 200 closes the progress dialog and shows a warning, while success is left to
	 * UpdateExpenseReportReturned.
	 */
	public void UpdateExpenseReportResponded(int statusCode) 
	{
		Log.d("Update Expense Report Response", String.format("%d", statusCode));
		_svcApi.GetSupportingEntities(this, false);
		
		if (!(statusCode == 200))
		{
			if (pDialog.isShowing())
				pDialog.dismiss();
			alertWarn.setMessage("Could not save the current expense report.");
			alertWarn.show();
		}
	}
	
	/**
	 * Swaps the returned report into the cached lists in place of the one that was sent, makes it
	 * current so that finishActivity returns its id, and leaves the screen. A null report changes
	 * nothing here.
	 */
	public void UpdateExpenseReportReturned(ExpenseReportDetail returnedReport) 
	{
		if (returnedReport != null)
		{
			Log.d("Returned Expense Report", String.format("%d", returnedReport.getExpenseReportId()));			
			ExpenseUtils.removeOldReportAndAddNewReport(appState, currentReport, returnedReport);
			currentReport = returnedReport;
			finishActivity();			
		}
	}
	
	/**
	 * Every exit path ends here. It closes the progress dialog if it is open and returns RESULT_OK
	 * with the current report id under EXTRA_REPORT_ID, whether or not anything was saved.
	 */
	private void finishActivity()
	{
		if (pDialog.isShowing())
			pDialog.dismiss();
		
		Intent returnIntent = new Intent();
        returnIntent.putExtra(EXTRA_REPORT_ID, currentReport.getExpenseReportId());
        setResult(RESULT_OK,returnIntent);
        finish();
	}

	/**
	 * The status of the entities request is not used; only SupportingEntitiesReturned acts on the
	 * reply.
	 */
	@Override
	public void SupportingEntitiesResponded(int statusCode) 
	{
	}

	/**
	 * Keeps the new entities and refills addressBookList in place, so the existing adapter sees
	 * the new rows once notified. Account types are not rebuilt here, so the type spinner keeps
	 * the list made in onCreate.
	 */
	@Override
	public void SupportingEntitiesReturned(ExpenseSupportingEntities entities) 
	{
        this.entities = entities;
        getAddressBook();
        
        // The adapter is null if the reply arrives before onCreate has created it; the list is
        // refilled either way and shown when the adapter is built.
        if (addressBookDataAdapter != null)
        	addressBookDataAdapter.notifyDataSetChanged();
	}
}
