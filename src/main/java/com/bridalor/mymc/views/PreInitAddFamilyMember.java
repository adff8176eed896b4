/*
 * A dialog that collects a family member's first name, last name, birth year, relation and
 * dependent status. On a valid save it passes a filled PreInitPersonalFamilyMember to the listener
 * set with setOnSavedListener, carried as the Save button's tag. onCreate sets up the window and
 * content before SetupView, which creates the empty model, wires both buttons to onClick, records
 * the default backgrounds, and fills both spinners. Each spinner starts with a "-SELECT-"
 * placeholder whose id is "-1", and that placeholder is dropped from its list on the first real
 * choice. Save runs IsFormValid, copies the inputs into the model, notifies the listener and
 * dismisses; Cancel only dismisses.
 */
package com.bridalor.mymc.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridalor.mymc.R;
import com.bridalor.mymc.common.SimpleSpinnerListAdapter;
import com.bridalor.mymc.common.SimpleSpinnerListItem;
import com.bridalor.mymc.common.UIHelpers;
import com.bridalor.mymc.repo.ORM.model.PreInitPersonalFamilyMember;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PreInitAddFamilyMember extends Dialog implements android.view.View.OnClickListener {

	private Activity parentActivity;
	private View.OnClickListener _saveListener;
	private PreInitPersonalFamilyMember dbFamilyMember;
	/**
	 * The default backgrounds are captured before any red border is applied. IsFormValid restores
	 * them at the start of each run, so a field fixed since the last attempt loses its highlight.
	 */
	private Drawable originalEdtTxtBg;
	private Drawable originalSpinnerBg;

	public PreInitAddFamilyMember(Activity a) {
		super(a);
		parentActivity = a;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window resizes when the keyboard appears, which keeps the lower fields and buttons
		// reachable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// requestWindowFeature has to be called before setContentView, or the platform rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pre_init_add_family_member);
		SetupView();
	}

	private void SetupView() {
		this.dbFamilyMember = new PreInitPersonalFamilyMember();
		this.findViewById(R.id.btnSave).setOnClickListener(this);
		this.findViewById(R.id.btnCancel).setOnClickListener(this);
		originalEdtTxtBg = findViewById(R.id.edtFirst).getBackground();
		originalSpinnerBg = findViewById(R.id.spnIsDependent).getBackground();
		BindRelationToTransfereeSpinner();
		BindDependentSpinner();
	}

	private void BindRelationToTransfereeSpinner() {
		final List<SimpleSpinnerListItem> yesNoList = new ArrayList<SimpleSpinnerListItem>();
		final Spinner spnRelationToTransferee = (Spinner) this.findViewById(R.id.spnRelationToTransferee);

		// The placeholder id "-1" is what IsFormValid treats as "nothing chosen". The ids "Child"
		// and "Other" are stored on the model as they are.
		yesNoList.add(new SimpleSpinnerListItem("-1", "-SELECT-"));
		yesNoList.add(new SimpleSpinnerListItem("Child", "Child"));
		yesNoList.add(new SimpleSpinnerListItem("Other", "Other"));

		final SimpleSpinnerListAdapter salutationAdapter = new SimpleSpinnerListAdapter(parentActivity, yesNoList);

		spnRelationToTransferee.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Any selection removes the error border, but it sets a transparent background
				// rather than restoring originalSpinnerBg.
				spnRelationToTransferee.setBackgroundResource(R.color.transparent);
				SimpleSpinnerListItem selectedItem = yesNoList.get(pos);
				// Trace: the list is [-SELECT-, Child, Other] and the user picks Other at pos 2.
				// The placeholder is removed, leaving [Child, Other], and setSelection(1) keeps
				// Other selected at its new index. After that the first id is no longer "-1", so
				// later picks skip this block. Selecting the placeholder itself is ignored.
				if (!selectedItem.getItemId().equalsIgnoreCase("-1") && yesNoList.get(0).getItemId() == "-1") {
					yesNoList.remove(0);
					salutationAdapter.notifyDataSetChanged();
					spnRelationToTransferee.setSelection(pos - 1);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		spnRelationToTransferee.setAdapter(salutationAdapter);
	}

	private void BindDependentSpinner() {

		final List<SimpleSpinnerListItem> yesNoList = new ArrayList<SimpleSpinnerListItem>();
		final Spinner spnIsDependent = (Spinner) this.findViewById(R.id.spnIsDependent);

		yesNoList.add(new SimpleSpinnerListItem("-1", "-SELECT-"));
		yesNoList.add(new SimpleSpinnerListItem("Yes", "Yes"));
		yesNoList.add(new SimpleSpinnerListItem("No", "No"));

		// This adapter wraps yesNoList directly, which is why removing the placeholder from the
		// list and calling notifyDataSetChanged updates the spinner.
		final SimpleSpinnerListAdapter salutationAdapter = new SimpleSpinnerListAdapter(parentActivity, yesNoList);

		spnIsDependent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				spnIsDependent.setBackgroundResource(R.color.transparent);
				SimpleSpinnerListItem selectedItem = yesNoList.get(pos);
				// Same placeholder removal as the relation spinner: picking No at pos 2 leaves
				// [Yes, No] with No reselected at index 1.
				if (!selectedItem.getItemId().equalsIgnoreCase("-1") && yesNoList.get(0).getItemId() == "-1") {
					yesNoList.remove(0);
					salutationAdapter.notifyDataSetChanged();
					spnIsDependent.setSelection(pos - 1);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		spnIsDependent.setAdapter(salutationAdapter);
	}
	

	/**
	 * Every check runs on its own, so all empty fields are outlined in red at once. The birth year
	 * format is checked only after all required fields are present, so only one of the two error
	 * messages is ever shown.
	 */
	private boolean IsFormValid() {
		boolean retval = true;
		TextView txtErrorMsg = (TextView) this.findViewById(R.id.txtFormErrorMsg);
		txtErrorMsg.setVisibility(View.GONE);
		txtErrorMsg.setText("");
		EditText txtFirst = (EditText) this.findViewById(R.id.edtFirst);
		UIHelpers.SetViewBackgroud(txtFirst, originalEdtTxtBg);
		EditText txtLast = (EditText) this.findViewById(R.id.edtLast);
		UIHelpers.SetViewBackgroud(txtLast, originalEdtTxtBg);
		EditText txtBirthYear = (EditText) this.findViewById(R.id.edtBirthYear);
		UIHelpers.SetViewBackgroud(txtBirthYear, originalEdtTxtBg);
		Spinner spnRelationToTransferee = (Spinner)this.findViewById(R.id.spnRelationToTransferee);
		UIHelpers.SetViewBackgroud(spnRelationToTransferee, originalSpinnerBg);
		// A selected item always exists, because the list holds three entries before the
		// placeholder is removed and two after.
		SimpleSpinnerListItem selectedRelationToTransferee = (SimpleSpinnerListItem) ((Spinner) this.findViewById(R.id.spnRelationToTransferee)).getSelectedItem();
		Spinner spnIsDependent = (Spinner)this.findViewById(R.id.spnIsDependent);
		UIHelpers.SetViewBackgroud(spnIsDependent, originalSpinnerBg);
		SimpleSpinnerListItem selectedIsDependent = (SimpleSpinnerListItem) ((Spinner) this.findViewById(R.id.spnIsDependent)).getSelectedItem();

		if (txtFirst.getText().length() == 0) {
			txtFirst.setBackgroundResource(R.drawable.view_background_border_red);
			retval = false;
		}
		if (txtLast.getText().length() == 0) {
			txtLast.setBackgroundResource(R.drawable.view_background_border_red);
			retval = false;
		}
		if (txtBirthYear.getText().length() == 0) {
			txtBirthYear.setBackgroundResource(R.drawable.view_background_border_red);
			retval = false;
		}
		// If the placeholder is still selected, no relation was chosen.
		if (selectedRelationToTransferee.getItemId().equals("-1")) {
			spnRelationToTransferee.setBackgroundResource(R.drawable.view_background_border_red);
			retval = false;
		}
		if (selectedIsDependent.getItemId().equals("-1")) {
			spnIsDependent.setBackgroundResource(R.drawable.view_background_border_red);
			retval = false;
		}
		
		if(!retval) {
			txtErrorMsg.setVisibility(View.VISIBLE);
			txtErrorMsg.setText("These fields are required.");
		} else {
			if(!IsBirthYearValid(txtBirthYear.getText().toString())) {
				txtBirthYear.setBackgroundResource(R.drawable.view_background_border_red);
				txtErrorMsg.setVisibility(View.VISIBLE);
				txtErrorMsg.setText("Birth Year is not valid.");
				retval = false;
			}
	
		}

		return retval;
	}
	
	private boolean IsBirthYearValid(String year) {
		// The year must be exactly four digits and no later than the current year. For example,
		// "0123" passes because it parses to 123, "85" fails the pattern, and a year after the
		// current one fails the comparison.
		Pattern p = Pattern.compile("^\\d{4}$");
        Matcher m = p.matcher(year);

        // The && stops parseInt from running unless the four-digit pattern matched, so it cannot
        // throw here.
        return (m.find() && Integer.parseInt(year) <= Calendar.getInstance().get(Calendar.YEAR));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			dismiss();
			break;
		case R.id.btnSave:

			if (IsFormValid()) {

				this.dbFamilyMember
						.setFirstName(((TextView) this.findViewById(R.id.edtFirst)).getText().toString());
				this.dbFamilyMember
						.setLastName(((TextView) this.findViewById(R.id.edtLast)).getText().toString());
				this.dbFamilyMember
						.setBirthYear(((TextView) this.findViewById(R.id.edtBirthYear)).getText().toString());
				SimpleSpinnerListItem selectedRelationToTransferee = (SimpleSpinnerListItem) ((Spinner) this.findViewById(R.id.spnRelationToTransferee)).getSelectedItem();
				this.dbFamilyMember.setRelationToTransferee(selectedRelationToTransferee.getItemId());
				SimpleSpinnerListItem selectedIsDependent = (SimpleSpinnerListItem) ((Spinner) this.findViewById(R.id.spnIsDependent)).getSelectedItem();
				// Only the "Yes" item sets dependent to true; "No" sets it to false.
				this.dbFamilyMember.setDependent(selectedIsDependent.getItemId().equalsIgnoreCase("YES") ? true : false);
				
				// The listener receives the model as the tag of the Save button it is passed.
				v.setTag(this.dbFamilyMember);
				
				// The listener is optional, and the dialog closes whether or not one is set.
				if (_saveListener != null)
					_saveListener.onClick(v);
				dismiss();
			}
			// An invalid form leaves the dialog open with the red outlines and the error text
			// showing.
			break;
		}
	}

	public void setOnSavedListener(android.view.View.OnClickListener listener) {
		this._saveListener = listener;
	}

}
