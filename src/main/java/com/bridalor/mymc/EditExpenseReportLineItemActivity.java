/*
 * Activity screen that edits one line item of an expense report. It copies the chosen item out of
 * the stored report list, binds its period dates, category and subcategory, amount, description
 * and currency conversion fields to widgets, and sends the whole report to the expense service on
 * save. The widget listeners write each change straight into the copy in currentLineItem and set
 * isDirty, which handleBackButton uses to offer a save before leaving. When the user is global or
 * incurred-currency conversion is allowed (conversion mode), the amount field holds the incurred
 * amount, and the exchange section turns it into a submitted amount by multiplying it by a rate:
 * the user types the rate under "Override", and the service supplies it under "Interbank". Outside
 * that mode the amount field holds the line amount itself. Saving runs ExpenseUtils.updateLineItem
 * and then ServiceApi.UpdateExpenseReport, and the screen finishes with the report id once the
 * service returns the updated report.
 */
package com.bridalor.mymc;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bridalor.data.CurrencyConversion;
import com.bridalor.data.ExpenseCategory;
import com.bridalor.data.ExpenseReportDetail;
import com.bridalor.data.ExpenseReportGroup;
import com.bridalor.data.ExpenseReportLineItemDetail;
import com.bridalor.data.ExpenseSupportingEntities;
import com.bridalor.mymc.service.ServiceApi;
import com.bridalor.mymc.service.ServiceApiListeners;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Handles every button click in onClick, and receives the results of the two service calls it
 * starts (report update and currency conversion) through the callback methods at the end of the
 * class.
 */
