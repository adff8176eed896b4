/*
 * Lets the logged-in user view and edit a set of personal phone numbers: old and new home, work
 * and cell, plus a fax, each with an extension and, except the fax, a Yes/No primary flag.
 * onCreate inflates the layout, and SetupView loads the user's stored records into
 * dbPersonalPhoneInfo, then fills the spinners and text fields from them. On save, IsFormValid
 * checks the screen. If it passes, SaveToDB rebuilds the records from the fields, deletes the
 * user's stored numbers and writes the new set, and the activity finishes with result code 3.
 */
package com.bridalor.mymc;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridalor.mymc.common.SimpleSpinnerListAdapter;
import com.bridalor.mymc.common.SimpleSpinnerListItem;
import com.bridalor.mymc.common.StringHelpers;
import com.bridalor.mymc.common.UIHelpers;
import com.bridalor.mymc.repo.ORM.DatabaseManager;
import com.bridalor.mymc.repo.ORM.PreInitPersonalMgr;
import com.bridalor.mymc.repo.ORM.model.PreInitPersonalPhoneNumber;

import java.util.ArrayList;
import java.util.List;

public class PreInitPersonalTaskPhoneForm extends MainActivity {

	/**
	 * Application object, cast to Sirva in onCreate; its login user name keys both the load in
	 * LoadData and the delete and write in SaveToDB.
	 */
	private Sirva appState;
	/**
	 * Background of the old home number field, captured before validation can change it.
	 * IsFormValid restores every number field to it before checking again, so a red border from an
	 * earlier failed save is cleared.
	 */
	private Drawable originalEdtTxtBg;
	/**
	 * Records shown on the form. LoadData never leaves it null, and SaveToDB replaces it with
	 * records built from the fields just before writing them.
	 */
	private List<PreInitPersonalPhoneNumber> dbPersonalPhoneInfo;
	
	/**
	 * These type strings are matched case-insensitively against getPhoneNumberType by
	 * getPhoneNumberByType, while SaveToDB writes the same literal text rather than these
	 * constants, so both places must change together.
	 */
	private static final String PHONE_TYPE_OLD_HOME = "Old Home";
	private static final String PHONE_TYPE_OLD_WORK = "Old Work";
	private static final String PHONE_TYPE_OLD_CELL = "Old Cell";
	private static final String PHONE_TYPE_NEW_HOME = "New Home";
	private static final String PHONE_TYPE_NEW_WORK = "New Work";
	private static final String PHONE_TYPE_NEW_CELL = "New Cell";
	private static final String PHONE_TYPE_NEW_FAX = "Fax";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The layout must be set before SetupView runs, because every findViewById call in this
        // class depends on it.
        setContentView(R.layout.pre_init_personal_task_phone_form);	
		
		// The cast requires the application class to be Sirva; any other application class throws
		// ClassCastException here.
		appState = (Sirva) getApplicationContext();
		
