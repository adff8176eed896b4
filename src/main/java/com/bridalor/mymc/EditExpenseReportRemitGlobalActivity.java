/*
 * Lets the user choose how an expense report is reimbursed: a remittance method, a payment account
 * of that method's type, a reimbursement currency when the account carries none, and the currency
 * the expenses were incurred in. onCreate loads the report and the cached lookup lists from the
 * application object, then fills the spinners in order (method, accounts, incurred currency) and
 * decides which controls are enabled. The spinner listeners cascade: picking a method rebuilds the
 * account spinner, and picking an account rebuilds the currency display and the bank detail
 * fields. Any change from the stored values sets isDirty. Saving copies the choices into the
 * report's remittance record, stores it through ExpenseUtils and sends the draft report to the
 * server; the screen closes once the server returns the updated report.
 */
package com.bridalor.mymc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bridalor.data.BankAccount;
import com.bridalor.data.ExpenseCurrency;
import com.bridalor.data.ExpenseReportDetail;
import com.bridalor.data.ExpenseReportGroup;
import com.bridalor.data.ExpenseSupportingEntities;
import com.bridalor.data.MailingAddress;
import com.bridalor.data.RemittanceInformation;
import com.bridalor.data.RemittanceMethod;
import com.bridalor.mymc.common.SimpleSpinnerListAdapter;
import com.bridalor.mymc.common.SimpleSpinnerListItem;
import com.bridalor.mymc.service.ServiceApi;
import com.bridalor.mymc.service.ServiceApiListeners;

import java.util.ArrayList;
import java.util.List;

