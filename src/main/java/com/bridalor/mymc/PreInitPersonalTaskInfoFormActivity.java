/*
 * Shows an editable form for the signed-in user's personal details, loading the stored record for
 * the login user name or starting a new one for that name. Three spinners write their choice into
 * the record as soon as a real item is picked, while the text fields are copied into it only at
 * save time. Each spinner starts with a "-1" placeholder that is removed on the first real choice.
 * Saving first validates the form and marks missing or wrong fields with a red border. It then
 * stores the record, sets result code 1 and finishes.
 */
package com.bridalor.mymc;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridalor.mymc.common.SimpleSpinnerListAdapter;
import com.bridalor.mymc.common.SimpleSpinnerListItem;
import com.bridalor.mymc.common.StringHelpers;
import com.bridalor.mymc.common.UIHelpers;
import com.bridalor.mymc.repo.ORM.DatabaseManager;
import com.bridalor.mymc.repo.ORM.PreInitPersonalMgr;
import com.bridalor.mymc.repo.ORM.model.PreInitPersonalInformation;

import java.util.ArrayList;
import java.util.List;

public class PreInitPersonalTaskInfoFormActivity extends MainActivity
{
	/**
	 * Record edited by the form. LoadData sets it before any binding method runs, because the
	 * spinner listeners and initial selections read and write it.
	 */
	private PreInitPersonalInformation dbPersonalTaskInfo;
	private Sirva appState;
	/**
	 * Backgrounds captured from edtFirst and spnSalutation before any listener changes them.
	 * isFormValid reuses them to clear red borders on every edit text and on the two validated
	 * spinners.
	 */
	private Drawable originalEdtTxtBg;
	private Drawable originalSpinnerBg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pre_init_personal_task_info_form);
		appState = (Sirva) getApplicationContext();
		SetupView();
	}
	
	
	private void SetupView()
	{
		// save original box background
		originalEdtTxtBg = findViewById(R.id.edtFirst).getBackground();
		// Must run before the spinners are bound, because each selection listener replaces the
		// spinner background with a transparent one.
		originalSpinnerBg = findViewById(R.id.spnSalutation).getBackground();
		
		SetupScrollView();		
		// Data is loaded before binding because every Bind method reads dbPersonalTaskInfo.
		LoadData();
		BindSalutationSpinner();
		BindRelocatedBeforeSpinner();
		BindHomeownerRenterSpinner();
		BindTextFields();
		
		TextView breadcrumbText = (TextView)findViewById(R.id.breadcrumbText);
    	// Tapping the breadcrumb closes the form without validating or saving, like cancel.
    	breadcrumbText.setOnClickListener(new View.OnClickListener() 
    	{
    		@Override
    		public void onClick(View v) 
    		{
    			PreInitPersonalTaskInfoFormActivity.this.finish();
    		}
    	});
	}
	
	/**
     * Need to control how the scroll view is initially focused
     */
    private void SetupScrollView()
    {
    	// when Activity first starts up, the EditText fields inside, tend to grab the focus(and show the keyboard up)
    	// if we set the parent scrollview to grab focus first, this will prevent the EditText from getting the focus
    	ScrollView MainSV = (ScrollView) findViewById(R.id.svMain);
    	// Focusing the scroll view before its children keeps the first EditText from taking focus
    	// and opening the keyboard at start-up.
    	MainSV.setDescendantFocusability (ViewGroup.FOCUS_BEFORE_DESCENDANTS);
    	MainSV.setFocusable(true);
    	MainSV.setFocusableInTouchMode (true);
    	MainSV.setOnTouchListener(new View.OnTouchListener()
    	{
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false after taking focus lets the scroll view still handle the touch.
				v.requestFocusFromTouch ();
				return false;
			}
        });
    }
	
	/**
	 * This will retrieve data related to the task we are currently edit,
	 * from the local database.
	 * If it doesn't exist, we create a new empty item here.
	 */
	private void LoadData()
	{
		dbPersonalTaskInfo = PreInitPersonalMgr.getUsersPersonalInfo(DatabaseManager.getInstance(this), appState.getUserInfo().getLoginUserName());
		// No stored record yet, so a blank one keyed by the login user name is created. It is only
		// written to the database by SaveToDB.
		if(dbPersonalTaskInfo == null)
		{
			dbPersonalTaskInfo = new PreInitPersonalInformation();
			dbPersonalTaskInfo.setUserName (appState.getUserInfo().getLoginUserName());
		}
	}
	
	private void BindSalutationSpinner()
	{
		final List<SimpleSpinnerListItem> salutationList = new ArrayList<SimpleSpinnerListItem>();
		final Spinner spnSalutation = (Spinner)findViewById(R.id.spnSalutation);

		// The "-1" item stands for no salutation. Its id is never stored, and isFormValid does not
		// require a salutation.
		salutationList.add(new SimpleSpinnerListItem("-1", "None"));
		salutationList.add(new SimpleSpinnerListItem("Mr.", "Mr."));
		salutationList.add(new SimpleSpinnerListItem("Ms.", "Ms."));
		salutationList.add(new SimpleSpinnerListItem("Mrs.", "Mrs."));
		salutationList.add(new SimpleSpinnerListItem("Dr.", "Dr."));

		final SimpleSpinnerListAdapter salutationAdapter = new SimpleSpinnerListAdapter(this, salutationList);
		spnSalutation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
			{
				// Every selection replaces the spinner background, which also clears a red
				// validation border.
				spnSalutation.setBackgroundResource(R.color.transparent);
				SimpleSpinnerListItem selectedItem = salutationList.get(pos);
				if (!selectedItem.getItemId().equalsIgnoreCase("-1")) {
					dbPersonalTaskInfo.setSalutation (selectedItem.getItemId());				
					
					// On the first real choice the placeholder is dropped so it cannot be picked
					// again. Removing it shifts every item down by one, so the same entry is
					// reselected at pos-1. For example, picking "Ms." at position 2 removes "None"
					// and selects position 1, where "Ms." now sits. If the listener fires again
					// for that position, the first item is no longer the placeholder and nothing
					// more is removed.
					if(salutationList.get(0).getItemId() == "-1")
					{
						salutationList.remove (0);
						salutationAdapter.notifyDataSetChanged();
						
						// need to do this because it the list has one item removed,it screws up the current Position of spinner 
						spnSalutation.setSelection (pos-1);
					}
				}
			}
			public void onNothingSelected(AdapterView<?> parent) { }
		});
		
		spnSalutation.setAdapter (salutationAdapter);
		
		// A new record has no salutation, so the spinner is left on the placeholder.
		if (dbPersonalTaskInfo.getSalutation() != null)
			SimpleSpinnerListAdapter.SetSimpleSpinnerSelectedAtId (spnSalutation, dbPersonalTaskInfo.getSalutation(), salutationList);
	}	
		
	private void BindRelocatedBeforeSpinner()
	{
		final List<SimpleSpinnerListItem> YesNoList = new ArrayList<SimpleSpinnerListItem>();
		final Spinner spnHadRelocation = (Spinner)findViewById(R.id.spnHadRelocation);

		YesNoList.add(new SimpleSpinnerListItem("-1", "-SELECT-"));
		YesNoList.add(new SimpleSpinnerListItem("true", "Yes"));
		YesNoList.add(new SimpleSpinnerListItem("false", "No"));

		final SimpleSpinnerListAdapter salutationAdapter = new SimpleSpinnerListAdapter(this, YesNoList);
		spnHadRelocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
			{
				spnHadRelocation.setBackgroundResource(R.color.transparent);
				SimpleSpinnerListItem selectedItem = YesNoList.get(pos);
				if (!selectedItem.getItemId().equalsIgnoreCase("-1")) {
					// Stored as a boolean: only the id "true" gives true, and "false" gives false.
					dbPersonalTaskInfo.setHasRelocatedBefore (selectedItem.getItemId().equalsIgnoreCase("true"));				
					
					if(YesNoList.get(0).getItemId() == "-1")
					{
						YesNoList.remove (0);
						salutationAdapter.notifyDataSetChanged();
						
						// need to do this because it the list has one item removed,it screws up the current Position of spinner 
						spnHadRelocation.setSelection (pos-1);
					}
					// Read from the spinner after the possible removal and reselection, so it
					// reflects the shifted list.
					SimpleSpinnerListItem IsBeforeSpinner = (SimpleSpinnerListItem)((Spinner)findViewById(R.id.spnHadRelocation)).getSelectedItem();

					// Answering No clears and hides the previous-experience block. isFormValid
					// only requires that text while the block is visible, and SaveToDB then stores
					// an empty string.
					if (IsBeforeSpinner.getItemDisplayText().equalsIgnoreCase("NO")) {
						((EditText)findViewById(R.id.edtPreviousExperience)).setText("");
						
						findViewById(R.id.linearLayoutPreviousExperience).setVisibility(View.GONE);
					}
					else {
						findViewById(R.id.linearLayoutPreviousExperience).setVisibility(View.VISIBLE);
					}
				}
			}
			public void onNothingSelected(AdapterView<?> parent) { }
		});
		
		spnHadRelocation.setAdapter (salutationAdapter);
		// Unlike the other spinners there is no null check here. The stored value is passed as
		// text, the form the Yes and No items use as ids.
		SimpleSpinnerListAdapter.SetSimpleSpinnerSelectedAtId (spnHadRelocation, String.valueOf (dbPersonalTaskInfo.isHasRelocatedBefore()), YesNoList);
	}	
	
	private void BindHomeownerRenterSpinner()
	{
		final List<SimpleSpinnerListItem> HomeownerRenterList = new ArrayList<SimpleSpinnerListItem>();
		final Spinner spnHomeownerRenter = (Spinner)findViewById(R.id.spnHomeownerRenter);

		HomeownerRenterList.add(new SimpleSpinnerListItem("-1", "-SELECT-"));
		HomeownerRenterList.add(new SimpleSpinnerListItem("Homeowner", "Homeowner"));
		HomeownerRenterList.add(new SimpleSpinnerListItem("Renter", "Renter"));

		final SimpleSpinnerListAdapter salutationAdapter = new SimpleSpinnerListAdapter(this, HomeownerRenterList);
		spnHomeownerRenter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
			{
				spnHomeownerRenter.setBackgroundResource(R.color.transparent);
				SimpleSpinnerListItem selectedItem = HomeownerRenterList.get(pos);
				if (!selectedItem.getItemId().equalsIgnoreCase("-1")) {
					// The id, "Homeowner" or "Renter", is stored as is, and the same text is used
					// to reselect it on load.
					dbPersonalTaskInfo.setCurrentHomeownership (selectedItem.getItemId());				
					
					if(HomeownerRenterList.get(0).getItemId() == "-1")
					{
						HomeownerRenterList.remove (0);
						salutationAdapter.notifyDataSetChanged();
						
						// need to do this because it the list has one item removed,it screws up the current Position of spinner 
						spnHomeownerRenter.setSelection (pos-1);
					}
				}
			}
			public void onNothingSelected(AdapterView<?> parent) { }
		});
		
		spnHomeownerRenter.setAdapter (salutationAdapter);
		
		// A new record has no ownership value, so the placeholder stays selected. Validation will
		// flag the spinner until a choice is made.
		if (dbPersonalTaskInfo.getCurrentHomeownership() != null)
			SimpleSpinnerListAdapter.SetSimpleSpinnerSelectedAtId (spnHomeownerRenter, dbPersonalTaskInfo.getCurrentHomeownership(), HomeownerRenterList);
	}	
	
	/**
	 * The confirmation field is prefilled with the stored email, so an unchanged existing record
	 * passes the match check in isFormValid.
	 */
	private void BindTextFields ()
	{
		((EditText)findViewById(R.id.edtFirst)).setText (dbPersonalTaskInfo.getFirstName());
		((EditText)findViewById(R.id.edtMiddle)).setText (dbPersonalTaskInfo.getMiddle());
		((EditText)findViewById(R.id.edtLast)).setText (dbPersonalTaskInfo.getLast());
		((EditText)findViewById(R.id.edtSuffix)).setText (dbPersonalTaskInfo.getSuffix());
		((EditText)findViewById(R.id.edtPreviousExperience)).setText (dbPersonalTaskInfo.getRelocationExperience());
		((EditText)findViewById(R.id.edtEmail)).setText (dbPersonalTaskInfo.getEmailAddress());
		((EditText)findViewById(R.id.edtEmailConfirm)).setText (dbPersonalTaskInfo.getEmailAddress());
	}
	
	/**
	 * This will update the in-memory task object, and then update the local DB to
	 * persists the current values gathered from UI.
	 * 
	 */
	private void SaveToDB()
	{
		// Only text fields are copied here. The spinner values were already written by their
		// listeners, and the confirmation email is not stored.
		dbPersonalTaskInfo.setFirstName (((EditText)findViewById(R.id.edtFirst)).getText().toString());
		dbPersonalTaskInfo.setMiddle (((EditText)findViewById(R.id.edtMiddle)).getText().toString());
		dbPersonalTaskInfo.setLast (((EditText)findViewById(R.id.edtLast)).getText().toString());
		dbPersonalTaskInfo.setSuffix (((EditText)findViewById(R.id.edtSuffix)).getText().toString());
		dbPersonalTaskInfo.setRelocationExperience (((EditText)findViewById(R.id.edtPreviousExperience)).getText().toString());
		dbPersonalTaskInfo.setEmailAddress (((EditText)findViewById(R.id.edtEmail)).getText().toString());
		PreInitPersonalMgr.createOrUpdateUsersPersonalInfo(DatabaseManager.getInstance(this), dbPersonalTaskInfo);
	}
	
	private boolean isFormValid()
	{
		// All highlights and the error message are reset first, so only problems found in this
		// pass are shown.
		boolean retval = true;
		TextView txtErrorMsg = (TextView)findViewById(R.id.txtFormErrorMsg);
		txtErrorMsg.setVisibility (View.GONE);
		txtErrorMsg.setText("");
		
		EditText txtFirst = (EditText)findViewById(R.id.edtFirst);
		UIHelpers.SetViewBackgroud (txtFirst, originalEdtTxtBg);

		EditText txtLast = (EditText)findViewById(R.id.edtLast);
		UIHelpers.SetViewBackgroud (txtLast, originalEdtTxtBg);
		
		LinearLayout llPreviousExperience = (LinearLayout)findViewById (R.id.linearLayoutPreviousExperience);
		EditText txtPreviousExperience = (EditText)findViewById(R.id.edtPreviousExperience);
		UIHelpers.SetViewBackgroud (txtPreviousExperience, originalEdtTxtBg);
		
		Spinner spnHadRelocation = (Spinner)findViewById(R.id.spnHadRelocation);
		UIHelpers.SetViewBackgroud (spnHadRelocation, originalSpinnerBg);
		// While the placeholder is still in the list and selected, its id "-1" marks the spinner
		// as unanswered.
		SimpleSpinnerListItem selectedHadRelocation = (SimpleSpinnerListItem)((Spinner)findViewById(R.id.spnHadRelocation)).getSelectedItem();
		
		Spinner spnHomeownerRenter = (Spinner)findViewById(R.id.spnHomeownerRenter);
		UIHelpers.SetViewBackgroud (spnHomeownerRenter, originalSpinnerBg);
		SimpleSpinnerListItem selectedHomeownerRenter = (SimpleSpinnerListItem)((Spinner)findViewById(R.id.spnHomeownerRenter)).getSelectedItem();
		
		EditText txtEmail = (EditText)findViewById(R.id.edtEmail);
		UIHelpers.SetViewBackgroud (txtEmail, originalEdtTxtBg);
		EditText txtEmailConfirm = (EditText)findViewById(R.id.edtEmailConfirm);
		UIHelpers.SetViewBackgroud (txtEmailConfirm, originalEdtTxtBg);
		// Every required-field check runs, so all empty fields are marked in one pass, not just
		// the first.
		if (txtFirst.getText().length() == 0) {
			txtFirst.setBackgroundResource(R.drawable.view_background_border_red);
			retval = false;
		}
		if (txtLast.getText().length() == 0) {
			txtLast.setBackgroundResource(R.drawable.view_background_border_red);
			retval = false;
		}
		if (selectedHadRelocation.getItemId().equals ("-1")) {
			spnHadRelocation.setBackgroundResource(R.drawable.view_background_border_red);
			retval = false;
		}
		if(selectedHomeownerRenter.getItemId().equals ("-1")) {
			spnHomeownerRenter.setBackgroundResource(R.drawable.view_background_border_red);
			retval = false;
		}
		if (txtEmail.getText().length() == 0) {
			txtEmail.setBackgroundResource(R.drawable.view_background_border_red);
			retval = false;
		}
		if (txtEmailConfirm.getText().length() == 0) {
			txtEmailConfirm.setBackgroundResource(R.drawable.view_background_border_red);
			retval = false;
		}
		if (llPreviousExperience.getVisibility() == View.VISIBLE &&
				txtPreviousExperience.getText().length() == 0) {
			txtPreviousExperience.setBackgroundResource(R.drawable.view_background_border_red);
			retval = false;
		}
		
		if(retval == false)
		{
			txtErrorMsg.setVisibility (View.VISIBLE);
			txtErrorMsg.setText ("These fields are required.");
		}
		else {
			// Format and match are checked only once all required fields are filled, and the
			// format check comes first. For example, with First Name empty and the two emails
			// different, only "These fields are required." appears, and the mismatch is reported
			// on a later save.
			if (!StringHelpers.IsEmailAddressIsValid (txtEmail.getText().toString())) {
				txtErrorMsg.setVisibility (View.VISIBLE);
				txtErrorMsg.setText ("Email address is not valid.");
				txtEmail.setBackgroundResource(R.drawable.view_background_border_red);
				txtEmailConfirm.setBackgroundResource(R.drawable.view_background_border_red);
				retval = false;
			}
			else if (!txtEmail.getText().toString().equals (txtEmailConfirm.getText().toString())) {
				txtErrorMsg.setVisibility (View.VISIBLE);
				txtErrorMsg.setText ("These fields must match.");
				txtEmail.setBackgroundResource(R.drawable.view_background_border_red);
				txtEmailConfirm.setBackgroundResource(R.drawable.view_background_border_red);
				retval = false;				
			}
		}
		
		return retval;
	}
	
	public void btnCancel_Click(View v)
	{
		// Finishes without setting a result, unlike a successful save.
		finish();
	}
	
	public void btnSave_Click(View v)
	{
		// While validation fails, nothing is saved and the form stays open, with the error text
		// and red borders showing why.
		if (isFormValid())
		{
			SaveToDB();
			// Result code 1 is set only on this successful path.
			setResult(1);
			finish();
		}
	}
}