		SetupView();
	}
	
	// setup the general layout/ui elements of the view
	private void SetupView() {
		// Captured first, while the field still has its layout background and before validation
		// can replace it with the red border drawable.
		originalEdtTxtBg = findViewById(R.id.edtOldHomePhoneNumber).getBackground();
		
		SetupScrollView();
		
		// Must run before both binding steps below, since they read dbPersonalPhoneInfo through
		// getPhoneNumberByType.
		LoadData();
		
		BindIsPrimarySpinners();
		
		BindTextFields();
		
		// The breadcrumb works as a back link: it finishes without saving and without setting a
		// result, like the cancel button.
		final TextView breadcrumbText = (TextView) findViewById(R.id.breadcrumbText);
		breadcrumbText.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	// go back to the previous screen
		    	finish();
		    }     
		});
	}
	
	private void SetupScrollView() {
		ScrollView sv = (ScrollView) findViewById(R.id.svMain);
		
		// set this to allow us to set focus on something in the scroll view, and 
		// still allow users to scroll and fling.
		sv.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		
		// set the scrollview as focusable
		sv.setFocusable(true);
        sv.setFocusableInTouchMode(true);

        // Touching anywhere in the scroll view pulls focus onto the scroll view itself, which
        // takes focus away from the edit texts.
        sv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                // Returning false leaves the touch unconsumed, so normal scrolling and flinging
                // still happen.
                return false;
            }
        });
	}
	
	// loads the data for the view
	private void LoadData() {
		// Stored numbers are looked up by the login user name, so each user sees only their own
		// records.
		dbPersonalPhoneInfo = PreInitPersonalMgr.getUsersPersonalPhoneNumbers(DatabaseManager.getInstance(this), appState.getUserInfo().getLoginUserName());
		
		// A null result becomes an empty list, so later lookups loop over nothing and fall back to
		// blank records instead of failing.
		if (dbPersonalPhoneInfo == null) {
			dbPersonalPhoneInfo = new ArrayList<PreInitPersonalPhoneNumber>();
		}
	}
	
	// gets the record associated with the specified phone number type (if one exists)
	private PreInitPersonalPhoneNumber getPhoneNumberByType(String phoneType) {
		// Default when no record matches: a new record that is never added to dbPersonalPhoneInfo,
		// so anything set on it is not kept in the list.
		PreInitPersonalPhoneNumber retval = new PreInitPersonalPhoneNumber();
		
		for (PreInitPersonalPhoneNumber phoneInfo : dbPersonalPhoneInfo) {
			// The first record whose type matches wins; a later record with the same type is never
			// reached.
			if (phoneInfo.getPhoneNumberType().equalsIgnoreCase(phoneType)) {
				retval = phoneInfo;
				break;
			}
		}
		
		return retval;
	}
	
	private void BindIsPrimarySpinners() {
		List<SimpleSpinnerListItem> spnSource;
		
		// Order matters: "No" sits at position 0 and "Yes" at position 1. IsFormValid counts
		// primaries by adding up the selected positions, which only works with this order.
		spnSource = new ArrayList<SimpleSpinnerListItem>();
		
		spnSource.add(new SimpleSpinnerListItem("No", "No"));
		spnSource.add(new SimpleSpinnerListItem("Yes", "Yes"));
		
		// One adapter and one item list are shared by all six primary spinners, so a position
		// means the same item in each spinner.
		SimpleSpinnerListAdapter IsPrimaryAdapter = new SimpleSpinnerListAdapter(this, spnSource);
		
		// A single listener serves all six spinners and uses the spinner's view id to pick the
		// phone type it updates.
		AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		    	// once the item is selected, update the dbPersonalPhoneInfo item with the id of that item
		    	
		    	// get the item selected
		    	SimpleSpinnerListItem selectedItem = spnSource.get(pos);
		    	
		    	// make sure we update the object that is associated with that spinner
		    	switch (parent.getId()) {
			    	case R.id.spnOldHomeIsPrimary:
						// When no stored record of this type exists, setPrimary lands on the
						// throwaway record from getPhoneNumberByType. SaveToDB reads the spinners
						// again rather than these records, so the saved flag comes from the
						// spinner either way.
						getPhoneNumberByType(PHONE_TYPE_OLD_HOME).setPrimary(selectedItem.getItemId().equalsIgnoreCase("YES"));
			    		break;
			    	case R.id.spnOldWorkIsPrimary:
			    		getPhoneNumberByType(PHONE_TYPE_OLD_WORK).setPrimary(selectedItem.getItemId().equalsIgnoreCase("YES"));
			    		break;
			    	case R.id.spnOldCellIsPrimary:
			    		getPhoneNumberByType(PHONE_TYPE_OLD_CELL).setPrimary(selectedItem.getItemId().equalsIgnoreCase("YES"));
			    		break;
			    	case R.id.spnNewHomeIsPrimary:
			    		getPhoneNumberByType(PHONE_TYPE_NEW_HOME).setPrimary(selectedItem.getItemId().equalsIgnoreCase("YES"));
			    		break;
			    	case R.id.spnNewWorkIsPrimary:
			    		getPhoneNumberByType(PHONE_TYPE_NEW_WORK).setPrimary(selectedItem.getItemId().equalsIgnoreCase("YES"));
			    		break;
			    	case R.id.spnNewCellIsPrimary:
			    		getPhoneNumberByType(PHONE_TYPE_NEW_CELL).setPrimary(selectedItem.getItemId().equalsIgnoreCase("YES"));
			    		break;
		    	}
		    } 
		    // Nothing to update when the selection is cleared.
		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {
		    }
		};
		
		// first get the current is primary setting, and select that in the spinner
		String selectedId = "";
		
		// Each block follows the same order: pick "Yes" or "No" from the stored record, attach the
		// shared listener and adapter, then select the matching item. For example, a stored Old
		// Home record with isPrimary true gives "Yes", which selects position 1.
		if (getPhoneNumberByType(PHONE_TYPE_OLD_HOME).isPrimary()) {
			selectedId = "Yes";
		} else {
			selectedId = "No";
		}
		
		((Spinner)findViewById(R.id.spnOldHomeIsPrimary)).setOnItemSelectedListener(listener);
		((Spinner)findViewById(R.id.spnOldHomeIsPrimary)).setAdapter(IsPrimaryAdapter);
		SimpleSpinnerListAdapter.SetSimpleSpinnerSelectedAtId(((Spinner)findViewById(R.id.spnOldHomeIsPrimary)), selectedId, spnSource);
		
		// Old Work follows the same pattern; selectedId is overwritten in both branches, so
		// nothing carries over from the previous spinner.
		if (getPhoneNumberByType(PHONE_TYPE_OLD_WORK).isPrimary()) {
			selectedId = "Yes";
		} else {
			selectedId = "No";
		}
		
		((Spinner)findViewById(R.id.spnOldWorkIsPrimary)).setOnItemSelectedListener(listener);
		((Spinner)findViewById(R.id.spnOldWorkIsPrimary)).setAdapter(IsPrimaryAdapter);
		SimpleSpinnerListAdapter.SetSimpleSpinnerSelectedAtId(((Spinner)findViewById(R.id.spnOldWorkIsPrimary)), selectedId, spnSource);
		
		if (getPhoneNumberByType(PHONE_TYPE_OLD_CELL).isPrimary()) {
			selectedId = "Yes";
		} else {
			selectedId = "No";
		}
		
		((Spinner)findViewById(R.id.spnOldCellIsPrimary)).setOnItemSelectedListener(listener);
		((Spinner)findViewById(R.id.spnOldCellIsPrimary)).setAdapter(IsPrimaryAdapter);
		SimpleSpinnerListAdapter.SetSimpleSpinnerSelectedAtId(((Spinner)findViewById(R.id.spnOldCellIsPrimary)), selectedId, spnSource);
		
		if (getPhoneNumberByType(PHONE_TYPE_NEW_HOME).isPrimary()) {
			selectedId = "Yes";
		} else {
			selectedId = "No";
		}
		((Spinner)findViewById(R.id.spnNewHomeIsPrimary)).setOnItemSelectedListener(listener);
		((Spinner)findViewById(R.id.spnNewHomeIsPrimary)).setAdapter(IsPrimaryAdapter);
		SimpleSpinnerListAdapter.SetSimpleSpinnerSelectedAtId(((Spinner)findViewById(R.id.spnNewHomeIsPrimary)), selectedId, spnSource);
		
		if (getPhoneNumberByType(PHONE_TYPE_NEW_WORK).isPrimary()) {
			selectedId = "Yes";
		} else {
			selectedId = "No";
		}
		
		((Spinner)findViewById(R.id.spnNewWorkIsPrimary)).setOnItemSelectedListener(listener);
		((Spinner)findViewById(R.id.spnNewWorkIsPrimary)).setAdapter(IsPrimaryAdapter);
		SimpleSpinnerListAdapter.SetSimpleSpinnerSelectedAtId(((Spinner)findViewById(R.id.spnNewWorkIsPrimary)), selectedId, spnSource);
		
		// New Cell is the last spinner; the fax has no primary spinner at all.
		if (getPhoneNumberByType(PHONE_TYPE_NEW_CELL).isPrimary()) {
			selectedId = "Yes";
		} else {
			selectedId = "No";
		}

		((Spinner)findViewById(R.id.spnNewCellIsPrimary)).setOnItemSelectedListener(listener);
		((Spinner)findViewById(R.id.spnNewCellIsPrimary)).setAdapter(IsPrimaryAdapter);
		SimpleSpinnerListAdapter.SetSimpleSpinnerSelectedAtId(((Spinner)findViewById(R.id.spnNewCellIsPrimary)), selectedId, spnSource);
	}
	
	/**
	 * Each field pair is filled from the record of its type, or from a blank record when none is
	 * stored.
	 */
	private void BindTextFields() {
		// static text fields get bound here
		
		PreInitPersonalPhoneNumber phoneNumberInfo = getPhoneNumberByType(PHONE_TYPE_OLD_HOME);
		((EditText)findViewById(R.id.edtOldHomePhoneNumber)).setText(phoneNumberInfo.getPhoneNumber());
		((EditText)findViewById(R.id.edtOldHomeExtension)).setText(phoneNumberInfo.getPhoneNumberExt());
		phoneNumberInfo = getPhoneNumberByType(PHONE_TYPE_OLD_WORK);
		((EditText)findViewById(R.id.edtOldWorkPhoneNumber)).setText(phoneNumberInfo.getPhoneNumber());
		((EditText)findViewById(R.id.edtOldWorkExtension)).setText(phoneNumberInfo.getPhoneNumberExt());
		phoneNumberInfo = getPhoneNumberByType(PHONE_TYPE_OLD_CELL);
		((EditText)findViewById(R.id.edtOldCellPhoneNumber)).setText(phoneNumberInfo.getPhoneNumber());
		((EditText)findViewById(R.id.edtOldCellExtension)).setText(phoneNumberInfo.getPhoneNumberExt());
		phoneNumberInfo = getPhoneNumberByType(PHONE_TYPE_NEW_HOME);
		((EditText)findViewById(R.id.edtNewHomePhoneNumber)).setText(phoneNumberInfo.getPhoneNumber());
		((EditText)findViewById(R.id.edtNewHomeExtension)).setText(phoneNumberInfo.getPhoneNumberExt());
		phoneNumberInfo = getPhoneNumberByType(PHONE_TYPE_NEW_WORK);
		((EditText)findViewById(R.id.edtNewWorkPhoneNumber)).setText(phoneNumberInfo.getPhoneNumber());
		((EditText)findViewById(R.id.edtNewWorkExtension)).setText(phoneNumberInfo.getPhoneNumberExt());
		phoneNumberInfo = getPhoneNumberByType(PHONE_TYPE_NEW_CELL);
		((EditText)findViewById(R.id.edtNewCellPhoneNumber)).setText(phoneNumberInfo.getPhoneNumber());
		((EditText)findViewById(R.id.edtNewCellExtension)).setText(phoneNumberInfo.getPhoneNumberExt());		
		// The fax gets only its number and extension, matching the layout, which has no fax
		// primary spinner.
		phoneNumberInfo = getPhoneNumberByType(PHONE_TYPE_NEW_FAX);
		((EditText)findViewById(R.id.edtNewFaxPhoneNumber)).setText(phoneNumberInfo.getPhoneNumber());
		((EditText)findViewById(R.id.edtNewFaxExtension)).setText(phoneNumberInfo.getPhoneNumberExt());
	}
	
	// performs validations against the form
	private boolean IsFormValid() {
		// Starts valid; each failed check below sets it false. Extensions are never checked.
		boolean retval = true;
		
		TextView txtErrorMsg = (TextView) findViewById(R.id.txtFormErrorMsg);
		
		// clear / hide the error message
		txtErrorMsg.setVisibility(View.GONE);
		// Cleared on every attempt, so a message from an earlier failed save does not stay on
		// screen after the form is fixed.
		txtErrorMsg.setText("");
		
		TextView txtOldHomeNumber = (EditText) findViewById(R.id.edtOldHomePhoneNumber);
		// Each number field is reset to the saved background first, so only the field that fails
		// this time ends up with a red border.
		UIHelpers.SetViewBackgroud(txtOldHomeNumber, originalEdtTxtBg);
		TextView txtOldWorkNumber = (EditText) findViewById(R.id.edtOldWorkPhoneNumber);
		UIHelpers.SetViewBackgroud(txtOldWorkNumber, originalEdtTxtBg);
		TextView txtOldCellNumber = (EditText) findViewById(R.id.edtOldCellPhoneNumber);
		UIHelpers.SetViewBackgroud(txtOldCellNumber, originalEdtTxtBg);
		TextView txtNewHomeNumber = (EditText) findViewById(R.id.edtNewHomePhoneNumber);
		UIHelpers.SetViewBackgroud(txtNewHomeNumber, originalEdtTxtBg);
		TextView txtNewWorkNumber = (EditText) findViewById(R.id.edtNewWorkPhoneNumber);
		UIHelpers.SetViewBackgroud(txtNewWorkNumber, originalEdtTxtBg);
		TextView txtNewCellNumber = (EditText) findViewById(R.id.edtNewCellPhoneNumber);
		UIHelpers.SetViewBackgroud(txtNewCellNumber, originalEdtTxtBg);
		TextView txtNewFaxNumber = (EditText) findViewById(R.id.edtNewFaxPhoneNumber);
		UIHelpers.SetViewBackgroud(txtNewFaxNumber, originalEdtTxtBg);
		
		// the fax number does not count toward the required phone number
		if (txtOldHomeNumber.getText().length() == 0 &&
				txtOldWorkNumber.getText().length() == 0 &&
				txtOldCellNumber.getText().length() == 0 &&
				txtNewHomeNumber.getText().length() == 0 &&
				txtNewWorkNumber.getText().length() == 0 &&
				txtNewCellNumber.getText().length() == 0) {
			
			// Reached only when all six non-fax number fields are empty. For example, a form with
			// only the fax filled in fails here.
			txtErrorMsg.setVisibility(View.VISIBLE);
			txtErrorMsg.setText("At least one phone number is required");
			retval = false;
			
		} else if (txtOldHomeNumber.getText().length() > 0 && !StringHelpers.IsPhoneNumberValid(txtOldHomeNumber.getText().toString())) {
			// The checks form one else-if chain, so only the first invalid filled field is
			// reported and marked. If Old Home and New Cell are both invalid, only Old Home is
			// flagged until it is fixed.
			txtErrorMsg.setVisibility(View.VISIBLE);
			txtErrorMsg.setText("Old Home Number is not a valid phone number.");
			txtOldHomeNumber.setBackgroundResource(R.drawable.view_background_border_red);
			retval = false;
		} else if (txtOldWorkNumber.getText().length() > 0 && !StringHelpers.IsPhoneNumberValid(txtOldWorkNumber.getText().toString())) {
			txtErrorMsg.setVisibility(View.VISIBLE);
			txtErrorMsg.setText("Old Work Number is not a valid phone number.");
			txtOldWorkNumber.setBackgroundResource(R.drawable.view_background_border_red);
			retval = false;
		} else if (txtOldCellNumber.getText().length() > 0 && !StringHelpers.IsPhoneNumberValid(txtOldCellNumber.getText().toString())) {
			txtErrorMsg.setVisibility(View.VISIBLE);
			txtErrorMsg.setText("Old Cell Number is not a valid phone number.");
			txtOldCellNumber.setBackgroundResource(R.drawable.view_background_border_red);
			retval = false;
		} else if (txtNewHomeNumber.getText().length() > 0 && !StringHelpers.IsPhoneNumberValid(txtNewHomeNumber.getText().toString())) {
			txtErrorMsg.setVisibility(View.VISIBLE);
			txtErrorMsg.setText("New Home Number is not a valid phone number.");
			txtNewHomeNumber.setBackgroundResource(R.drawable.view_background_border_red);
			retval = false;
		} else if (txtNewWorkNumber.getText().length() > 0 && !StringHelpers.IsPhoneNumberValid(txtNewWorkNumber.getText().toString())) {
			txtErrorMsg.setVisibility(View.VISIBLE);
			txtErrorMsg.setText("New Work Number is not a valid phone number.");
			txtNewWorkNumber.setBackgroundResource(R.drawable.view_background_border_red);
			retval = false;
		} else if (txtNewCellNumber.getText().length() > 0 && !StringHelpers.IsPhoneNumberValid(txtNewCellNumber.getText().toString())) {
			txtErrorMsg.setVisibility(View.VISIBLE);
			txtErrorMsg.setText("New Cell Number is not a valid phone number.");
			txtNewCellNumber.setBackgroundResource(R.drawable.view_background_border_red);
			retval = false;
		} else if (txtNewFaxNumber.getText().length() > 0 && !StringHelpers.IsPhoneNumberValid(txtNewFaxNumber.getText().toString())) {
			txtErrorMsg.setVisibility(View.VISIBLE);
			txtErrorMsg.setText("New Fax Number is not a valid phone number.");
			txtNewFaxNumber.setBackgroundResource(R.drawable.view_background_border_red);
			retval = false;
		} else {
			// make sure only one number is primary
			SimpleSpinnerListItem selectedOldHomeIsPrimary = (SimpleSpinnerListItem) ((Spinner)findViewById(R.id.spnOldHomeIsPrimary)).getSelectedItem();
			// These checks run only once every filled number has a valid format.
			SimpleSpinnerListItem selectedOldWorkIsPrimary = (SimpleSpinnerListItem) ((Spinner)findViewById(R.id.spnOldWorkIsPrimary)).getSelectedItem();
			SimpleSpinnerListItem selectedOldCellIsPrimary = (SimpleSpinnerListItem) ((Spinner)findViewById(R.id.spnOldCellIsPrimary)).getSelectedItem();
			SimpleSpinnerListItem selectedNewHomeIsPrimary = (SimpleSpinnerListItem) ((Spinner)findViewById(R.id.spnNewHomeIsPrimary)).getSelectedItem();
			SimpleSpinnerListItem selectedNewWorkIsPrimary = (SimpleSpinnerListItem) ((Spinner)findViewById(R.id.spnNewWorkIsPrimary)).getSelectedItem();
			SimpleSpinnerListItem selectedNewCellIsPrimary = (SimpleSpinnerListItem) ((Spinner)findViewById(R.id.spnNewCellIsPrimary)).getSelectedItem();
			
			// Passes when at least one field both has a number and is set to "Yes". If the only
			// "Yes" belongs to an empty field, every clause is true and the form is rejected.
			if ((selectedOldHomeIsPrimary.getItemId().equalsIgnoreCase("No") || txtOldHomeNumber.getText().length() == 0) && 
				(selectedOldWorkIsPrimary.getItemId().equalsIgnoreCase("No") || txtOldWorkNumber.getText().length() == 0) &&
				(selectedOldCellIsPrimary.getItemId().equalsIgnoreCase("No") || txtOldCellNumber.getText().length() == 0) &&
				(selectedNewHomeIsPrimary.getItemId().equalsIgnoreCase("No") || txtNewHomeNumber.getText().length() == 0) &&
				(selectedNewWorkIsPrimary.getItemId().equalsIgnoreCase("No") || txtNewWorkNumber.getText().length() == 0) &&
				(selectedNewCellIsPrimary.getItemId().equalsIgnoreCase("No") || txtNewCellNumber.getText().length() == 0)) {
				
				txtErrorMsg.setVisibility(View.VISIBLE);
				txtErrorMsg.setText("One phone number is required to be a primary number.");
				retval = false;
				
			} else {
				// "Yes" is at position 1, so the sum of positions is the number of primary numbers
				int indexTotal = ((Spinner)findViewById(R.id.spnOldHomeIsPrimary)).getSelectedItemPosition();
				indexTotal += ((Spinner)findViewById(R.id.spnOldWorkIsPrimary)).getSelectedItemPosition();
				indexTotal += ((Spinner)findViewById(R.id.spnOldCellIsPrimary)).getSelectedItemPosition();
				indexTotal += ((Spinner)findViewById(R.id.spnNewHomeIsPrimary)).getSelectedItemPosition();
				indexTotal += ((Spinner)findViewById(R.id.spnNewWorkIsPrimary)).getSelectedItemPosition();
				indexTotal += ((Spinner)findViewById(R.id.spnNewCellIsPrimary)).getSelectedItemPosition();
				
				// The count includes spinners whose number field is empty. For example, Old Home
				// "Yes" with a number plus New Work "Yes" with no number gives a total of 2 and is
				// rejected.
				if (indexTotal > 1) {
					txtErrorMsg.setVisibility(View.VISIBLE);
					txtErrorMsg.setText("More than one phone number is set as a primary number.");
					retval = false;
				}
			}
		}

		// On false, the error text is already visible, and at most one field carries the red
		// border.
		return retval;
	}
	
	// save the data to the DB
	private void SaveToDB() {
		// The same user name that LoadData used, so the delete below removes exactly the records
		// this screen loaded.
		String userName = appState.getUserInfo().getLoginUserName();
		TextView txtOldHomeNumber = (EditText) findViewById(R.id.edtOldHomePhoneNumber);
		TextView txtOldHomeExt = (EditText) findViewById(R.id.edtOldHomeExtension);
		TextView txtOldWorkNumber = (EditText) findViewById(R.id.edtOldWorkPhoneNumber);
		TextView txtOldWorkExt = (EditText) findViewById(R.id.edtOldWorkExtension);
		TextView txtOldCellNumber = (EditText) findViewById(R.id.edtOldCellPhoneNumber);
		TextView txtOldCellExt = (EditText) findViewById(R.id.edtOldCellExtension);
		TextView txtNewHomeNumber = (EditText) findViewById(R.id.edtNewHomePhoneNumber);
		TextView txtNewHomeExt = (EditText) findViewById(R.id.edtNewHomeExtension);
		TextView txtNewWorkNumber = (EditText) findViewById(R.id.edtNewWorkPhoneNumber);
		TextView txtNewWorkExt = (EditText) findViewById(R.id.edtNewWorkExtension);
		TextView txtNewCellNumber = (EditText) findViewById(R.id.edtNewCellPhoneNumber);
		TextView txtNewCellExt = (EditText) findViewById(R.id.edtNewCellExtension);
		TextView txtNewFaxNumber = (EditText) findViewById(R.id.edtNewFaxPhoneNumber);
		TextView txtNewFaxExt = (EditText) findViewById(R.id.edtNewFaxExtension);
		SimpleSpinnerListItem selectedOldHomeIsPrimary = (SimpleSpinnerListItem) ((Spinner)findViewById(R.id.spnOldHomeIsPrimary)).getSelectedItem();
		SimpleSpinnerListItem selectedOldWorkIsPrimary = (SimpleSpinnerListItem) ((Spinner)findViewById(R.id.spnOldWorkIsPrimary)).getSelectedItem();
		SimpleSpinnerListItem selectedOldCellIsPrimary = (SimpleSpinnerListItem) ((Spinner)findViewById(R.id.spnOldCellIsPrimary)).getSelectedItem();
		SimpleSpinnerListItem selectedNewHomeIsPrimary = (SimpleSpinnerListItem) ((Spinner)findViewById(R.id.spnNewHomeIsPrimary)).getSelectedItem();
		SimpleSpinnerListItem selectedNewWorkIsPrimary = (SimpleSpinnerListItem) ((Spinner)findViewById(R.id.spnNewWorkIsPrimary)).getSelectedItem();
		SimpleSpinnerListItem selectedNewCellIsPrimary = (SimpleSpinnerListItem) ((Spinner)findViewById(R.id.spnNewCellIsPrimary)).getSelectedItem();
		
		// The list is rebuilt from scratch with new objects, so the saved records carry only the
		// fields set below and nothing else from the loaded records.
		dbPersonalPhoneInfo = new ArrayList<PreInitPersonalPhoneNumber>();
		
		// A record is created only when its number field has text; an extension typed next to an
		// empty number is dropped.
		if (txtOldHomeNumber.getText().length() > 0) {
			PreInitPersonalPhoneNumber numberInfo = new PreInitPersonalPhoneNumber();
			numberInfo.setUserName(userName);
			numberInfo.setPhoneNumberType("Old Home");
			numberInfo.setPhoneNumber(txtOldHomeNumber.getText().toString());
			numberInfo.setPhoneNumberExt(txtOldHomeExt.getText().toString());
			// The primary flag is read from the spinner's current item, not from the records the
			// listener updated.
			numberInfo.setPrimary(selectedOldHomeIsPrimary.getItemId().equalsIgnoreCase("Yes"));		
			dbPersonalPhoneInfo.add(numberInfo);
		}
		if (txtOldWorkNumber.getText().length() > 0) {
			PreInitPersonalPhoneNumber numberInfo = new PreInitPersonalPhoneNumber();
			numberInfo.setUserName(userName);
			numberInfo.setPhoneNumberType("Old Work");
			numberInfo.setPhoneNumber(txtOldWorkNumber.getText().toString());
			numberInfo.setPhoneNumberExt(txtOldWorkExt.getText().toString());
			numberInfo.setPrimary(selectedOldWorkIsPrimary.getItemId().equalsIgnoreCase("Yes"));		
			dbPersonalPhoneInfo.add(numberInfo);
		}
		if (txtOldCellNumber.getText().length() > 0) {
			PreInitPersonalPhoneNumber numberInfo = new PreInitPersonalPhoneNumber();
			numberInfo.setUserName(userName);
			numberInfo.setPhoneNumberType("Old Cell");
			numberInfo.setPhoneNumber(txtOldCellNumber.getText().toString());
			numberInfo.setPhoneNumberExt(txtOldCellExt.getText().toString());
			numberInfo.setPrimary(selectedOldCellIsPrimary.getItemId().equalsIgnoreCase("Yes"));
			dbPersonalPhoneInfo.add(numberInfo);
		}
		if (txtNewHomeNumber.getText().length() > 0) {
			PreInitPersonalPhoneNumber numberInfo = new PreInitPersonalPhoneNumber();
			numberInfo.setUserName(userName);
			numberInfo.setPhoneNumberType("New Home");
			numberInfo.setPhoneNumber(txtNewHomeNumber.getText().toString());
			numberInfo.setPhoneNumberExt(txtNewHomeExt.getText().toString());
			numberInfo.setPrimary(selectedNewHomeIsPrimary.getItemId().equalsIgnoreCase("Yes"));
			dbPersonalPhoneInfo.add(numberInfo);
		}
		if (txtNewWorkNumber.getText().length() > 0) {
			PreInitPersonalPhoneNumber numberInfo = new PreInitPersonalPhoneNumber();
			numberInfo.setUserName(userName);
			numberInfo.setPhoneNumberType("New Work");
			numberInfo.setPhoneNumber(txtNewWorkNumber.getText().toString());
			numberInfo.setPhoneNumberExt(txtNewWorkExt.getText().toString());
			numberInfo.setPrimary(selectedNewWorkIsPrimary.getItemId().equalsIgnoreCase("Yes"));
			dbPersonalPhoneInfo.add(numberInfo);
		}
		if (txtNewCellNumber.getText().length() > 0) {
			PreInitPersonalPhoneNumber numberInfo = new PreInitPersonalPhoneNumber();
			numberInfo.setUserName(userName);
			numberInfo.setPhoneNumberType("New Cell");
			numberInfo.setPhoneNumber(txtNewCellNumber.getText().toString());
			numberInfo.setPhoneNumberExt(txtNewCellExt.getText().toString());
			numberInfo.setPrimary(selectedNewCellIsPrimary.getItemId().equalsIgnoreCase("Yes"));
			dbPersonalPhoneInfo.add(numberInfo);
		}
		if (txtNewFaxNumber.getText().length() > 0) {
			PreInitPersonalPhoneNumber numberInfo = new PreInitPersonalPhoneNumber();
			numberInfo.setUserName(userName);
			// The type text must match PHONE_TYPE_NEW_FAX ignoring case, or getPhoneNumberByType
			// will not find this record on the next load.
			numberInfo.setPhoneNumberType("Fax");
			numberInfo.setPhoneNumber(txtNewFaxNumber.getText().toString());
			numberInfo.setPhoneNumberExt(txtNewFaxExt.getText().toString());
			// the fax number has no primary setting
			dbPersonalPhoneInfo.add(numberInfo);
		}
		
		// Everything stored for the user is deleted before writing, so a number the user cleared
		// disappears. For example, emptying Old Work removes its stored record, and none is
		// recreated.
		PreInitPersonalMgr.deleteUsersPersonalPhoneNumbers(DatabaseManager.getInstance(this), appState.getUserInfo().getLoginUserName());
		
		for (PreInitPersonalPhoneNumber numberInfo : dbPersonalPhoneInfo) {
			// Each record built above is written one at a time through createOrUpdate.
			PreInitPersonalMgr.createOrUpdateUsersPersonalPhoneNumbers(DatabaseManager.getInstance(this), numberInfo);
		}
	}
	
	/**
	 * Closes the screen without validating or saving, and without setting a result.
	 */
	public void btnCancel_Click(View v) {
		// finish activity
		finish();
	}
	
	public void btnSave_Click(View v) {
		// Nothing is saved on an invalid form; the screen stays open with the error message shown.
		if (IsFormValid()) {
			SaveToDB();
			// Result code 3 goes back to the activity that started this one for a result, and only
			// after a successful validation and save.
			setResult(3);
			finish();
		}
	}
}
