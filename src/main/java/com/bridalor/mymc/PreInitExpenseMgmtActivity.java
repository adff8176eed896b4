/*
 * Collects a Social Security number, tax filing status and number of dependents for one task, then
 * submits them through ServiceApi. The task id arrives as an intent extra. While the SSN field
 * does not have focus, it shows a mask, and the real value is kept in unMaskedSSN, which is what
 * is validated and sent. btnComplete_Click checks the form with IsFormValid, shows a loading
 * message and hands a LumpSumExpenseTask to the service with this activity as listener. The two
 * callbacks hide the loading message, show an error alert, or set result 1 and close.
 */
package com.bridalor.mymc;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridalor.data.LumpSumExpenseTask;
import com.bridalor.mymc.common.SSNTextWatcher;
import com.bridalor.mymc.common.SimpleSpinnerListAdapter;
import com.bridalor.mymc.common.SimpleSpinnerListItem;
import com.bridalor.mymc.common.StringHelpers;
import com.bridalor.mymc.common.UIHelpers;
import com.bridalor.mymc.service.ServiceApi;
import com.bridalor.mymc.service.ServiceApiListeners;

import java.util.ArrayList;
import java.util.List;

public class PreInitExpenseMgmtActivity  extends MainActivity implements ServiceApiListeners.LumpSumSaveExpenseTask {
	
	/// KEY FOR PREINITEXPENSETASKLISTACTIVITY HANDOFF
	public final static String EXTRA_PREINITEXPENSETASKLISTACTIVITY_TASK_ID_KEY = "EXTRA_PREINITEXPENSETASKLISTACTIVITY_TASK_ID";
	
