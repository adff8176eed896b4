/*
 * A dialog that asks for a pet type and, on a valid save, passes a PreInitPersonalPet to the
 * listener set with setOnSavedListener, carried as the Save button's tag. onCreate sets up the
 * window and content, then SetupView creates the model, wires both buttons and records the default
 * field background that IsFormValid restores before each check.
 */
package com.bridalor.mymc.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bridalor.mymc.R;
import com.bridalor.mymc.common.UIHelpers;
import com.bridalor.mymc.repo.ORM.model.PreInitPersonalPet;

public class PreInitAddPet extends Dialog implements android.view.View.OnClickListener {

	private Activity parentActivity;
	private View.OnClickListener _saveListener;
	private PreInitPersonalPet dbPersonalPet;
	private Drawable originalEdtTxtBg;

	public PreInitAddPet(Activity a) {
		super(a);
		parentActivity = a;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pre_init_add_pet);
		SetupView();
	}

	private void SetupView() {
		this.dbPersonalPet = new PreInitPersonalPet();
		this.findViewById(R.id.btnSave).setOnClickListener(this);
		this.findViewById(R.id.btnCancel).setOnClickListener(this);
		// This is captured before any red border is applied, so IsFormValid can undo the highlight
		// once the field is filled.
		originalEdtTxtBg = findViewById(R.id.edtPetType).getBackground();
	}

	private boolean IsFormValid() {
		boolean retval = true;
		TextView txtErrorMsg = (TextView) this.findViewById(R.id.txtFormErrorMsg);
		txtErrorMsg.setVisibility(View.GONE);
		txtErrorMsg.setText("");
		EditText txtPetType = (EditText) this.findViewById(R.id.edtPetType);
		UIHelpers.SetViewBackgroud(txtPetType, originalEdtTxtBg);

		// The only rule is non-empty text, so input made only of spaces passes.
		if (txtPetType.getText().length() == 0) {
			txtPetType.setBackgroundResource(R.drawable.view_background_border_red);
			retval = false;
		}

		if(!retval) {
			txtErrorMsg.setVisibility(View.VISIBLE);
			txtErrorMsg.setText("Pet Type is required.");
		} else
			retval = true;
		return retval;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			dismiss();
			break;
		case R.id.btnSave:

			if (IsFormValid()) {

				this.dbPersonalPet
						.setPetType(((EditText) this.findViewById(R.id.edtPetType)).getText().toString());
				// The listener reads the pet from v.getTag(). An invalid form leaves the dialog
				// open.
				v.setTag(this.dbPersonalPet);
				if (_saveListener != null)
					_saveListener.onClick(v);
				dismiss();
			}
			break;
		}
	}

	public void setOnSavedListener(android.view.View.OnClickListener listener) {
		this._saveListener = listener;
	}

}