public class EditExpenseReportRemitGlobalActivity extends MainActivity  implements ServiceApiListeners.UpdateExpenseReport 
{
	/**
	 * Shown while the server update runs; dismissed by finishActivity or by a non-200 response in
	 * UpdateExpenseReportResponded.
	 */
	ProgressDialog pDialog;
	String editExpenseReportRemitMailResult;
	private Spinner spinGlobalRemitMethod;
	private Spinner spinIncurredCurrency, spinReimbursementCurrencyType;
	private Spinner spinGlobalRemitAccount;
	private TextView txtGlobalRemitAddress, txtGlobalFinancialInstitution, txtGlobalAccountNumber;
	private Button btnRemitGlobalDone;
	private Sirva appState;
	AlertDialog.Builder alertAdd, alertWarn;
	public static final String EXTRA_REPORT_ID = "reportId";
	private ServiceApi _svcApi;
	/**
	 * Set by setCurrentReport, either to the matching cached report or to a new one, and replaced
	 * again after a save and after the server reply.
	 */
	private ExpenseReportDetail currentReport = null;
	/**
	 * Either the report's own remittance record or a new one given an empty BankAccount, so the
	 * getRemitAccount() calls in the setup methods have an object to read.
	 */
	private RemittanceInformation currentRemitInfo = null;
	private ExpenseSupportingEntities entities = null;
	private List<BankAccount> paymentAccounts = null;
	/**
	 * Set by the spinner listeners when a choice differs from the stored remittance data; read
	 * only by handleBackButton to decide whether to offer a save.
	 */
	private boolean isDirty = false;
	private List<SimpleSpinnerListItem> remitMethodList = null;
	private List<SimpleSpinnerListItem> remitBankAcctList = null;
	private List<SimpleSpinnerListItem> incurredCurrencyList = null;
	private List<SimpleSpinnerListItem> reimbursementCurrencyList = null;
	/**
	 * Counts the incurred-currency spinner's first selection callback, so that the selection made
	 * while building the screen is not taken as a user change.
	 */
	private int initialLoad;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expenses_payment_global);
		TextView breadcrumbText = (TextView) findViewById(R.id.breadcrumbText);
		breadcrumbText.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				handleBackButton();
			}
		});	
		Button btnRemitGlobalDone = (Button) findViewById(R.id.btnRemitGlobalDone);
		btnRemitGlobalDone.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				SavePaymentMethod();
			}
		});	
		// Reset before SetupIncurredCurrency attaches its listener, because that listener reads
		// the counter on its first callback.
		initialLoad = 0;
		appState = (Sirva)getApplicationContext();
		// Both lookup lists must be loaded before the Setup methods run, since these build every
		// spinner from entities and paymentAccounts.
		entities = ExpenseUtils.getExpenseSupportingEntities(appState);
		paymentAccounts = ExpenseUtils.getPaymentAccounts(appState);
		_svcApi  = new ServiceApi(appState.getApplicationServiceExpenseBaseUrl(), appState.getUserInfo().getToken(), this);
		super.ApplyHeaderText("Expenses");
		super.ApplySubHeaderTitle("Payment Method");
		spinGlobalRemitMethod = (Spinner) findViewById(R.id.spinGlobalRemitMethod);
		spinGlobalRemitAccount = (Spinner) findViewById(R.id.spinGlobalRemitAccount);
		spinReimbursementCurrencyType = (Spinner) findViewById(R.id.spnReimbursementCurrencyType);	
		spinIncurredCurrency = (Spinner) findViewById(R.id.spinIncurredCurrency);
		txtGlobalRemitAddress = (TextView) findViewById(R.id.txtGlobalRemitAddress);
		txtGlobalFinancialInstitution = (TextView) findViewById(R.id.txtGlobalFinancialInstitution);
		txtGlobalAccountNumber = (TextView) findViewById(R.id.txtGlobalAccountNumber);
		// Shown until an account is picked and SetupBankAccountDetails writes the bank's city and
		// state here.
		txtGlobalRemitAddress.setText("N/A");
		Intent intent = getIntent();
		// -9999 marks a missing extra; setCurrentReport then builds a new report instead of
		// searching the cache.
		int reportId = intent.getIntExtra(EXTRA_REPORT_ID, -9999);
		// Must come before the Setup calls, which all read currentReport and currentRemitInfo.
		setCurrentReport(reportId);
		SetupRemitMethod();
		// Fills the account spinner with accounts of type "Check" first; when the method spinner
		// reports its selection, its listener calls SetupBankAccount again with the chosen
		// method's name.
		SetupBankAccount("Check");
		SetupIncurredCurrency();
		// Runs after the spinners exist because it enables or disables them; in every branch it
		// leaves the Done button disabled until ValidateSubmitDraft turns it on.
		ApplyCanEdit();		
		alertAdd = new AlertDialog.Builder(this);		
		// Its OK button closes the dialog and then leaves the screen through finishActivity,
		// returning the report id.
		alertAdd.setMessage("Failed to add your expense payment method. Your authentication has expired. Please log out and try again.");	
		alertAdd.setNegativeButton("OK", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				dialog.cancel();
				finishActivity();
			}
		});
		// Its message is set where it is shown, in UpdateExpenseReportResponded; OK only closes
		// the dialog and keeps the user on this screen.
		alertWarn = new AlertDialog.Builder(this);		
		alertWarn.setNegativeButton("OK", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				dialog.cancel();				
			}
		});
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Saving your expense payment method...");
		editExpenseReportRemitMailResult="";
		spinReimbursementCurrencyType.setPrompt("N/A");
		ImageView ExpenseHelpIcon=(ImageView)findViewById(R.id.expensesHelpIcon);
		ExpenseHelpIcon.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				//open help activity		
				Intent intent = new Intent(EditExpenseReportRemitGlobalActivity.this, ExpenseHelpActivity.class);					
				boolean isGlobal = false;
				// The help screen gets isGlobal true only when the acknowledgement type equals
				// "global" ignoring case, so "Global" and "GLOBAL" count as well.
				if (appState.getUserInfo().getTransfereeAcknowledgementType().toLowerCase().equals("global")) isGlobal = true;
				intent.putExtra("isGlobal", isGlobal);
				startActivityForResult(intent, 1);
			}
		});		
	}	
	

	/**
	 * Selects the item whose id equals id exactly; with no match the spinner falls back to
	 * position 0, which is the placeholder when one has been inserted. Example: items [USD, EUR]
	 * and id "EUR" selects position 1, while id "GBP" selects position 0, USD.
	 */
	private void SetSimpleSpinnerSelectedAtId(Spinner s, String id, List<SimpleSpinnerListItem> items)
	{
		SimpleSpinnerListAdapter adapter = (SimpleSpinnerListAdapter) s.getAdapter();
        int position = 0;
		for (SimpleSpinnerListItem item : items){
			if (item.getItemId().equals(id)){
				position = adapter.getPosition(item);
				break;
			}
		}
		
		s.setSelection(position);
	}

	/**
	 * Same as the id lookup, but compares display text ignoring case, so "check" finds an item
	 * shown as "Check"; with no match position 0 is selected.
	 */
	private void SetSimpleSpinnerSelectedAtDescription(Spinner s, String text, List<SimpleSpinnerListItem> items)
	{
		SimpleSpinnerListAdapter adapter = (SimpleSpinnerListAdapter) s.getAdapter();
        int position = 0;
		for (SimpleSpinnerListItem item : items){
			if (item.getItemDisplayText().equalsIgnoreCase(text)){
				position = adapter.getPosition(item);
				break;
			}
		}
		
		s.setSelection(position);
	}
	

	/**
	 * A method is listed only if at least one payment account has an account type equal to that
	 * method's description, ignoring case. Example: methods Check and Wire with accounts only of
	 * type "wire" yields the single item Wire.
	 */
	public void SetupRemitMethod()
	{
		// populate remit method drop down
		remitMethodList = new ArrayList<SimpleSpinnerListItem>();
		if (entities != null && (entities.getRemittanceMethods() != null) && (entities.getRemittanceMethods().size() > 0))       		 
		{
			for (RemittanceMethod m : entities.getRemittanceMethods()){
				if (GetAccountsByType(m.getDescription()).size() > 0){				
					remitMethodList.add(new SimpleSpinnerListItem(String.valueOf(m.getId()), m.getDescription()));
				}
			}
		}
		
		final SimpleSpinnerListAdapter methodDataAdapter = new SimpleSpinnerListAdapter(this, remitMethodList);
		spinGlobalRemitMethod.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
			{
				spinGlobalRemitMethod.setBackgroundResource(R.color.transparent);
				
				// pos indexes remitMethodList directly, so the list must stay in the same order as
				// the adapter's items, including the placeholder at index 0.
				SimpleSpinnerListItem selectedItem = remitMethodList.get(pos); 
				// The "-1" placeholder selects nothing, so picking it neither rebuilds the
				// accounts nor marks the form dirty.
				if (!selectedItem.getItemId().equalsIgnoreCase("-1"))
				{	
					SetupBankAccount(selectedItem.getItemDisplayText());
					// When the chosen method differs from the stored one, the shown bank details
					// belong to the old account, so they are blanked and the form is marked dirty.
					if (currentRemitInfo.getRemitMethodId() != GetRemitMethodIdByMethodName(selectedItem.getItemDisplayText())){
						isDirty = true;
						txtGlobalAccountNumber.setText("");
						txtGlobalFinancialInstitution.setText("");
						txtGlobalRemitAddress.setText("");
					}


					// After the first real pick the "Select Method" placeholder is removed, and
					// the selection moves down one place to stay on the same item. Example: list
					// [Select Method, Check, Wire] with Wire at pos 2 becomes [Check, Wire] with
					// pos 1 selected.
					if (remitMethodList.get(0).getItemId().equalsIgnoreCase("-1")){
						remitMethodList.remove(0);
				    	methodDataAdapter.notifyDataSetChanged();
				    	spinGlobalRemitMethod.setSelection(pos-1);
					}

					ValidateSubmitDraft();				
				}				
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{
			    
			}				
		});
		spinGlobalRemitMethod.setAdapter(methodDataAdapter);
	
		// A stored account type means a method was saved before, so that method is selected by
		// name; otherwise the placeholder is inserted first and selected.
		if ((currentRemitInfo.getRemitAccount().getAccountType() != null) && (currentRemitInfo.getRemitAccount().getAccountType().length() > 0))
			SetSimpleSpinnerSelectedAtDescription(spinGlobalRemitMethod, GetRemitMethodNameByMethodId(currentRemitInfo.getRemitMethodId()), remitMethodList);	
		else 
		{
			remitMethodList.add(0, (new SimpleSpinnerListItem("-1", "Select Method")));
			spinGlobalRemitMethod.setSelection(0);
		}
	}

	/**
	 * Enables the Done button once a method and an incurred currency are both chosen; it never
	 * disables the button again.
	 */
	private void ValidateSubmitDraft()
	{
		if ((spinGlobalRemitMethod.getSelectedItemId() >= 0) && (spinIncurredCurrency.getSelectedItemId() > 0))	
		   	findViewById(R.id.btnRemitGlobalDone).setEnabled(true);			
	}

	/**
	 * Rebuilds the account list for one method name, keeping accounts whose type equals the name
	 * ignoring case, and each item's id is the account's external id.
	 */
	private void SetupBankAccount(String remitMethod)
	{
		// populate payment account drop down
		remitBankAcctList = new ArrayList<SimpleSpinnerListItem>();
		if (paymentAccounts != null)       		 
		{
			for (BankAccount b : paymentAccounts){
				if (b.getAccountType().equalsIgnoreCase(remitMethod))
					remitBankAcctList.add(new SimpleSpinnerListItem(String.valueOf(b.getExternalAccountId()), b.getAccountName()));
			}
		}
		
		final SimpleSpinnerListAdapter acctDataAdapter = new SimpleSpinnerListAdapter(this, remitBankAcctList);
		spinGlobalRemitAccount.setAdapter(acctDataAdapter);
		spinGlobalRemitAccount.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
			{
				SimpleSpinnerListItem selectedItem = remitBankAcctList.get(pos); 
				if (!selectedItem.getItemId().equalsIgnoreCase("-1"))
				{		
					// The chosen account is found again by its external id among paymentAccounts;
					// a different id from the stored one marks the form dirty.
					BankAccount selectedAccount = GetAccountById(selectedItem.getItemId());
					if ((currentRemitInfo.getRemitAccount().getExternalAccountId() != null) && 
								(!selectedAccount.getExternalAccountId().equalsIgnoreCase(currentRemitInfo.getRemitAccount().getExternalAccountId()))) {
						isDirty = true;
					}
					if (selectedAccount != null)
					{
						// Shows either the account's fixed currency or the currency picker, then
						// the bank's address, name and number.
						SetupReimbursementCurrency(selectedAccount);		
						SetupBankAccountDetails(selectedAccount);
					}
					
					// Placeholder removal works as for the method spinner: the "-1" item goes and
					// the selection shifts down by one to keep the same account.
					if (remitBankAcctList.get(0).getItemId().equalsIgnoreCase("-1")){
						remitBankAcctList.remove(0);
				    	acctDataAdapter.notifyDataSetChanged();
				    	spinGlobalRemitAccount.setSelection(pos-1);
					}
				}				
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{
			}
		});
		spinGlobalRemitAccount.setAdapter(acctDataAdapter);			

		// The stored account is preselected only when it exists and the stored method id matches
		// the method the list is being built for; otherwise the list gets a "Select Account"
		// placeholder at index 0.
		if ((currentRemitInfo.getRemitAccount().getExternalAccountId() != null) && (currentRemitInfo.getRemitAccount().getExternalAccountId().length() > 0) && 
				(currentRemitInfo.getRemitMethodId() == GetRemitMethodIdByMethodName(remitMethod))){
			SetSimpleSpinnerSelectedAtId(spinGlobalRemitAccount, currentRemitInfo.getRemitAccount().getExternalAccountId(), remitBankAcctList);					
		}
		else 
		{
			remitBankAcctList.add(0, (new SimpleSpinnerListItem("-1", "Select Account")));
			spinGlobalRemitAccount.setSelection(0);
		}
	}
	
	/**
	 * An account with its own currency shows that code as fixed text with the spinner hidden; an
	 * account without one shows a spinner of all expense currencies so the user can choose.
	 * IsFormValid and SavePaymentMethod tell the two cases apart by the text view's visibility.
	 */
	private void SetupReimbursementCurrency(BankAccount selectedAccount)
	{
		TextView txtReimbursementCurrency = (TextView) findViewById(R.id.txtReimbursementCurrency);	
		if (selectedAccount == null) {
			// INVISIBLE keeps the spinner's space in the layout, while the text view is removed
			// with GONE.
			spinReimbursementCurrencyType.setVisibility(View.INVISIBLE);
			txtReimbursementCurrency.setVisibility(View.GONE);
			txtReimbursementCurrency.setText("");
			return;
		} else {
			if ((selectedAccount.getAccountCurrency() != null) && (selectedAccount.getAccountCurrency().length() > 0))
			{
				spinReimbursementCurrencyType.setVisibility(View.GONE);
				txtReimbursementCurrency.setVisibility(View.VISIBLE);
				txtReimbursementCurrency.setText(selectedAccount.getAccountCurrency());
			}
			else 
			{
				spinReimbursementCurrencyType.setVisibility(View.VISIBLE);
				txtReimbursementCurrency.setVisibility(View.GONE);
				txtReimbursementCurrency.setText("");		

				// Each item's id is the currency code and its display text is the currency
				// description.
				reimbursementCurrencyList = new ArrayList<SimpleSpinnerListItem>();
				if (entities != null && (entities.getRemittanceMethods() != null) && (entities.getRemittanceMethods().size() > 0))       		 
				{
					for (ExpenseCurrency c : entities.getExpenseCurrency()){
						reimbursementCurrencyList.add(new SimpleSpinnerListItem(c.getCode(), String.format("%s", c.getDescription())));						
					}
				}

				final SimpleSpinnerListAdapter currDataAdapter = new SimpleSpinnerListAdapter(this, reimbursementCurrencyList);
				spinReimbursementCurrencyType.setOnItemSelectedListener(new OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
					{
						spinReimbursementCurrencyType.setBackgroundResource(R.color.transparent);
						boolean invalid = false;
						
						SimpleSpinnerListItem selectedItem = reimbursementCurrencyList.get(pos); 
						if (!invalid && !selectedItem.getItemId().equalsIgnoreCase("-1"))
						{									
							// Picking a code other than the stored account currency marks the form
							// dirty; with no stored currency nothing is marked.
							if ((currentRemitInfo.getRemitAccount().getAccountCurrency() != null) && (!selectedItem.getItemId().equalsIgnoreCase(currentRemitInfo.getRemitAccount().getAccountCurrency()))) {
								isDirty = true;
							}								

							if (reimbursementCurrencyList.get(0).getItemId().equalsIgnoreCase("-1")){
								reimbursementCurrencyList.remove(0);
								currDataAdapter.notifyDataSetChanged();
								spinReimbursementCurrencyType.setSelection(pos-1);
							}
						}				
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) 
					{
					}					
				});
				spinReimbursementCurrencyType.setAdapter(currDataAdapter);

				// A currency saved with the remittance account is preselected by its code.
				if ((currentRemitInfo.getRemitAccount().getAccountCurrency() != null)	&& (currentRemitInfo.getRemitAccount().getAccountCurrency().length() > 0)){
					if ((currentRemitInfo.getRemitAccount().getAccountCurrency() != null) && (currentRemitInfo.getRemitAccount().getAccountCurrency().length() > 0))
						SetSimpleSpinnerSelectedAtId(spinReimbursementCurrencyType, currentRemitInfo.getRemitAccount().getAccountCurrency(), reimbursementCurrencyList);
					else 
					{
						SetSimpleSpinnerSelectedAtId(spinReimbursementCurrencyType, currentReport.getErRemitCurrencyType(), reimbursementCurrencyList);					
					}
				}
				else {
					// In this branch the account has no currency, so the outcome depends on
					// submission: a report not yet submitted gets a "Select" placeholder, and a
					// submitted one shows the report's stored remit currency.
					if (((selectedAccount.getAccountCurrency() != null) && (selectedAccount.getAccountCurrency().length() != 0)) || !ExpenseUtils.isReportSubmitted(currentReport)){
						reimbursementCurrencyList.add(0, (new SimpleSpinnerListItem("-1", "Select")));
						spinReimbursementCurrencyType.setSelection(0);							
					}
					else
						SetSimpleSpinnerSelectedAtId(spinReimbursementCurrencyType, currentReport.getErRemitCurrencyType(), reimbursementCurrencyList);					
				}
			}
		}	
	}

	/**
	 * Builds the incurred-currency spinner from the expense currency list, preselecting the
	 * report's stored code or else inserting a "Select" placeholder.
	 */
	private void SetupIncurredCurrency()
	{		
		incurredCurrencyList = new ArrayList<SimpleSpinnerListItem>();		
		if (entities != null && (entities.getExpenseCurrency() != null) && (entities.getExpenseCurrency().size() > 0))       		 
		{
			for (ExpenseCurrency c : entities.getExpenseCurrency()){
				incurredCurrencyList.add(new SimpleSpinnerListItem(c.getCode(), String.format("%s", c.getDescription())));						
			}
		}

		final SimpleSpinnerListAdapter currDataAdapter = new SimpleSpinnerListAdapter(this, incurredCurrencyList);
		spinIncurredCurrency.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
			{
				int lineCount;
				spinIncurredCurrency.setBackgroundResource(R.color.transparent);
				// The first callback comes from building the screen and only advances initialLoad;
				// every later one counts as a user change and, when the report has line items,
				// calls ExpenseUtils.invalidateLineItems on them.
				if (initialLoad != 0){
					isDirty = true;
					lineCount = currentReport.getErLineItemCount();
					if (lineCount > 0){
						ExpenseUtils.invalidateLineItems(currentReport);
					}				
				}
				else initialLoad++;

				boolean invalid = false;
				String selectedValue = incurredCurrencyList.get(pos).getItemId();

				SimpleSpinnerListItem selectedItem = incurredCurrencyList.get(pos); 
				if (!invalid && !selectedItem.getItemId().equalsIgnoreCase("-1"))
				{									
					// The report's incurred currency is updated as soon as a real code is chosen,
					// before any save.
					currentReport.setErIncurredCurrencyType(selectedValue);

					if (incurredCurrencyList.get(0).getItemId().equalsIgnoreCase("-1")){
						incurredCurrencyList.remove(0);
						currDataAdapter.notifyDataSetChanged();
						spinIncurredCurrency.setSelection(pos-1);
					}
				}
				// Runs for every selection, including the placeholder, so the Done button is
				// enabled once both required spinners hold real choices.
				ValidateSubmitDraft();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{
			}
		});
		spinIncurredCurrency.setAdapter(currDataAdapter);
		if (currentReport.getErIncurredCurrencyType() != null && currentReport.getErIncurredCurrencyType().length() > 0){
			SetSimpleSpinnerSelectedAtId(spinIncurredCurrency, currentReport.getErIncurredCurrencyType(), incurredCurrencyList);
		}
		else {
			incurredCurrencyList.add(0, (new SimpleSpinnerListItem("-1", "Select")));
			spinIncurredCurrency.setSelection(0);
		}
	}
	
	/**
	 * Address text is the city followed by a space, then the state, each skipped when blank.
	 * Example: city "Lyon" and a blank state gives "Lyon ".
	 */
	private void SetupBankAccountDetails(BankAccount selectedAccount)
	{		
		StringBuilder address = new StringBuilder();
		if ((selectedAccount.getBankCity() != null) && (selectedAccount.getBankCity().trim().length() > 0))
			address.append(String.format("%s ", selectedAccount.getBankCity()));
		
		if ((selectedAccount.getBankState() != null) && (selectedAccount.getBankState().trim().length() > 0))
			address.append(String.format("%s",selectedAccount.getBankState()));
	
		txtGlobalRemitAddress.setText(address.toString());	
		if (selectedAccount.getAccountName() != null){
			txtGlobalFinancialInstitution.setText(selectedAccount.getBankName());
		}
		if (selectedAccount.getAccountNumber() != null){
			txtGlobalAccountNumber.setText(selectedAccount.getAccountNumber());
		}
	}
	
	/**
	 * Looks for the report with the given id in every cached group; for -9999 a new report is
	 * built from the application object.
	 */
	private void setCurrentReport(int reportId)
	{
		if (reportId != -9999) 
		{
			List<ExpenseReportGroup> expenseReportGroups = ExpenseUtils.getExpenseReports(appState);
			if(expenseReportGroups != null && expenseReportGroups.size() > 0) 
			{  
				for(int i = 0; i < expenseReportGroups.size(); i++) 
				{   
					List<ExpenseReportDetail> expenseReports = expenseReportGroups.get(i).getElementList();
					if (expenseReports != null) 
					{  
						for(int j = 0; j < expenseReports.size(); j++) 
						{
							ExpenseReportDetail temp = expenseReports.get(j);
							if (temp.getExpenseReportId() == reportId) {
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
		
		// A report without remittance data gets a new record with an empty BankAccount, so later
		// reads of its account fields have an object to work on.
		if (currentReport.getRemittanceInfo() == null){
			currentRemitInfo = new RemittanceInformation();
			currentRemitInfo.setRemitAccount(new BankAccount());
		}
		else 
		{
			currentRemitInfo = currentReport.getRemittanceInfo();
		}
	}

	@SuppressLint("DefaultLocale")
	private void showRemitInfo(RemittanceInformation remittanceInfo)
	{
		//make sure spinner has methodName is selected
		String method = String.format("%d", remittanceInfo.getRemitMethodId());
		int x, methodIndex = 0;
		for (x=0; x< spinGlobalRemitMethod.getCount(); x++)
		{
			if (spinGlobalRemitMethod.getItemAtPosition(x).equals(method))
			{
				methodIndex = x;
				break;
			}				
		}
		spinGlobalRemitMethod.setSelection(methodIndex);
		// Tags the method spinner with the report id, as onRestoreInstanceState also does.
		spinGlobalRemitMethod.setTag(R.id.reportIdTag, currentReport.getExpenseReportId());
		
		if (remittanceInfo.getRemitAccount() != null)
		{
			BankAccount bankInfo = remittanceInfo.getRemitAccount();
			
			int acctIndex = 0;
			String acctName = bankInfo.getAccountName();
			for (x=0; x< spinGlobalRemitAccount.getCount(); x++) 
			{
				if (spinGlobalRemitAccount.getItemAtPosition(x).equals(acctName)) 
				{
					acctIndex = x;
					break;
				}
			}
			spinGlobalRemitAccount.setSelection(acctIndex);			
			if (bankInfo.getBankName() != null) {
				txtGlobalFinancialInstitution.setText(bankInfo.getBankName());
			}
			if (bankInfo.getAccountNumber() != null) {
				txtGlobalAccountNumber.setText(bankInfo.getAccountNumber());
			}
		}
		// When the record has a mailing address, its first line replaces the bank address text.
		if (remittanceInfo.getRemitAddress() != null)
		{		
			MailingAddress addrInfo = remittanceInfo.getRemitAddress();
			if (addrInfo.getLine1() != null){
				txtGlobalRemitAddress.setText(addrInfo.getLine1());
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
    	getSupportMenuInflater().inflate(R.menu.actionbar_menu_gone, menu);	
    	for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setVisible(false);
		}
		return true;
	}	
	
	/**
	 * A submitted report cannot change, so Done just closes. Otherwise the form is checked, the
	 * chosen account's fields are copied into the remittance account, the record is saved with
	 * ExpenseUtils.updateRemittanceInfo, and the draft report is sent to the server. The screen
	 * closes later, in UpdateExpenseReportReturned.
	 */
	public void SavePaymentMethod()
	{
		//do action on click
		boolean readyToPost = false;
	  	if (ExpenseUtils.isReportSubmitted(currentReport))
	  	{
	  		finishActivity();
	  	}
	  	else 
	  	{
		  	readyToPost = IsFormValid();

		  	if (readyToPost)
		  	{
		  		// Guarantees an account object to copy into, since acct is written field by field
		  		// below.
		  		if (currentRemitInfo.getRemitAccount() == null) {
		  			currentRemitInfo.setRemitAccount(new BankAccount());
		  		} 
		  		BankAccount acct = currentRemitInfo.getRemitAccount();
		  		// IsFormValid has ruled out the placeholders, so the selected items here are real
		  		// methods and accounts, and GetAccountById finds the account.
		  		String RemitMethodName = ((SimpleSpinnerListItem) spinGlobalRemitMethod.getSelectedItem()).getItemDisplayText();
		  		BankAccount selectedAcct = GetAccountById(((SimpleSpinnerListItem) spinGlobalRemitAccount.getSelectedItem()).getItemId());		  		
		  		acct.setExternalAccountId(selectedAcct.getExternalAccountId());
		  		acct.setAccountName(selectedAcct.getAccountName());
		  		acct.setAccountTypeId(selectedAcct.getAccountTypeId());
		  		acct.setAccountType(selectedAcct.getAccountType());
		  		acct.setBankName(selectedAcct.getBankName());
		  		acct.setBankCity(selectedAcct.getBankCity());
		  		acct.setBankState(selectedAcct.getBankState());
		  		acct.setRoutingNumber(selectedAcct.getRoutingNumber());
		  		acct.setAccountNumber(selectedAcct.getAccountNumber());
		  		acct.setBankPhone(selectedAcct.getBankPhone());
				TextView txtReimbursementCurrency = (TextView) findViewById(R.id.txtReimbursementCurrency);	
		  		// A GONE text view means the account had no currency of its own and the user
		  		// picked one from the spinner; otherwise the fixed code shown in the text view is
		  		// used.
		  		if (txtReimbursementCurrency.getVisibility()==View.GONE){
			  		acct.setAccountCurrency(((SimpleSpinnerListItem) spinReimbursementCurrencyType.getSelectedItem()).getItemId());
		  		}
		  		else {
		  			acct.setAccountCurrency(txtReimbursementCurrency.getText().toString());
		  		}
		  		// The remittance address is cleared because this screen records bank accounts, not
		  		// mailing addresses.
		  		currentRemitInfo.setRemitAddress(null);
		  		currentRemitInfo.setRemitAccount(acct);
		  		currentRemitInfo.setRemitMethodId(GetRemitMethodIdByMethodName(RemitMethodName));
		  		currentReport.setErIncurredCurrencyType(((SimpleSpinnerListItem) spinIncurredCurrency.getSelectedItem()).getItemId());
		  		// The report's remit currency is kept equal to the account currency just chosen.
		  		currentReport.setErRemitCurrencyType(acct.getAccountCurrency());		  		
		  		if (ExpenseUtils.updateRemittanceInfo(appState, currentReport.getExpenseReportId(), currentRemitInfo)){	
		  			int reportId = currentReport.getExpenseReportId();
		  			List<ExpenseReportGroup> expenseReportGroups = ExpenseUtils.getExpenseReports(appState);
		  			if(expenseReportGroups != null && expenseReportGroups.size() > 0) 
		  			{  
		  				for(int i = 0; i < expenseReportGroups.size(); i++) 
		  				{   
		  					// Only the group whose section name equals the draft status text is
		  					// searched, so the server update is sent only for reports found among
		  					// the drafts; if none matches, nothing is sent and the screen stays
		  					// open.
		  					if (expenseReportGroups.get(i).getSectionName().equals(getResources().getText(R.string.expense_report_status_draft)))
		  					{
			  					List<ExpenseReportDetail> expenseReports = expenseReportGroups.get(i).getElementList();
			  					if (expenseReports != null) 
			  					{  
			  						for(int j = 0; j < expenseReports.size(); j++) 
			  						{
			  							ExpenseReportDetail temp = expenseReports.get(j);
			  							if (temp.getExpenseReportId() == reportId) {
			  								// currentReport is switched to the cached instance
			  								// from the list, which the server update is then built
			  								// from.
			  								currentReport = temp;
			  								break;
			  							}							
			  						}
			  						
			  						currentReport.setReportType(appState);
			  		                
			  		            	//force update expense report on server
			  		                pDialog.setMessage("Saving Payment Info...");
			  		                pDialog.show();
			  		                // The call is asynchronous; its results arrive in
			  		                // UpdateExpenseReportResponded and
			  		                // UpdateExpenseReportReturned, with the progress dialog left
			  		                // showing until then.
			  		                _svcApi.UpdateExpenseReport(this, currentReport);
			  					}
		  					}
		  				}
		  			}     	
		  		}
		  	}
	  	}
 	}	
	

	/**
	 * Runs every check without stopping early, so all invalid spinners turn red at once; each
	 * spinner's listener clears the red background on its next selection.
	 */
	private boolean IsFormValid()
	{
		boolean retval = true;
        if (((SimpleSpinnerListItem) spinGlobalRemitMethod.getSelectedItem()).getItemId().equalsIgnoreCase("-1")) 
        {
        	retval = false;
        	spinGlobalRemitMethod.setBackgroundResource(R.color.red);
        }
        // The account check is skipped when the account spinner has no selected item, for example
        // when it has no entries.
        if ((spinGlobalRemitAccount.getSelectedItem() != null) && (((SimpleSpinnerListItem)spinGlobalRemitAccount.getSelectedItem()).getItemId().equalsIgnoreCase("-1")))
        {
        	retval = false;
        	spinGlobalRemitAccount.setBackgroundResource(R.color.red);
        }
        TextView txtReimbursementCurrency = (TextView) findViewById(R.id.txtReimbursementCurrency);	
        // The reimbursement currency is checked only when the picker is the visible control,
        // meaning the chosen account has no currency of its own.
        if (txtReimbursementCurrency.getVisibility()==View.GONE && spinReimbursementCurrencyType.getVisibility()==View.VISIBLE)
        {
	        if (((SimpleSpinnerListItem) spinReimbursementCurrencyType.getSelectedItem()).getItemId().equalsIgnoreCase("-1"))
	        {
	        	retval = false;
	        	spinReimbursementCurrencyType.setBackgroundResource(R.color.red);
	        }
        }
        if (((SimpleSpinnerListItem) spinIncurredCurrency.getSelectedItem()).getItemId().equalsIgnoreCase("-1"))
		{
			retval = false;
			spinIncurredCurrency.setBackgroundResource(R.color.red);
		}		
        return retval;
	}	
	
	/**
	 * A submitted report, or a user without rights to add or edit reports, gets every control
	 * disabled. Otherwise the controls are enabled, but Done stays off until ValidateSubmitDraft
	 * sees a method and an incurred currency.
	 */
	private void ApplyCanEdit()
	{
		if (ExpenseUtils.isReportSubmitted(currentReport)) {
			this.findViewById(R.id.spinGlobalRemitMethod).setEnabled(false);
			this.findViewById(R.id.spinGlobalRemitAccount).setEnabled(false);
			this.findViewById(R.id.spinIncurredCurrency).setEnabled(false);
			this.findViewById(R.id.spnReimbursementCurrencyType).setEnabled(false);
			this.findViewById(R.id.txtGlobalRemitAddress).setEnabled(false);
			this.findViewById(R.id.txtGlobalFinancialInstitution).setEnabled(false);
			this.findViewById(R.id.txtGlobalAccountNumber).setEnabled(false);
			this.findViewById(R.id.btnRemitGlobalDone).setEnabled(false);		
		}
    	else
    	{
        	if (ExpenseUtils.CanUserAddEditReports(appState))
        	{
        		this.findViewById(R.id.spinGlobalRemitMethod).setEnabled(true);
    			this.findViewById(R.id.spinGlobalRemitAccount).setEnabled(true);
    			this.findViewById(R.id.spinIncurredCurrency).setEnabled(true);
    			this.findViewById(R.id.spnReimbursementCurrencyType).setEnabled(true);
        		this.findViewById(R.id.txtGlobalRemitAddress).setEnabled(true);
        		this.findViewById(R.id.txtGlobalFinancialInstitution).setEnabled(true);
        		this.findViewById(R.id.txtGlobalAccountNumber).setEnabled(true);
        		this.findViewById(R.id.btnRemitGlobalDone).setEnabled(false);
        	}
        	else {
     			this.findViewById(R.id.spinGlobalRemitMethod).setEnabled(false);
    			this.findViewById(R.id.spinGlobalRemitAccount).setEnabled(false);
    			this.findViewById(R.id.spinIncurredCurrency).setEnabled(false);
    			this.findViewById(R.id.spnReimbursementCurrencyType).setEnabled(false);
    			this.findViewById(R.id.txtGlobalRemitAddress).setEnabled(false);
    			this.findViewById(R.id.txtGlobalFinancialInstitution).setEnabled(false);
    			this.findViewById(R.id.txtGlobalAccountNumber).setEnabled(false);
    			this.findViewById(R.id.btnRemitGlobalDone).setEnabled(false);
        	}
    	}		
	}
		
	/**
	 * The Home button goes through the same unsaved-changes check as the Back key; other items are
	 * passed to the base class, yet the method still returns false for them.
	 */
	@Override
   	public boolean onOptionsItemSelected(MenuItem item) {
       	boolean handled = false; 
       	
       	switch (item.getItemId()) 
     			{
       			//home
       			case android.R.id.home: 
       				handled = handleBackButton();
       			break;
       			default:
       				super.onOptionsItemSelected(item);
       			break;
     			}
		return handled;
   	}	
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, so the system never closes the screen directly and
        // handleBackButton decides instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
        	return handleBackButton();
        }
        // Else the component views must handle the button event.
        return super.onKeyDown(keyCode, event);
    }	
    
    /**
     * With unsaved changes the user is asked whether to save: Yes runs the full save, which closes
     * the screen only after the server replies, and No discards the changes and closes now. It
     * always returns true.
     */
    private boolean handleBackButton()
    {
        if (isDirty) {
        	new AlertDialog.Builder(this)
        		.setIcon(android.R.drawable.ic_dialog_alert)
        		.setTitle("Unsaved Data")
        		.setMessage("You have made changes to this report.  Do you want to save?")
        		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				SavePaymentMethod();
        			}
        		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				finishActivity();
        				           
        			}
        		}).show();
        }
        else finishActivity();
    	return true;
    }
    
    /**
     * The progress dialog is dismissed before finish() so it is not left attached to a closing
     * window; the caller gets RESULT_OK with the report id.
     */
    private void finishActivity() {
    	if (pDialog.isShowing()) {
        	pDialog.dismiss();
        }
		Intent returnIntent = new Intent();
		returnIntent.putExtra(EXTRA_REPORT_ID, currentReport.getExpenseReportId());
		setResult(RESULT_OK,returnIntent);        	
		finish();    	
    }	
	
	/**
	 * These lifecycle overrides only delegate to the base class and add no behavior.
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
	public void onLowMemory () {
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
	protected void onStop(){
	   super.onStop();
	}
	
	@Override
	protected void onStart(){
	  super.onStart();
	}
	
	/**
	 * Stores the report id, the chosen method and account ids, and the three detail texts.
	 * getSelectedItem() returns null on a spinner with no selection, which would throw during the
	 * cast; the catch keeps that from failing the save, though keys after the failure are then not
	 * written.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstance) {
		super.onSaveInstanceState(savedInstance);		
		try {
			savedInstance.putString("TransfereeType", appState.getUserInfo().getTransfereeType());
			savedInstance.putInt("ReportId", currentReport.getExpenseReportId());
	        savedInstance.putString("RemitMethod", ((SimpleSpinnerListItem) spinGlobalRemitMethod.getSelectedItem()).getItemId());
	        savedInstance.putString("RemitAcct", ((SimpleSpinnerListItem) spinGlobalRemitAccount.getSelectedItem()).getItemId());
	        savedInstance.putString("RemitAddress", txtGlobalRemitAddress.getText().toString().trim());				
	        savedInstance.putString("FinancialInst", txtGlobalFinancialInstitution.getText().toString().trim());
	        savedInstance.putString("AcctNumber", txtGlobalAccountNumber.getText().toString().trim());
		} catch (Exception  e) { e.printStackTrace(); }
	}
	
	/**
	 * Runs after onCreate has built the spinners, so it reloads the report and reselects the saved
	 * method and account by comparing item ids, falling back to position 0 when an id is not
	 * found.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		try {
			int x, reportId = savedInstanceState.getInt("ReportId");
			setCurrentReport(reportId);
			// Writes the saved transferee type back onto the shared user info object.
			appState.getUserInfo().setTransfereeType(savedInstanceState.getString("TransfereeType"));
			spinGlobalRemitMethod.setTag(R.id.reportIdTag, reportId);
			
			int index = 0;
			String temp = savedInstanceState.getString("RemitMethod");
			if (temp != null) 
			{		
				for(x=0; x<spinGlobalRemitMethod.getCount(); x++)
				{
					if (((SimpleSpinnerListItem) spinGlobalRemitMethod.getItemAtPosition(x)).getItemId().equals(temp))
					{
						index = x;
						break;
					}
				}				
			}
			spinGlobalRemitMethod.setSelection(index);
			
			index = 0;
			temp = savedInstanceState.getString("RemitAcct");
			if (temp != null) 
			{
				for(x=0; x<spinGlobalRemitAccount.getCount(); x++)
				{
					if (((SimpleSpinnerListItem) spinGlobalRemitAccount.getItemAtPosition(x)).getItemId().equals(temp))
					{
						index = x;
						break;
					}
				}
			}
			spinGlobalRemitAccount.setSelection(index);
	
			// The detail texts are restored last, replacing what the account listeners may have
			// written while the selections were being restored.
			txtGlobalRemitAddress.setText(savedInstanceState.getString("RemitAddress"));
			txtGlobalFinancialInstitution.setText(savedInstanceState.getString("FinancialInst"));
			txtGlobalAccountNumber.setText(savedInstanceState.getString("AcctNumber"));		
		} catch (Exception  e) { e.printStackTrace(); }
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) { 
		super.onConfigurationChanged(newConfig);
	}	

	/**
	 * Matches the external account id ignoring case and returns null when no payment account has
	 * that id.
	 */
	private BankAccount GetAccountById(String id)
	{
		if (paymentAccounts != null)       		 
		{
			for (BankAccount b : paymentAccounts){
				if (b.getExternalAccountId().equalsIgnoreCase(id)){
					return b;
				}
			}
		}
		return null;
	}

	/**
	 * Returns a new list, empty when there are no accounts or none of the given type, so callers
	 * can use size() without a null check.
	 */
	private List<BankAccount> GetAccountsByType(String remitType)
	{
		List<BankAccount> retval = new ArrayList<BankAccount>();
		if (paymentAccounts != null)       		 
		{
			for (BankAccount b : paymentAccounts)
			{
				if (b.getAccountType().equalsIgnoreCase(remitType))
					retval.add(b);
			}
		}
		return retval;
	}
	
	/**
	 * Looks up a method id from its description, ignoring case, and returns -1 when no method
	 * matches. A stored id is never -1 in that case, so the comparisons in the listeners treat an
	 * unknown name as a change.
	 */
	private int GetRemitMethodIdByMethodName(String acctType)
	{
		if (entities != null && entities.getRemittanceMethods() != null)       		 
		{
			for (RemittanceMethod item : entities.getRemittanceMethods())
			{
				if (item.getDescription().equalsIgnoreCase(acctType))
					return item.getId();
			}
		}
		return -1;
	}
	
	/**
	 * Returns an empty string when no method has the id; the description lookup then matches
	 * nothing and selects position 0.
	 */
	private String GetRemitMethodNameByMethodId(int id)
	{
		if (entities != null && entities.getRemittanceMethods() != null)       		 
		{
			for (RemittanceMethod item : entities.getRemittanceMethods())
			{
				if (item.getId() == id)
					return item.getDescription();
			}
		}
		return "";
	}
	
	@Override
	public void UpdateExpenseReportResponded(int statusCode) {
		Log.d("Update Expense Report Response", String.format("%d", statusCode));
		if (statusCode != 200) 
		{
			if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
			//todo: handle errors
			alertWarn.setMessage("Could not save the current expense report.");
			alertWarn.show();
		}		
	}

	@Override
	public void UpdateExpenseReportReturned(ExpenseReportDetail returnedReport) {
		// The server's copy replaces the old report in the cached groups and becomes
		// currentReport, so finishActivity returns the id of the report the server sent back.
		if (returnedReport != null) {
			  Log.d("Returned Expense Report", String.format("%d", returnedReport.getExpenseReportId()));	
              ExpenseUtils.removeOldReportAndAddNewReport(appState, currentReport, returnedReport);
              currentReport = returnedReport;
              finishActivity();
		}
	}	
}