public class EditExpenseReportLineItemActivity extends MainActivity implements View.OnClickListener,
		ServiceApiListeners.UpdateExpenseReport, ServiceApiListeners.ExpenseCurrencyConversion
{
	private ImageButton btnLineItemDone;
	/**
	 * The period buttons also act as state: while their text is still the layout placeholder
	 * (expense_report_period_start or expense_report_period_end), enableDisableCalculateButton
	 * treats that date as unset.
	 */
	private Button btnPeriodStart;
	private Button btnPeriodEnd;
	private Spinner spinCategory;
	private Spinner spinSubCategory;
	private EditText edtLineItemAmount;
	private TextView txtExpenseLineAmountCurrency;
	/**
	 * Holds the conversion widgets and is shown only in conversion mode; see onCreate.
	 */
	private LinearLayout layExpenseLineGlobal;
	private TextView txtExpenseLineCurrencyConversion;
	private Spinner spnExpenseLineCurrencyConversion;
	private Button btnLineItemCalculate;
	/**
	 * While this button shows the expense_line_item_set string, no exchange date counts as chosen;
	 * enableDisableCalculateButton and the Calculate click both compare against that text.
	 */
	private Button btnExpenseLineExchangeDate;
	private EditText edtExpenseLineExchangeRate;
	private EditText edtExpenseLineSubmittedAmount;
	private TextView txtExpenseLineSubmittedAmountCurrency;
	private EditText edtLineDescription;
	
	/**
	 * alertAdd and alertBad close the screen through finishActivity when OK is pressed, while
	 * alertWarn only dismisses itself; alertWarn is reused for many messages, so its message (and
	 * sometimes title) is set right before each show.
	 */
	AlertDialog.Builder alertAdd;
	AlertDialog.Builder alertWarn;
	AlertDialog.Builder alertBad;

	/**
	 * Shared by saving and by the conversion lookup; its message is replaced before each show, and
	 * the service callbacks or finishActivity dismiss it.
	 */
	ProgressDialog pDialog;

	private Sirva appState;
	private ServiceApi _svcApi;

	/**
	 * Report entry found in the ExpenseUtils report list; saveExpenseReport swaps it for the
	 * matching draft entry, and UpdateExpenseReportReturned swaps it for the report the service
	 * sends back.
	 */
	private ExpenseReportDetail currentReport = null;
	/**
	 * Working copy of the item being edited; the stored list entry changes only through
	 * ExpenseUtils.updateLineItem in saveExpenseReport.
	 */
	private ExpenseReportLineItemDetail currentLineItem = null;
	
	private List<ExpenseCategory> categories = null;
	/**
	 * These lists are handed to the spinner adapters as their backing data, so childCategories is
	 * refilled in place by getChildCategories rather than replaced, letting notifyDataSetChanged
	 * show the new subcategories.
	 */
	private List<String>parentCategories = null;
	private List<String>childCategories = null;
	private ArrayAdapter<String> categoryDataAdapter = null;
	private ArrayAdapter<String> subCategoryDataAdapter = null;
	
	/**
	 * Holds the category tree read once in onCreate; the lookup helpers all read their categories
	 * from it.
	 */
	private ExpenseSupportingEntities entities = null;
	private List<String> currencyConversionList = null;
	private ArrayAdapter<String> currencyConversionDataAdapter = null;
	
	String editExpenseReportLineItemResult;
	
	/**
	 * Set by every recorded edit and by clearExchangeFields; when true, the back paths ask whether
	 * to save first.
	 */
	private boolean isDirty = false;
	
	/**
	 * Intent extra keys; onCreate reads both with -9999 as the default meaning "not supplied", and
	 * finishActivity returns EXTRA_REPORT_ID to the caller.
	 */
	public static final String EXTRA_REPORT_ID = "reportId";
	public static final String EXTRA_LINE_ITEM_ID = "lineItemId";
	
	/**
	 * Ids passed to showDialog and matched in onCreateDialog to choose which date picker and
	 * listener to build.
	 */
	private static final int EXCHANGE_DATE_DIALOG_ID = 997;
	private static final int FROM_DATE_DIALOG_ID = 998;
	private static final int TO_DATE_DIALOG_ID = 999;
	
	/**
	 * Stores the picked exchange date on the item and on the button text.
	 */
	private DatePickerDialog.OnDateSetListener exchangeDatePickerListener = new DatePickerDialog.OnDateSetListener()
	{
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay)
		{
			// DatePicker months start at zero, as GregorianCalendar expects, so choosing 5 March
			// arrives as (year, 2, 5) and needs no adjustment.
			GregorianCalendar c = new GregorianCalendar(selectedYear, selectedMonth, selectedDay);
			btnExpenseLineExchangeDate.setText(ExpenseUtils.dtFormat.format(c.getTime()));
			btnExpenseLineExchangeDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			isDirty = true;
			currentLineItem.setLiExchangeDate(c.getTime());
			// Only in conversion mode with the Override method does a new exchange date matter;
			// Calculate is enabled outright and only the submitted amount is cleared, keeping the
			// date just chosen and the typed rate.
			if (ExpenseUtils.isUserGlobal(appState) || appState.AllowIncurredCurrencyConversion())
			{
				// Enable/Disable calculate button.
				if (currentLineItem.getLiExchangeMethod() != null && currentLineItem.getLiExchangeMethod().equalsIgnoreCase("Override"))
				{
					enableDisableCalculateButton(true);
					clearExchangeFields(false, false, true);
				}
			}
		}
	};
	
	/**
	 * Stores the new period start; in conversion mode it also wipes the exchange date, the rate
	 * and the submitted amount under either method, because the Interbank lookup in onClick uses
	 * the period start as its date.
	 */
	private DatePickerDialog.OnDateSetListener fromDatePickerListener = new DatePickerDialog.OnDateSetListener()
	{
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay)
		{
			GregorianCalendar c = new GregorianCalendar(selectedYear, selectedMonth, selectedDay);
			btnPeriodStart.setText(ExpenseUtils.dtFormat.format(c.getTime()));
			btnPeriodStart.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			isDirty = true;
			currentLineItem.setLiPeriodStart(c.getTime());
			if (ExpenseUtils.isUserGlobal(appState) || appState.AllowIncurredCurrencyConversion())
			{
				// Enable/Disable calculate button; reset exchange fields.
				boolean isOverride = false;
				if (currentLineItem.getLiExchangeMethod() != null)
				{
					isOverride = currentLineItem.getLiExchangeMethod().equalsIgnoreCase("Override");
				}
				enableDisableCalculateButton(isOverride);
				clearExchangeFields(true, true, isOverride);
			}
		}        	
	};
	
	/**
	 * Stores the new period end and only rechecks whether Calculate may be pressed; unlike the
	 * start date it clears no exchange values.
	 */
	private DatePickerDialog.OnDateSetListener toDatePickerListener = new DatePickerDialog.OnDateSetListener()
	{
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay)
		{
			GregorianCalendar c = new GregorianCalendar(selectedYear, selectedMonth, selectedDay);
			btnPeriodEnd.setText(ExpenseUtils.dtFormat.format(c.getTime()));
			btnPeriodEnd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			isDirty = true;
			currentLineItem.setLiPeriodEnd(c.getTime());
			if (ExpenseUtils.isUserGlobal(appState) || appState.AllowIncurredCurrencyConversion())
			{
				// Enable/Disable calculate button.
				boolean isOverride = false;
				if (currentLineItem.getLiExchangeMethod() != null)
				{
					isOverride = currentLineItem.getLiExchangeMethod().equalsIgnoreCase("Override");
				}
				enableDisableCalculateButton(isOverride);
			}
		}
	};
	
	/**
	 * Builds the widgets and their listeners before loading the item, because showLineItem and the
	 * listeners both read widget fields that must already be bound.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.expenses_line_item);

		TextView breadcrumbText = (TextView) this.findViewById(R.id.breadcrumbText);
		breadcrumbText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				handleBackButton();
			}
		});

		appState = ((Sirva)getApplicationContext());
		// The service client takes the expense base URL and the signed-in user's token, and
		// reports back through this activity's callback methods.
		_svcApi = new ServiceApi(appState.getApplicationServiceExpenseBaseUrl(), appState.getUserInfo().getToken(), this);
		
		super.ApplyHeaderText("Expense Line Item");

		entities = ExpenseUtils.getExpenseSupportingEntities(appState);
		
		// getCategories fills parentCategories only when the entities and their category list
		// exist; the first parent's children seed the subcategory spinner.
		getCategories();
		if (parentCategories != null && parentCategories.size() > 0)
		{
			getChildCategories(parentCategories.get(0));
		}
		else
		{
			// With no categories both spinners show a single "None" entry; getParentCode and
			// getChildCode then find nothing and return 0.
			parentCategories = new ArrayList<String>();
			parentCategories.add("None");
			childCategories = new ArrayList<String>();
			childCategories.add("None");
		}
		
		btnPeriodStart = (Button)findViewById(R.id.btnExpenseLineFromDate);
		btnPeriodStart.setOnClickListener(this);
        
        btnPeriodEnd = (Button)findViewById(R.id.btnExpenseLineToDate);
        btnPeriodEnd.setOnClickListener(this);
        
        
            spinCategory = (Spinner) findViewById(R.id.spnExpenseLineCategory);
            categoryDataAdapter = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_item, parentCategories);
            categoryDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        spinCategory.setAdapter(categoryDataAdapter);
        // Spinner also reports selections made in code, such as setSelection in showLineItem, so
        // this runs during setup too; comparing codes before setting isDirty keeps such selections
        // from counting as edits when the code already matches.
        spinCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
    		@Override
    		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    		{
    			try
    			{
    				String selectedValue = parent.getItemAtPosition(pos).toString();	
    				if (selectedValue != null)					
    				{
    					// Maps the chosen description back to its category id, or 0 when none has
    					// that description.
    					int tmp= getParentCode(selectedValue);
    					// Refills the shared childCategories list with the new parent's children;
    					// notifyDataSetChanged below makes the subcategory spinner show them.
    					getChildCategories(selectedValue);		
    					if (tmp != currentLineItem.getLiCategory()) {
    						isDirty = true;
    					}
    					currentLineItem.setLiCategory(tmp);
    					subCategoryDataAdapter.notifyDataSetChanged();
    					
    					// Keeps the item's subcategory when the new parent has a child with that
    					// code, otherwise falls back to the first child; for example, switching to
    					// a parent whose children lack the stored code selects position 0 and
    					// stores that child's id, or 0 when the parent has no children.
    					String subCategory = setSelectedSubCategory(currentLineItem.getLiCategory(), currentLineItem.getLiSubCategory());
		    			tmp = getChildCode(currentLineItem.getLiCategory(), subCategory);
	    				if (tmp != currentLineItem.getLiSubCategory()) {
		    				currentLineItem.setLiSubCategory(tmp);
	    				}
    				}
    			}
    			catch (NullPointerException npe)
    			{}
    		}
    		@Override
    		public void onNothingSelected(AdapterView<?> parent)
    		{}
        });
     
            spinSubCategory = (Spinner) findViewById(R.id.spnExpenseLineSubCategory);
            subCategoryDataAdapter = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_item, childCategories);
            subCategoryDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        spinSubCategory.setAdapter(subCategoryDataAdapter);
        // Stores the subcategory code under the item's current category; isDirty is set only when
        // the code differs, so selections made in code during setup do not count as edits.
        spinSubCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
    		@Override
    		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    		{
    			try
    			{
    				String selectedValue = parent.getItemAtPosition(pos).toString();
    				if (selectedValue != null) {					
    					
	    				int tmp = getChildCode(currentLineItem.getLiCategory(), selectedValue);
	    				if (tmp != currentLineItem.getLiSubCategory()) {
		    				isDirty = true;
	    				}
	    				currentLineItem.setLiSubCategory(tmp);
    				}
    			}
    			catch (NullPointerException npe)
    			{}
    		}
    		@Override
    		public void onNothingSelected(AdapterView<?> parent)
    		{}
        });
        
        edtLineItemAmount = (EditText)findViewById(R.id.edtExpenseLineAmount);
        // Outside conversion mode the typed value is the line amount; in conversion mode it is the
        // incurred amount and any derived exchange values are reset.
        edtLineItemAmount.addTextChangedListener(new TextWatcher()
        {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Picks the stored field this text corresponds to, so the comparison below matches
				// what showLineItem put into the field.
				double currentAmt = (ExpenseUtils.isUserGlobal(appState) || appState.AllowIncurredCurrencyConversion()) ?
						currentLineItem.getLiIncurredAmount() : currentLineItem.getLiAmount();
				// Returns early when the text parses to the stored value, so setText calls during
				// setup or restore that put back the same number do not mark the item dirty.
				if (s == null || getIncurredAmount() == currentAmt)
				{
					return;
				}
				
				isDirty = true;
				if (!ExpenseUtils.isUserGlobal(appState) && !appState.AllowIncurredCurrencyConversion())
				{
					currentLineItem.setLiAmount(getIncurredAmount());
				}
				else
				{
					currentLineItem.setLiIncurredAmount(getIncurredAmount());
					
					// Enable/Disable calculate button; reset exchange fields.
					boolean isOverride = false;
					if (currentLineItem.getLiExchangeMethod() != null)
					{
						isOverride = currentLineItem.getLiExchangeMethod().equalsIgnoreCase("Override");
					}
					enableDisableCalculateButton(isOverride);
					// A new incurred amount invalidates the derived values: the exchange date, the
					// rate and the submitted amount are all cleared, and the exchange widgets are
					// enabled only for Override.
					clearExchangeFields(true, true, isOverride);
				}
			}
        });
        // Selecting the whole text on focus lets a new amount replace the old one rather than be
        // appended to it.
        edtLineItemAmount.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					edtLineItemAmount.selectAll();
				}
			}
        });
        
        txtExpenseLineAmountCurrency = (TextView)findViewById(R.id.txtExpenseLineAmountCurrency);
        
        layExpenseLineGlobal = (LinearLayout)findViewById(R.id.layExpenseLineGlobal);
        // The same conversion-mode test recurs throughout the class and decides which amount
        // fields are used.
        if (ExpenseUtils.isUserGlobal(appState) || appState.AllowIncurredCurrencyConversion())
        {
        	layExpenseLineGlobal.setVisibility(View.VISIBLE);
        }
        else
        {
        	layExpenseLineGlobal.setVisibility(View.GONE);
        }
        
        txtExpenseLineCurrencyConversion = (TextView)findViewById(R.id.txtExpenseLineCurrencyConversion);
        
        spnExpenseLineCurrencyConversion = (Spinner) findViewById(R.id.spnExpenseLineCurrencyConversion);
        // Fixed method names; "Override" is the string every listener compares against, ignoring
        // case.
        currencyConversionList = new ArrayList<String>();
        currencyConversionList.add("Interbank");
        currencyConversionList.add("Override");
        currencyConversionDataAdapter = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_item, currencyConversionList);
        currencyConversionDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        // Apply the adapter to the spinner
        spnExpenseLineCurrencyConversion.setAdapter(currencyConversionDataAdapter);
        spnExpenseLineCurrencyConversion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
    		@Override
    		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    		{
    			try
    			{
    				String selectedValue = parent.getItemAtPosition(pos).toString();
    				// Only a method different from the stored one, ignoring case, counts as a
    				// change; switching method clears the date, the rate and the submitted amount,
    				// and enables the date and rate inputs only for Override.
    				if (selectedValue != null && !selectedValue.equalsIgnoreCase(currentLineItem.getLiExchangeMethod()))
    				{
    					isDirty = true;
    					currentLineItem.setLiExchangeMethod(selectedValue);
    					
    					// Enable/Disable calculate button; reset exchange fields.
						boolean isOverride = selectedValue.equalsIgnoreCase("Override");
    					enableDisableCalculateButton(isOverride);
						clearExchangeFields(true, true, isOverride);
    				}
    			}
    			catch (NullPointerException npe)
    			{}
    		}
    		@Override
    		public void onNothingSelected(AdapterView<?> parent)
    		{}
        });
        
		btnLineItemCalculate = (Button)findViewById(R.id.btnLineItemCalculate);
		btnLineItemCalculate.setOnClickListener(this);
		
		btnExpenseLineExchangeDate = (Button)findViewById(R.id.btnExpenseLineExchangeDate);
		btnExpenseLineExchangeDate.setOnClickListener(this);
		
		edtExpenseLineExchangeRate = (EditText)findViewById(R.id.edtExpenseLineExchangeRate);
		// Parses the typed rate and stores it on the item when it differs from the stored rate.
		edtExpenseLineExchangeRate.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{}

			@Override
			public void afterTextChanged(Editable s)
			{
				double currentRate = getExchangeRate();
				if (s == null || currentRate == currentLineItem.getLiExchangeRate())
				{
					return;
				}
				
				isDirty = true;
				currentLineItem.setLiExchangeRate(currentRate);
				boolean isOverride = (currentLineItem.getLiExchangeMethod() != null) ?
						currentLineItem.getLiExchangeMethod().equalsIgnoreCase("Override") : false;
				
				// Under Override a new rate makes the old submitted amount stale, so only that
				// amount is cleared and Calculate is enabled; under Interbank the rate is stored
				// without touching other fields.
				if ((ExpenseUtils.isUserGlobal(appState) || appState.AllowIncurredCurrencyConversion()) && isOverride)
				{
					// Enable/Disable calculate button.
					enableDisableCalculateButton(true);
					clearExchangeFields(false, false, true);
				}
			}
		});
		
		edtExpenseLineSubmittedAmount = (EditText)findViewById(R.id.edtExpenseLineSubmittedAmount);
		
		txtExpenseLineSubmittedAmountCurrency = (TextView)findViewById(R.id.txtExpenseLineSubmittedAmountCurrency);
		
        edtLineDescription = (EditText)findViewById(R.id.edtExpenseLineDescription);
        // Stores the description as typed; the case-insensitive comparison means a change only in
        // letter case, such as "Taxi" to "TAXI", is neither stored nor marked dirty here, though
        // saveExpenseReport still reads the field's text.
        edtLineDescription.addTextChangedListener(new TextWatcher()
        {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{}

			@Override
			public void afterTextChanged(Editable s)
			{
				if (s == null ||
					    (
					    currentLineItem.getLiDescription() != null 
					    && s.toString().equalsIgnoreCase(currentLineItem.getLiDescription())
					    )
				)
				{
					return;
				}
				
				isDirty = true;
				currentLineItem.setLiDescription(s.toString());
			}
        });

        btnLineItemDone = (ImageButton)findViewById(R.id.btnLineItemDone);
        btnLineItemDone.setOnClickListener(this);
        
        alertAdd = new AlertDialog.Builder(this);
        alertAdd.setMessage("Failed to add your expense line item. Your authentication has expired. Please log out and try again.");
        alertAdd.setNegativeButton("OK", new DialogInterface.OnClickListener()
    	{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				finishActivity();
			}
    	});
        
        alertWarn = new AlertDialog.Builder(this);
        alertWarn.setNegativeButton("OK", new DialogInterface.OnClickListener()
        {
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
        
        alertBad = new AlertDialog.Builder(this);
        alertBad.setNegativeButton("OK", new DialogInterface.OnClickListener()
        {
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				finishActivity();
			}
		});
        
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Saving your expense line item...");
        
        editExpenseReportLineItemResult = "";
        
        Intent receivedIntent = getIntent();
		// A value of -9999 means the extra was absent; setCurrentReportAndLineItemAndShow treats a
		// missing report id as an error and a missing line item id as a new item.
		int reportId = receivedIntent.getIntExtra(EXTRA_REPORT_ID, -9999);
		int lineItemId = receivedIntent.getIntExtra(EXTRA_LINE_ITEM_ID, -9999);
		
		// Setup continues after this alert, and pressing OK closes the screen through
		// finishActivity.
		if (entities == null || entities.getExpenseCategories() == null)
		{
			alertBad.setMessage("Unable to retrieve line item Categories.  Please try again later.");
			alertBad.show();
		}
		
		setCurrentReportAndLineItemAndShow(reportId, lineItemId);

		// Items opened with no positive line amount start with cleared exchange fields;
		// clearExchangeFields also sets isDirty, so leaving such an item prompts to save.
		if (currentLineItem != null && currentLineItem.getLiAmount() <= 0.0)
		{
			clearExchangeFields(true, true, "Override".equals(currentLineItem.getLiExchangeMethod()));
		}
		
		ImageView ExpenseHelpIcon = (ImageView) findViewById(R.id.expensesHelpIcon);
		// Passes whether the user's acknowledgement type is "global", compared after lowercasing,
		// so "Global" and "GLOBAL" both give true.
		ExpenseHelpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               Intent intent = new Intent(EditExpenseReportLineItemActivity.this, ExpenseHelpActivity.class);
               
               boolean isGlobal = true;
                   String transfereeAckType = appState.getUserInfo().getTransfereeAcknowledgementType().toLowerCase();
                   String expectedString = "global";
                   if(!transfereeAckType.equals(expectedString))
                   {
                	   isGlobal = false;
                   }
                   intent.putExtra("isGlobal", isGlobal);
                  startActivityForResult(intent, 1);
            }
        });
	}
	
	/**
	 * Enables Calculate only when the inputs the chosen method needs are present; does nothing for
	 * a submitted report, whose button showLineItem has already disabled.
	 */
	private void enableDisableCalculateButton(boolean isOverride)
	{
		if (ExpenseUtils.isReportSubmitted(currentReport))
		{
			return;
		}
		
		boolean disable = false;
		double incurredAmt = getIncurredAmount();
		double exchangeRate = getExchangeRate();
		// Under Override the exchange date must be set and both rate and amount must be positive;
		// both methods then also need both period dates and a positive amount. For example,
		// Override with a date, rate 1.1 and amount 50 but a period start still showing its
		// placeholder stays disabled.
		if (isOverride &&
			    (btnExpenseLineExchangeDate.getText().equals(getString(R.string.expense_line_item_set))
				|| exchangeRate <= 0 || incurredAmt <= 0)
			)
		{
			disable = true;
		}
		else if (btnPeriodStart.getText().equals(getString(R.string.expense_report_period_start))
				|| btnPeriodEnd.getText().equals(getString(R.string.expense_report_period_end))
				|| incurredAmt <= 0
				)
		{
			disable = true;							
		}
		
		if (disable)
		{
			btnLineItemCalculate.setEnabled(false);
		}
		else
		{
			btnLineItemCalculate.setEnabled(true);
		}
	}
	
	/**
	 * Resets derived exchange values after an input they depend on changes: the flags choose
	 * whether the date and the rate go too, while the submitted amount is always zeroed, and the
	 * inputs are then enabled for Override and disabled otherwise.
	 */
	private void clearExchangeFields(boolean clearDate, boolean clearRate, boolean isOverride)
	{
		if (ExpenseUtils.isReportSubmitted(currentReport))
		{
			return;
		}
		
		if (clearDate)
		{
			currentLineItem.setLiExchangeDate(null);
			btnExpenseLineExchangeDate.setText(R.string.expense_line_item_set);
			btnExpenseLineExchangeDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		}
		if (clearRate)
		{
			currentLineItem.setLiExchangeRate(0);
			edtExpenseLineExchangeRate.setText("");
		}
		// Zeroing the line amount here also zeroes it outside conversion mode, where that amount
		// is the typed value; showLineItem then leaves the amount field empty for a zero.
		currentLineItem.setLiAmount(0);
		edtExpenseLineSubmittedAmount.setText("");
		isDirty = true;
		
		if (isOverride)
		{
			btnExpenseLineExchangeDate.setEnabled(true);
			btnExpenseLineExchangeDate.setBackgroundResource(R.drawable.sirva_button_back);
			edtExpenseLineExchangeRate.setEnabled(true);
			// The submitted amount stays read-only under both methods, so it changes only through
			// calculateSubmittedAmount.
			edtExpenseLineSubmittedAmount.setEnabled(false);      
		}
		else
		{
			btnExpenseLineExchangeDate.setEnabled(false);
			btnExpenseLineExchangeDate.setBackgroundResource(R.drawable.sirva_button_back_disable);
			edtExpenseLineExchangeRate.setEnabled(false);
			edtExpenseLineSubmittedAmount.setEnabled(false);  
		}
	}
	
	/**
	 * Builds the parent description list in the order of the stored categories, which is also the
	 * spinner order.
	 */
	private void getCategories()
	{
		if(entities != null)
		{
			categories = entities.getExpenseCategories();
			if (categories != null)
			{
				parentCategories = new ArrayList<String>();
				for (int x = 0; x < categories.size(); x++)
				{
					ExpenseCategory category = categories.get(x);
					parentCategories.add(category.getDescription());
				}
			}
		}
	}

	/**
	 * Linear search by description; returns the first match's id, or 0 when no category matches or
	 * the entities are missing.
	 */
	private int getParentCode(String description)
	{
		int result = 0;
		if(entities != null)
		{
			categories = entities.getExpenseCategories();
			if (categories != null)
			{
				for (int x = 0; x < categories.size(); x++)
				{
					ExpenseCategory tempCat = categories.get(x);
					if (tempCat.getDescription().equals(description))
					{
						result = tempCat.getId();
						break;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Reverse of getParentCode; returns null when no category has that id, so showLineItem then
	 * selects position 0.
	 */
	private String getParentDescription(int code)
	{
		String result = null;
		if(entities != null)
		{
			categories = entities.getExpenseCategories();
			if (categories != null)
			{
				for (int x = 0; x < categories.size(); x++)
				{
					ExpenseCategory tempCat = categories.get(x);
					if (tempCat.getId() == code)
					{
						result = tempCat.getDescription();
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Clears and refills childCategories with the children of the first parent whose description
	 * matches; when no parent matches, the list is left as it was.
	 */
	private void getChildCategories(String parentDescription)
	{
		if(entities != null)
		{
			categories = entities.getExpenseCategories();
			if (categories != null)
			{
				for (int x = 0; x < categories.size(); x++)
				{
					ExpenseCategory category = categories.get(x);
					if (category.getDescription().equals(parentDescription))
					{
						// Clearing rather than replacing keeps the list that
						// subCategoryDataAdapter was built on.
						if (childCategories == null)
						{
							childCategories = new ArrayList<String>();
						}
						else
						{
							childCategories.clear();
						}
						List<ExpenseCategory> children = category.getChildCategories();
						if (children != null)
						{
							for (int y = 0; y < children.size(); y++)
							{
								ExpenseCategory childCategory = children.get(y);
								childCategories.add(childCategory.getDescription());
							}
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Finds the parent by id, then the child by description; returns 0 when either is missing. The
	 * flag carries the inner break out to the outer loop.
	 */
	private int getChildCode(int parentCode, String description)
	{
		int result = 0;
		boolean bFound = false;
		if(entities != null)
		{
			categories = entities.getExpenseCategories();
			if (categories != null)
			{
				for (int x = 0; x < categories.size(); x++)
				{
					ExpenseCategory tempCat = categories.get(x);
					if (tempCat.getId() == parentCode)
					{
						// found parent category...look at child categories
						List<ExpenseCategory> children = tempCat.getChildCategories();
						if (children != null)
						{
							for (int y = 0; y < children.size(); y++)
							{
								ExpenseCategory child = children.get(y);
								if (child.getDescription().equals(description))
								{
									result = child.getId();
									bFound = true;
									break;
								}
							}
						}
					}
					if (bFound)
					{
						break;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Same two-level search as getChildCode but by child id, returning the child's description or
	 * null.
	 */
	private String getChildDescription(int parentCode, int childCode)
	{
		String result = null;
		boolean bFound = false;
		if(entities != null)
		{
			categories = entities.getExpenseCategories();
			if (categories != null)
			{
				for (int x = 0; x < categories.size(); x++)
				{
					ExpenseCategory tempCat = categories.get(x);
					if (tempCat.getId() == parentCode)
					{
						// found parent category...look at child categories
						List<ExpenseCategory> children = tempCat.getChildCategories();
						if (children != null)
						{
							for (int y = 0; y < children.size(); y++)
							{
								ExpenseCategory child = children.get(y);
								if (child.getId() == childCode)
								{
									result = child.getDescription();
									bFound = true;
									break;
								}
							}
						}
					}
					if (bFound)
					{
						break;
					}
				}
			}
		}
		return result;
	}
	
    /**
     * Scans every report group for the id; the break leaves only the inner loop, so later groups
     * are still scanned and a later match would replace an earlier one. Returns null when no group
     * holds the id.
     */
    private ExpenseReportDetail getCurrentReport(int reportId)
    {
    	ExpenseReportDetail result = null;
    	List<ExpenseReportGroup> expenseReportGroups = ExpenseUtils.getExpenseReports(appState);
		if (expenseReportGroups != null && expenseReportGroups.size() > 0)
		{
			for (int i = 0; i < expenseReportGroups.size(); i++)
			{
				List<ExpenseReportDetail> expenseReports = expenseReportGroups.get(i).getElementList();
				if (expenseReports != null)
				{
	        		for (int j = 0; j < expenseReports.size(); j++)
	        		{
	        			ExpenseReportDetail temp = expenseReports.get(j);
	        			if (temp.getExpenseReportId() == reportId)
	        			{
	        				result = temp;
	        				break;
	        			}
	        		}
	        	}
			}
		}
    	return result;
    }
    
    /**
     * Resolves the report and line item from the ids and shows them; a known report with no
     * matching item yields a new empty item for that report.
     */
    private void setCurrentReportAndLineItemAndShow(int reportId, int lineItemId)
    {
        if (reportId != -9999)
        {
        	//based on passed in report ID, pull the correct Expense Report record
    		currentReport = getCurrentReport(reportId);
    		if (currentReport != null && lineItemId != -9999)
    		{
    			// get from line item list
    			List<ExpenseReportLineItemDetail> lineItems = currentReport.getErLineItems();
    			// Matches by line item id; the first match is copied into currentLineItem and the
    			// loop stops.
    			for (int j = 0; j < lineItems.size(); j++)
    			{
    				ExpenseReportLineItemDetail temp = lineItems.get(j);
    				if (temp.getExpenseLineItemId() == lineItemId)
    				{
    					// clone before use so that the original is unmodified
    					try
    					{
    						currentLineItem = (ExpenseReportLineItemDetail) temp.clone();
    					}
    					catch (CloneNotSupportedException e)
    					{
    						// Field-by-field copy used when clone is refused, so edits still never
    						// reach the stored item.
    						currentLineItem = new ExpenseReportLineItemDetail(temp.getExpenseReportId(),
    								temp.getExpenseLineItemId(), temp.getLiName(), temp.getLiPeriodStart(),
    								temp.getLiPeriodEnd(), temp.getLiCategory(), temp.getLiSubCategory(),
    								temp.getLiAmount(), temp.getLiDescription(), temp.getLiExchangeRate(),
    								temp.getLiExchangeDate(), temp.getLiIncurredAmount(), temp.getLiExchangeMethod());
    					}
						break;
    				}
    			}
				// Also covers a line item id that is not in the report.
				if (currentLineItem == null)
				{
					currentLineItem = new ExpenseReportLineItemDetail(appState, currentReport.getExpenseReportId());
				}
    		}
    		else if (currentReport != null)
    		{
    			currentLineItem = new ExpenseReportLineItemDetail(appState, currentReport.getExpenseReportId());
    		}
    		else
    		{
    			// The report id was given but not found; the screen closes without showing
    			// anything.
    			alertWarn.setMessage("No report was found for line item.");
    			alertWarn.show();
    			finish();
    			return;
    		}
    		showLineItem(currentLineItem);
    	}
		else
		{
			alertWarn.setMessage("No report was found for line item.");
			alertWarn.show();
			finishActivity();
		}
    }
    
	/**
	 * Copies the item's values into the widgets, then enables or locks them according to the
	 * report's state and the exchange method.
	 */
	private void showLineItem(ExpenseReportLineItemDetail inLineItem)
	{
		// Null dates leave the placeholder text, which enableDisableCalculateButton reads as
		// unset.
		if (inLineItem.getLiPeriodStart() != null)
		{
			btnPeriodStart.setText(ExpenseUtils.dtFormat.format(inLineItem.getLiPeriodStart()));
			btnPeriodStart.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		}
		if (inLineItem.getLiPeriodEnd() != null)
		{
			btnPeriodEnd.setText(ExpenseUtils.dtFormat.format(inLineItem.getLiPeriodEnd()));
			btnPeriodEnd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		}
		
		// Selects the category by description, falling back to position 0 when the code is
		// unknown.
		int categoryIndex = 0;
		String cat = getParentDescription(inLineItem.getLiCategory());
		for (int x = 0; x < spinCategory.getCount(); x++)
		{
			if (spinCategory.getItemAtPosition(x).equals(cat))
			{
				categoryIndex = x;
				break;
			}
		}	
        spinCategory.setSelection(categoryIndex);
		
		setSelectedSubCategory(inLineItem.getLiCategory(), inLineItem.getLiSubCategory());

        // A zero amount leaves the field empty rather than showing a formatted zero.
        if (!ExpenseUtils.isUserGlobal(appState) && !appState.AllowIncurredCurrencyConversion())
        {
        	if (inLineItem.getLiAmount() != 0)
        	{
				edtLineItemAmount.setText(ExpenseUtils.numFormat.format(inLineItem.getLiAmount()));
        	}
        }
        else
        {
        	if (inLineItem.getLiIncurredAmount() != 0)
        	{
        		edtLineItemAmount.setText(ExpenseUtils.numFormat.format(inLineItem.getLiIncurredAmount()));
        	}
        }
        
        txtExpenseLineAmountCurrency.setText(currentReport.getErIncurredCurrencyType());
        
        if (ExpenseUtils.isUserGlobal(appState) || appState.AllowIncurredCurrencyConversion())
        {
        	int currencyIndex = 0;
        	String currency = inLineItem.getLiExchangeMethod();
        	// With no stored method the conversion picker stays visible for editing but is hidden
        	// on a submitted report; a stored method is matched exactly against the list,
        	// defaulting to "Interbank" at position 0.
        	if (currency != null)
        	{
        		txtExpenseLineCurrencyConversion.setVisibility(View.VISIBLE);
        		spnExpenseLineCurrencyConversion.setVisibility(View.VISIBLE);
        		
    			for (int x = 0; x < spnExpenseLineCurrencyConversion.getCount(); x++)
            	{
            		if (spnExpenseLineCurrencyConversion.getItemAtPosition(x).equals(currency))
            		{
            			currencyIndex = x;
            			break;
            		}
            	}	
            	spnExpenseLineCurrencyConversion.setSelection(currencyIndex);
        	}
        	else
        	{
        		if (ExpenseUtils.isReportSubmitted(currentReport))
        		{
            		txtExpenseLineCurrencyConversion.setVisibility(View.GONE);
            		spnExpenseLineCurrencyConversion.setVisibility(View.GONE);
        		}
        		else
        		{
            		txtExpenseLineCurrencyConversion.setVisibility(View.VISIBLE);
            		spnExpenseLineCurrencyConversion.setVisibility(View.VISIBLE);
        		}
        	}
        	
        	if (inLineItem.getLiExchangeDate() != null)
        	{
        		btnExpenseLineExchangeDate.setText(ExpenseUtils.dtFormat.format(inLineItem.getLiExchangeDate()));
        		btnExpenseLineExchangeDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        	}
        	// The rate and submitted amount are always written, so a zero rate shows as a
        	// formatted zero; the rate watcher then sees the stored value and records no change.
        	edtExpenseLineExchangeRate.setText(ExpenseUtils.exchangeRateFormat.format(inLineItem.getLiExchangeRate()));
        	edtExpenseLineSubmittedAmount.setText(ExpenseUtils.numFormat.format(inLineItem.getLiAmount()));
        	        	        	
        	txtExpenseLineSubmittedAmountCurrency.setText(currentReport.getErRemitCurrencyType());
        }
        
        if (inLineItem.getLiDescription() != null)
        {
            edtLineDescription.setText(inLineItem.getLiDescription());
        }
        
		// A submitted report is read-only: every input and the Done button are disabled.
		if (ExpenseUtils.isReportSubmitted(currentReport))
		{
			btnPeriodStart.setEnabled(false);
	        btnPeriodEnd.setEnabled(false);
	        spinCategory.setEnabled(false);
	        spinSubCategory.setEnabled(false);
	        edtLineItemAmount.setEnabled(false);
	        edtLineDescription.setEnabled(false);
	        btnLineItemDone.setEnabled(false);  
	        spnExpenseLineCurrencyConversion.setEnabled(false);
	        btnLineItemCalculate.setEnabled(false);
	        btnLineItemCalculate.setBackgroundResource(R.drawable.sirva_button_back_disable);
	        btnExpenseLineExchangeDate.setEnabled(false);  
	        btnExpenseLineExchangeDate.setBackgroundResource(R.drawable.sirva_button_back_disable);
	        edtExpenseLineExchangeRate.setEnabled(false);
	        edtExpenseLineSubmittedAmount.setEnabled(false);  
		}
		else
		{
			btnPeriodStart.setEnabled(true);
	        btnPeriodEnd.setEnabled(true);
	        spinCategory.setEnabled(true);
	        spinSubCategory.setEnabled(true);
	        edtLineItemAmount.setEnabled(true);
	        edtLineDescription.setEnabled(true);
	        btnLineItemDone.setEnabled(true);  
	        spnExpenseLineCurrencyConversion.setEnabled(true);
	        btnExpenseLineExchangeDate.setEnabled(true);  
	        btnExpenseLineExchangeDate.setBackgroundResource(R.drawable.sirva_button_back);
	        edtExpenseLineExchangeRate.setEnabled(true);  
	        edtExpenseLineSubmittedAmount.setEnabled(true);
	        // Enable/Disable calculate button.
	        if (ExpenseUtils.isUserGlobal(appState) || appState.AllowIncurredCurrencyConversion())
	        {
	        	boolean isOverride = false;
	        	if (currentLineItem.getLiExchangeMethod() != null)
	        	{
					isOverride = currentLineItem.getLiExchangeMethod().equalsIgnoreCase("Override");
	        	}
        		// In conversion mode the enable calls above are then narrowed: the exchange date
        		// and rate are editable only for Override, and the submitted amount never is.
        		enableDisableCalculateButton(isOverride);
	        	if (isOverride)
	        	{
	    			btnExpenseLineExchangeDate.setEnabled(true);  
	    	        btnExpenseLineExchangeDate.setBackgroundResource(R.drawable.sirva_button_back);
	    	        edtExpenseLineExchangeRate.setEnabled(true);  
	    	        edtExpenseLineSubmittedAmount.setEnabled(false);        
	        	}
	        	else
	        	{
	        		btnExpenseLineExchangeDate.setEnabled(false);  
	    	        btnExpenseLineExchangeDate.setBackgroundResource(R.drawable.sirva_button_back_disable);
	    	        edtExpenseLineExchangeRate.setEnabled(false);  
	    	        edtExpenseLineSubmittedAmount.setEnabled(false);        
	        	}
	        }
		}
	}
	
	/**
	 * Selects the child whose code matches, or position 0, and returns the text now selected;
	 * returns null when the subcategory list is empty.
	 */
	private String setSelectedSubCategory(int parentCode, int childCode)
	{
		int subCategoryIndex = 0;
        String subCat = getChildDescription(parentCode, childCode);
        for (int x = 0; x < spinSubCategory.getCount(); x++)
        {
        	if (spinSubCategory.getItemAtPosition(x).equals(subCat))
        	{
        		subCategoryIndex = x;
        		break;
        	}
        }	
        spinSubCategory.setSelection(subCategoryIndex);
        return (spinSubCategory.getCount() > 0) ? spinSubCategory.getItemAtPosition(subCategoryIndex).toString() : null;
	}

	/**
	 * Builds a date picker for the given id, starting on the date its button shows or on today
	 * when the text is a placeholder that does not parse; showDialog calls this only once per id,
	 * so later openings reuse the first dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
	    Calendar c = Calendar.getInstance();
	    int cyear = c.get(Calendar.YEAR);
	    int cmonth = c.get(Calendar.MONTH);
	    int cday = c.get(Calendar.DAY_OF_MONTH);
	    Date temp = null;
		
		switch (id) {
	        case EXCHANGE_DATE_DIALOG_ID:
                try
                {
                	temp = ExpenseUtils.dtFormat.parse(btnExpenseLineExchangeDate.getText().toString());
                	c.setTime(temp);
                	cyear = c.get(Calendar.YEAR);
					cmonth = c.get(Calendar.MONTH);
					cday = c.get(Calendar.DAY_OF_MONTH);
				}
				catch (ParseException e)
				{}
	        	DatePickerDialog exchangeDateDialog = new DatePickerDialog(EditExpenseReportLineItemActivity.this, 
	                    exchangeDatePickerListener, 
	                    cyear, cmonth, cday);
	        	dialog = exchangeDateDialog;
	            break;
	        case FROM_DATE_DIALOG_ID:
		    	try
		        {
		        	temp = ExpenseUtils.dtFormat.parse(btnPeriodStart.getText().toString());
		        	c.setTime(temp);
		        	cyear = c.get(Calendar.YEAR);
					cmonth = c.get(Calendar.MONTH);
					cday = c.get(Calendar.DAY_OF_MONTH);
				}
				catch (ParseException e)
				{}
	        	DatePickerDialog fromDateDialog = new DatePickerDialog(EditExpenseReportLineItemActivity.this, 
	                    fromDatePickerListener, 
	                    cyear, cmonth, cday);
	        	dialog = fromDateDialog;
	            break;
	        case TO_DATE_DIALOG_ID:
		    	try
		        {
		        	temp = ExpenseUtils.dtFormat.parse(btnPeriodEnd.getText().toString());
		        	c.setTime(temp);
		        	cyear = c.get(Calendar.YEAR);
					cmonth = c.get(Calendar.MONTH);
					cday = c.get(Calendar.DAY_OF_MONTH);
				}
				catch (ParseException e)
				{}
	        	DatePickerDialog toDateDialog = new DatePickerDialog(EditExpenseReportLineItemActivity.this, 
	                    toDatePickerListener, 
	                    cyear, cmonth, cday);
	        	dialog = toDateDialog;
	            break;
	    }
		return dialog;
	}
	
	/**
	 * Treats the action bar home item like the back key; every other item is passed to the base
	 * class but reported as not handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
        	case android.R.id.home:
        	    return handleBackButton();
        	default:
        		super.onOptionsItemSelected(item);
        }
		return false;
	}

	/**
	 * Inflates the menu and hides every item, so the action bar shows no actions on this screen.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		getSupportMenuInflater().inflate(R.menu.actionbar_menu_gone, menu);		
		
		// hide all items
        for (int i = 0; i < menu.size(); i++)
        {
        	menu.getItem(i).setVisible(false);
        }
    
		return true;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnExpenseLineFromDate: //setting the from date
				showDialog(FROM_DATE_DIALOG_ID);
				break;
			case R.id.btnExpenseLineToDate:
				showDialog(TO_DATE_DIALOG_ID);
				break;
			case R.id.btnLineItemCalculate:
	            // Calculate marks the item dirty before either path runs.
	            isDirty = true;
				if (currentLineItem.getLiExchangeMethod() != null && currentLineItem.getLiExchangeMethod().equalsIgnoreCase("Override"))
				{	
					// Override computes locally and needs a chosen exchange date; the rate is
					// whatever is typed, where an unparseable rate counts as 0.
					if (btnExpenseLineExchangeDate.getText().equals(getString(R.string.expense_line_item_set)))
					{
	   	                alertWarn.setMessage("Please enter an Exchange Date.");
		                alertWarn.show();
					}
					else
					{
						calculateSubmittedAmount();
					}
				}
				else
				{
					// Interbank asks the service for the rate between the report's incurred and
					// remit currencies on the period start date; the answer arrives in
					// ExpenseCurrencyConversionReturned, which dismisses the progress dialog.
					pDialog.setMessage("Retrieving currency conversion...");
	                pDialog.show();
	                // Get currency conversion from service.
	                _svcApi.GetCurrencyConversion(this, currentReport.getErIncurredCurrencyType(),
	                		currentReport.getErRemitCurrencyType(), currentLineItem.getLiPeriodStart());
				}
				break;
			case R.id.btnExpenseLineExchangeDate:
				showDialog(EXCHANGE_DATE_DIALOG_ID);
				break;
			case R.id.btnLineItemDone: //saving the stored data for this line item
				saveExpenseReport();
				break;
			default:
				break;
		}
	}

	/**
	 * Submitted amount is incurred amount times rate, for example 200 at rate 0.85 gives 170,
	 * stored on the item and shown in the read-only field.
	 */
	private void calculateSubmittedAmount()
	{
        double incurredAmt = getIncurredAmount();
        double exchangeRate = getExchangeRate();
        double submittedAmt = (incurredAmt * exchangeRate);
        currentLineItem.setLiAmount(submittedAmt);
        edtExpenseLineSubmittedAmount.setText(ExpenseUtils.numFormat.format(submittedAmt));
        isDirty = true;
	}
	
    /**
     * Saves only when ExpenseUtils.validatePeriod accepts the dates; otherwise shows a reason.
     */
    private void saveExpenseReport()
    {
    	// A submitted report cannot change, so saving just closes the screen.
    	if (ExpenseUtils.isReportSubmitted(currentReport))
		{
			finishActivity();
		}
		else if(ExpenseUtils.validatePeriod(currentLineItem.getLiPeriodStart(), currentLineItem.getLiPeriodEnd()))
		{
			// The progress dialog stays up until the service callbacks or finishActivity dismiss
			// it.
			pDialog.setMessage("Saving line item...");
    		pDialog.show();
                
	        double incurredAmt = getIncurredAmount();
	        double exchangeRate = getExchangeRate();
	        double submittedAmt = getSubmittedAmount();

	        // Outside conversion mode the typed amount becomes both the incurred and the line
	        // amount; in conversion mode the line amount is the submitted amount as shown, which
	        // is 0 when that field is empty.
	        if (!ExpenseUtils.isUserGlobal(appState) && !appState.AllowIncurredCurrencyConversion())
	        {
	            currentLineItem.setLiIncurredAmount(incurredAmt);
	            currentLineItem.setLiAmount(incurredAmt);
	        }
	        else
	        {
	            currentLineItem.setLiIncurredAmount(incurredAmt);
	            currentLineItem.setLiAmount(submittedAmt);
	        }
	        currentLineItem.setLiExchangeRate(exchangeRate);            
	        
	        String lineDescription = edtLineDescription.getText().toString();
	        
	        if (lineDescription.equals("")  || lineDescription == null)
	        {
	        	currentLineItem.setLiDescription("");
	        }
	        else
	        {
	        	// The description is saved trimmed, so "  Taxi " is stored as "Taxi".
	        	currentLineItem.setLiDescription(edtLineDescription.getText().toString().trim());
	        }
	        
	        // updateLineItem writes the copy back into the stored report; only then is the report
	        // found again among the drafts and sent to the service.
	        if (ExpenseUtils.updateLineItem(appState, currentLineItem))
            {
                // retrieve the current report ID so that we can update
                // it in the service
                int reportId = currentReport.getExpenseReportId();
                // retrieve the DRAFT reports list for updating
                List<ExpenseReportGroup> expenseReportGroups = ExpenseUtils.getExpenseReports(appState);
                if (expenseReportGroups != null && expenseReportGroups.size() > 0)
                {
                    for (int i = 0; i < expenseReportGroups.size(); i++)
                    {
                        // Only the group whose section name equals the draft status text is
                        // searched; currentReport becomes the draft entry with the same id when
                        // one is found.
                        if (expenseReportGroups.get(i).getSectionName().equals(getResources().getText(R.string.expense_report_status_draft)))
                        {
                            List<ExpenseReportDetail> expenseReports = expenseReportGroups.get(i).getElementList();
                            if(expenseReports != null)
                            {
                                for (int j = 0; j < expenseReports.size(); j++)
                                {
                                    ExpenseReportDetail temp = expenseReports.get(j);
                                    // find the report with the ID and then go update the service
                                    if (temp.getExpenseReportId() == reportId)
                                    {                        
                                        currentReport = temp;
                                        break;
                                    }
                                }
                                currentReport.setReportType(appState);
                                // The reply arrives in UpdateExpenseReportResponded and
                                // UpdateExpenseReportReturned; the screen closes only after a
                                // report is returned.
                                _svcApi.UpdateExpenseReport(this, currentReport);
                            }
                        }
                    }
                }
            }
            else
            {
            	// The local update was refused, so the progress dialog shown above is dismissed
            	// before the warning.
            	pDialog.dismiss();
            	alertWarn.setMessage(getResources().getString(R.string.expense_line_item_save_error));
                alertWarn.show();
            }
		}
		else if(currentLineItem.getLiPeriodStart() != null && currentLineItem.getLiPeriodEnd() != null)
		{
			// Reached only when validatePeriod rejected the dates and both are set; the message
			// names a start that falls after the end.
			if (currentLineItem.getLiPeriodStart().after(currentLineItem.getLiPeriodEnd()))
			{
				pDialog.dismiss();
				alertWarn.setTitle(getResources().getString(R.string.expense_line_item_error_title));
				alertWarn.setMessage(getString(R.string.expense_line_item_start_greater_than_end));
				alertWarn.show();
			}
		}
		else if(!ExpenseUtils.validatePeriod(currentLineItem.getLiPeriodStart(), currentLineItem.getLiPeriodEnd()))
		{
			// Reached when validatePeriod rejected the dates and at least one of them is missing.
			pDialog.dismiss();
			alertWarn.setTitle(getResources().getString(R.string.expense_line_item_error_title));
			alertWarn.setMessage(getString(R.string.expense_line_item_period_invalid));
			alertWarn.show();
		}
    }

	/**
	 * Parses the submitted amount field with the display number format first, then as a plain
	 * double, and returns 0 when neither works; for example an empty field gives 0.
	 */
	private double getSubmittedAmount()
	{
        double submittedAmt = 0;
        try
        {
        	submittedAmt = Double.valueOf(ExpenseUtils.numFormat.parse(edtExpenseLineSubmittedAmount.getText().toString().trim()).doubleValue());
        }
        catch (ParseException e)
        {
        	try
        	{
        		submittedAmt = Double.parseDouble(edtExpenseLineSubmittedAmount.getText().toString().trim());
        	}
        	catch (NumberFormatException nfe)
            {};
        }
        return submittedAmt;
	}
	
	/**
	 * Same two-step parse as getSubmittedAmount but with the rate format used to display rates;
	 * unparseable text gives 0, which enableDisableCalculateButton treats as no rate.
	 */
	private double getExchangeRate()
	{
        double exchangeRate = 0;
        try
        {
        	exchangeRate = Double.valueOf(ExpenseUtils.exchangeRateFormat.parse(edtExpenseLineExchangeRate.getText().toString().trim()).doubleValue());
        }
        catch (ParseException e)
        {
        	try
        	{
        		exchangeRate = Double.parseDouble(edtExpenseLineExchangeRate.getText().toString().trim());
        	}
        	catch (NumberFormatException nfe)
            {};
        }
        return exchangeRate;
	}
	
	/**
	 * Same two-step parse for the amount field; the listeners, enableDisableCalculateButton and
	 * saving all read the amount through this, and 0 stands for empty or unparseable text.
	 */
	private double getIncurredAmount()
	{
        double incurredAmt = 0;
        try
        {
        	incurredAmt = Double.valueOf(ExpenseUtils.numFormat.parse(edtLineItemAmount.getText().toString().trim()).doubleValue());
        }
        catch (ParseException e)
        {
        	try
        	{
        		incurredAmt = Double.parseDouble(edtLineItemAmount.getText().toString().trim());
        	}
        	catch (NumberFormatException nfe)
            {};
        }
        return incurredAmt;
	}
    
    private void showMessageT(String title, String message)
    {
    }
    
	/**
	 * The back key goes through handleBackButton, which always consumes it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
	    	return handleBackButton();
	    }
	    return super.onKeyDown(keyCode, event);
	}

	/**
	 * With unsaved changes asks first: Yes runs saveExpenseReport, which closes only after the
	 * service replies or when the report is submitted, and No closes without saving, dropping the
	 * copy.
	 */
	private boolean handleBackButton()
	{
		if (isDirty)
		{
	    	new AlertDialog.Builder(this)
		        .setIcon(android.R.drawable.ic_dialog_alert)
		        .setTitle("Unsaved Data")
		        .setMessage("You have made changes to this report.  Do you want to save?")
		        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		        	@Override
		            public void onClick(DialogInterface dialog, int which) {
		            	saveExpenseReport();
		            }

		        })
		        .setNegativeButton("No", new DialogInterface.OnClickListener() {
		        	@Override
		            public void onClick(DialogInterface dialog, int which) {
		            	finishActivity();
		            }
		        })
		        .show();
		}
		else {
			finishActivity();
		}
        // Returning true tells both callers the event was handled, so the base class never
        // processes it.
        return true;
	}
	
	/**
	 * This and the lifecycle overrides that follow only defer to the base class.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected  void onDestroy()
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
	
	@Override
    public void onSaveInstanceState(Bundle savedInstance)
    {
		super.onSaveInstanceState(savedInstance);
		try
		{
        	// The ids, the displayed texts, the transferee type and the dirty flag are saved. A
        	// failure while saving is logged, and the rest is skipped.
        	savedInstance.putString("TransfereeType", appState.getUserInfo().getTransfereeType());
        	savedInstance.putInt("ReportId", currentReport.getExpenseReportId());
        	savedInstance.putInt("LineItemId", currentLineItem.getExpenseLineItemId());
        	savedInstance.putString("PeriodStart", btnPeriodStart.getText().toString().trim());
        	savedInstance.putString("PeriodEnd", btnPeriodEnd.getText().toString().trim());
    		// An empty subcategory spinner has no selected item, so toString throws here and the
    		// keys after it are not written.
    		savedInstance.putString("Category", spinCategory.getSelectedItem().toString());
    		savedInstance.putString("SubCategory", spinSubCategory.getSelectedItem().toString());
    		savedInstance.putString("IncurredAmount", edtLineItemAmount.getText().toString().trim());
    		savedInstance.putString("Description", edtLineDescription.getText().toString().trim());
    		savedInstance.putString("CurrencyConversion", spnExpenseLineCurrencyConversion.getSelectedItem().toString());
    		savedInstance.putString("ExchangeDate", btnExpenseLineExchangeDate.getText().toString().trim());
    		savedInstance.putString("ExchangeRate", edtExpenseLineExchangeRate.getText().toString().trim());
    		savedInstance.putString("SubmittedAmount", edtExpenseLineSubmittedAmount.getText().toString().trim());
    		savedInstance.putBoolean("IsDirty", isDirty);
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
    }
	
	/**
	 * Runs after onCreate has rebuilt the screen from the intent; it reloads the item by the saved
	 * ids and then overlays the text the user had on screen.
	 */
	@Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        try
        {
        	// getInt returns 0 for a missing key, so a bundle saved without these ids looks up
        	// report 0.
        	int reportId = savedInstanceState.getInt("ReportId");
        	int lineItemId = savedInstanceState.getInt("LineItemId");
        	setCurrentReportAndLineItemAndShow(reportId, lineItemId);
        	appState.getUserInfo().setTransfereeType(savedInstanceState.getString("TransfereeType"));
        	
            btnPeriodStart.setText(savedInstanceState.getString("PeriodStart"));
            btnPeriodEnd.setText(savedInstanceState.getString("PeriodEnd"));
            // Placeholder text does not parse, so an unset date comes back as null on the item.
            currentLineItem.setLiPeriodStart(parseDisplayedDate(savedInstanceState.getString("PeriodStart")));
            currentLineItem.setLiPeriodEnd(parseDisplayedDate(savedInstanceState.getString("PeriodEnd")));
            int index = 0;
            String temp = savedInstanceState.getString("Category");
            if (temp != null)
    		{
            	for (int x = 0; x < spinCategory.getCount(); x++)
            	{
            		if (spinCategory.getItemAtPosition(x).equals(temp))
            		{
            			index = x;
            			break;
            		}
            	}
    		}
        	// Selecting in code fires the spinner listeners later, which store the matching codes
        	// on the item.
        	spinCategory.setSelection(index);
        	index = 0;
        	temp = savedInstanceState.getString("SubCategory");
        	if (temp != null)
    		{
            	for (int x = 0; x < spinSubCategory.getCount(); x++)
            	{
            		if (spinSubCategory.getItemAtPosition(x).equals(temp))
            		{
            			index = x;
            			break;
            		}
            	}
    		}
        	spinSubCategory.setSelection(index);
        	// These setText calls fire the text watchers, which may set isDirty and clear exchange
        	// fields, so the saved exchange texts are written after them and isDirty is restored
        	// last to undo the watchers' effect on the flag.
        	edtLineItemAmount.setText(savedInstanceState.getString("IncurredAmount"));
        	edtLineDescription.setText(savedInstanceState.getString("Description"));
            index = 0;
            temp = savedInstanceState.getString("CurrencyConversion");
            if (temp != null)
    		{
            	for (int x = 0; x < spnExpenseLineCurrencyConversion.getCount(); x++)
            	{
            		if (spnExpenseLineCurrencyConversion.getItemAtPosition(x).equals(temp))
            		{
            			index = x;
            			break;
            		}
            	}
    		}
            spnExpenseLineCurrencyConversion.setSelection(index);
        	btnExpenseLineExchangeDate.setText(savedInstanceState.getString("ExchangeDate"));
    		edtExpenseLineExchangeRate.setText(savedInstanceState.getString("ExchangeRate"));
        	edtExpenseLineSubmittedAmount.setText(savedInstanceState.getString("SubmittedAmount"));
            isDirty = savedInstanceState.getBoolean("IsDirty");
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
    }
	
	/**
	 * Returns the date shown in a button, or null when the text is a placeholder or otherwise
	 * unparseable.
	 */
	private Date parseDisplayedDate(String text)
	{
		try
		{
			return ExpenseUtils.dtFormat.parse(text);
		}
		catch (ParseException e)
		{
			return null;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Dismisses the progress dialog before closing so no dialog is left showing, and hands the
	 * report id back with RESULT_OK so the caller can refresh that report.
	 */
	private void finishActivity()
	{
		if (pDialog.isShowing())
        {
        	pDialog.dismiss();
        }
		
		// return result to parent activity to cause a refresh of the list
		Intent returnIntent = new Intent();
		returnIntent.putExtra(EXTRA_REPORT_ID, currentReport.getExpenseReportId());
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	/**
	 * A status of 200 needs no action here, because UpdateExpenseReportReturned then closes the
	 * screen; any other status dismisses the progress dialog and leaves the screen open with the
	 * edits intact.
	 */
	@Override
	public void UpdateExpenseReportResponded(int statusCode)
	{
        Log.d("Update Expense Report Response", String.format("%d", statusCode));
        if (statusCode != 200)
        {
            if (pDialog.isShowing())
            {
            	pDialog.dismiss();
            }
            
            alertWarn.setMessage("Could not save the current expense report.");
            alertWarn.show();
        }
	}

	/**
	 * Replaces the old report with the returned one in the stored list, then closes; a null report
	 * leaves the screen as it is.
	 */
	@Override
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
	 * Failure path of the conversion lookup started by Calculate; a non-200 status dismisses the
	 * progress dialog and warns, while success is handled by ExpenseCurrencyConversionReturned.
	 */
	@Override
	public void ExpenseCurrencyConversionResponded(int statusCode)
	{
        Log.d("Currency Conversion Response", String.format("%d", statusCode));
        if (statusCode != 200)
        {
            if (pDialog.isShowing())
            {
            	pDialog.dismiss();
            }
            
            alertWarn.setMessage("Could not get the currency conversion.");
            alertWarn.show();
        }
	}

	/**
	 * Applies the looked-up date and rate and computes the submitted amount; a rate of exactly 0.0
	 * is taken to mean no rate exists for the pair.
	 */
	@Override
	public void ExpenseCurrencyConversionReturned( CurrencyConversion currencyConversion)
	{
        if (pDialog.isShowing())
        {
        	pDialog.dismiss();
        }
    	if (currencyConversion != null)
        {
    		if (currencyConversion.getExchangeRate() != 0.0)
    		{
    			// The rate is stored on the item before its text is set, so the rate watcher finds
    			// them equal whenever the formatted text parses back to the same value.
    			currentLineItem.setLiExchangeDate(currencyConversion.getExchangeDate());
    			currentLineItem.setLiExchangeRate(currencyConversion.getExchangeRate());
    			btnExpenseLineExchangeDate.setText(ExpenseUtils.dtFormat.format(currencyConversion.getExchangeDate()));
    			edtExpenseLineExchangeRate.setText(ExpenseUtils.exchangeRateFormat.format(currencyConversion.getExchangeRate()));
    			isDirty = true;
    			
        		// For example, an incurred amount of 100 at a returned rate of 0.85 shows and
        		// stores a submitted amount of 85.
        		calculateSubmittedAmount();
    		}
    		else
    		{
                alertWarn.setTitle("Exchange Rate Not Found");
                alertWarn.setMessage("No exchange rate was found for this set of currencies. Please tap on \"Interbank\" and switch to \"Override\" for Currency Conversion.");
                alertWarn.show();
    		}
        }
	}
}