	private Sirva appState;
	private Drawable originalEdtTxtBg; private Drawable originalSpinnerBg;	
	private ServiceApi svcApi; private String TaskId;
	/**
	 * Holds the last valid SSN typed; it is emptied whenever focus leaves the field with an
	 * invalid value, and it is the only SSN ever submitted.
	 */
	private String unMaskedSSN = "";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.pre_init_expense_mgmt_task_info_form);
        appState = (Sirva)getApplicationContext();
    	// The service is bound to the base URL and the current user's token when the screen is
    	// created, and it reports back to this activity's callbacks.
    	svcApi = new ServiceApi(appState.getApplicationServiceBaseUrl(),appState.getUserInfo().getToken(),this);
    	
    	SetupView();
	}
	
	private void SetupView(){
		// If the extra is missing, TaskId stays null and the task is submitted with a null id.
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			if(extras.containsKey(EXTRA_PREINITEXPENSETASKLISTACTIVITY_TASK_ID_KEY)){
				TaskId = extras.getString(EXTRA_PREINITEXPENSETASKLISTACTIVITY_TASK_ID_KEY);
			}
		}
		
		// These backgrounds are captured before any field is marked red, so validation can restore
		// the normal look on each run.
		originalEdtTxtBg = findViewById(R.id.edtSocialSecurityNum).getBackground();
		originalSpinnerBg = findViewById(R.id.spnTaxFilingStatus).getBackground();
		
		SetupScrollView();
		TextView breadcrumbText = (TextView)findViewById(R.id.breadcrumbText);
		breadcrumbText.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		
		final EditText txtSocialSecurityNum = (EditText)findViewById(R.id.edtSocialSecurityNum);
		txtSocialSecurityNum.addTextChangedListener(new SSNTextWatcher(txtSocialSecurityNum));
		txtSocialSecurityNum.setRawInputType(InputType.TYPE_CLASS_PHONE);
		// Losing focus masks a valid SSN and keeps the real digits, while gaining focus puts the
		// real digits back for editing. An invalid value is left visible as typed, and the stored
		// value is emptied.
		txtSocialSecurityNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				final EditText txt = (EditText)v;
				UIHelpers.SetViewBackgroud(txt, originalEdtTxtBg);
				if (hasFocus){
					//DISPLAY AN UNMASKED VALUE SO THE USER CAN UPDATE IT
					if(StringHelpers.IsSocialSecurityNumberValid(unMaskedSSN)){
						txt.setText(unMaskedSSN);
					}
				}
				else{
					//ONCE THE USER MOVES OUT OF THE FIELD, MASK THE VALUE OF THE SSN AND STORE IT OFF UNMASK FOR VALIDATION AND STORAGE
					if(StringHelpers.IsSocialSecurityNumberValid(txt.getText().toString())){
						unMaskedSSN = txt.getText().toString();
						txt.setText("XXX-XX-XXXX");
					}
					else{
						unMaskedSSN = "";
					}
				}	
			}
		});
		
		BindTaxFilingStatusSpinner();

	}
	
	/**
	 * Lets a touch on the scroll area take focus away from the form fields, so the SSN field's
	 * focus listener runs and masks the number.
	 */
	private void SetupScrollView(){
		ScrollView view = (ScrollView) findViewById(R.id.svMain);
		view.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
	    view.setFocusable(true);
	    view.setFocusableInTouchMode(true);
	    view.setOnTouchListener(new View.OnTouchListener(){
	        public boolean onTouch(View v, MotionEvent event)
	        {
	            // Returning false leaves the touch to the scroll view, so scrolling still works
	            // after focus moves.
	            v.requestFocusFromTouch();	
	            return false;
	        }
	    });
	}
	
	private void BindTaxFilingStatusSpinner(){
		
		final List<SimpleSpinnerListItem> filingStatuses = new ArrayList<SimpleSpinnerListItem>();
		final Spinner spnTaxFilingStatus = (Spinner)findViewById(R.id.spnTaxFilingStatus);
		
		// The "-1" placeholder marks "nothing chosen"; IsFormValid rejects it, and the listener
		// below drops it after the first real choice.
		filingStatuses.add(new SimpleSpinnerListItem("-1","-SELECT-"));
		filingStatuses.add(new SimpleSpinnerListItem("single","Single"));
		filingStatuses.add(new SimpleSpinnerListItem("married filing jointly","Married Filing Jointly"));
		filingStatuses.add(new SimpleSpinnerListItem("married filing separately","Married Filing Separately"));
		filingStatuses.add(new SimpleSpinnerListItem("head of household","Head of Household"));
		filingStatuses.add(new SimpleSpinnerListItem("qualified widow","Qualified Widow"));
		

		final SimpleSpinnerListAdapter salutationAdapter = new SimpleSpinnerListAdapter(this,filingStatuses);
		spnTaxFilingStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				
				spnTaxFilingStatus.setBackgroundResource(R.color.transparent);
				SimpleSpinnerListItem selectedItem = filingStatuses.get(pos);
				// For example, choosing "Single" at pos 1 removes the placeholder at index 0, so
				// "Single" moves to index 0 and the selection is set to pos - 1 = 0. The selection
				// event this triggers sees a real item at index 0, so nothing more is removed.
				if(!selectedItem.getItemId().equalsIgnoreCase("-1")){
					//REMOVE '-SELECT -' ITEM
					if(filingStatuses.get(0).getItemId()=="-1"){
						filingStatuses.remove(0);
						salutationAdapter.notifyDataSetChanged();
						spnTaxFilingStatus.setSelection(pos - 1);
					}
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		spnTaxFilingStatus.setAdapter(salutationAdapter);
		
	}
	
	/**
	 * First resets the error text and all three backgrounds, then marks each empty field red.
	 * Format checks run only when all three are filled, and they stop at the first failure, so one
	 * message is shown at a time.
	 */
	private boolean IsFormValid(){
		boolean retval = true;
		TextView txtErrorMsg = (TextView)findViewById(R.id.txtFormErrorMsg);
		txtErrorMsg.setVisibility(View.GONE);
		txtErrorMsg.setText("");
		
		EditText txtSocialSecurityNum = (EditText)findViewById(R.id.edtSocialSecurityNum);
		UIHelpers.SetViewBackgroud(txtSocialSecurityNum, originalEdtTxtBg);
		// If Complete is tapped while the SSN field still has focus, the focus listener has not
		// stored the value yet, so it is captured here.
		if(txtSocialSecurityNum.hasFocus()){
			String currentSSN = txtSocialSecurityNum.getText().toString();
			unMaskedSSN = StringHelpers.IsSocialSecurityNumberValid(currentSSN) ? currentSSN : "";
		}
		Spinner spnTaxFilingStatus = (Spinner)findViewById(R.id.spnTaxFilingStatus);
		UIHelpers.SetViewBackgroud(spnTaxFilingStatus, originalSpinnerBg);
		SimpleSpinnerListItem selectedTaxFilingStatus = (SimpleSpinnerListItem)((Spinner)findViewById(R.id.spnTaxFilingStatus)).getSelectedItem();
		EditText txtDependents = (EditText)findViewById(R.id.edtDependents);
		UIHelpers.SetViewBackgroud(txtDependents, originalEdtTxtBg);
		
		
		// This is only an emptiness check; a masked field holds "XXX-XX-XXXX", so the real check
		// is made on unMaskedSSN below.
		if(txtSocialSecurityNum.getText().length() == 0){
			txtSocialSecurityNum.setBackgroundResource(R.drawable.view_background_border_red);
			retval = false;
		}
		if(selectedTaxFilingStatus.getItemId().equals("-1")){
			spnTaxFilingStatus.setBackgroundResource(R.drawable.view_background_border_red);
			retval = false;
		}
		if(txtDependents.getText().length() == 0){
			txtDependents.setBackgroundResource(R.drawable.view_background_border_red);
			retval = false;
		}
		// For example, an empty SSN with dependents "abc" shows only the required-fields message;
		// "abc" is flagged only after the SSN is filled.
		if(!retval){
			txtErrorMsg.setVisibility(View.VISIBLE);
			txtErrorMsg.setText("These fields are required.");
		}
		else if(!StringHelpers.IsSocialSecurityNumberValid(unMaskedSSN)){
			txtErrorMsg.setVisibility(View.VISIBLE);
			txtErrorMsg.setText("Social Security Number is not valid.");
			txtSocialSecurityNum.setBackgroundResource(R.drawable.view_background_border_red);
			retval = false; 
		}
		else if(!StringHelpers.IsStringNumeric(txtDependents.getText().toString(),false)){
			txtErrorMsg.setVisibility(View.VISIBLE);
			txtErrorMsg.setText("Number of Dependents is not valid.");
			txtDependents.setBackgroundResource(R.drawable.view_background_border_red);
			retval = false;
		}
		return retval;
	}
	
	public void btnComplete_Click(View v){
		if(IsFormValid()){
			EditText SocialSecurityNum = (EditText)findViewById(R.id.edtSocialSecurityNum);
			SimpleSpinnerListItem selectedTaxFilingStatus = (SimpleSpinnerListItem)((Spinner)findViewById(R.id.spnTaxFilingStatus)).getSelectedItem();
			EditText txtDependents = (EditText)findViewById(R.id.edtDependents);
			
			LumpSumExpenseTask task = new LumpSumExpenseTask();
			task.setTaskId(TaskId);
			// Sends the stored digits, never the mask text shown in the field.
			task.setSSN(unMaskedSSN);
			// Sends the item id, such as "married filing jointly", not the display label.
			task.setTaxFillingStatus(selectedTaxFilingStatus.getItemId());
			task.setNumberOfDependents(txtDependents.getText().toString());
			
			LoadingMessage("Submitting...",true);
			svcApi.SetLumpSumSaveCPMlTask(this, task);
		}
	}

	@Override
	public void LumpSumSaveExpenseTaskResponded(int statusCode) {
		LoadingMessage("",false);
		if(statusCode != 200) ShowAlert("An error occurred submitting the task information. Please try again later.");
		
	}


	@Override
	public void LumpSumSaveExpenseTaskReturned(boolean IsSuccessful) {
		if(IsSuccessful){
			setResult(1);
			finish();
		}
		else{
			ShowAlert("An error occurred submitting the task information. Please try again later.");
		}
		
	}
	
}
