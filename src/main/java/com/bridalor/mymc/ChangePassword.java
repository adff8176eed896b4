/*
 * Runs a password-change screen: on start it fetches the password rules and the secret-question
 * list in parallel through ServiceApi, and fills the rules text and question spinner when each
 * answer comes back. The shared requestCnt keeps the loading message up until both of those
 * answers have arrived. On submit, isFormValid checks and marks the fields before a ChangePassword
 * request is sent. The result callback either reports errors inline or, on success, logs out and
 * returns to login or simply closes, depending on shouldLogBackIn.
 */
package com.bridalor.mymc;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridalor.data.ChangePasswordResponse;
import com.bridalor.data.SecretQuestions;
import com.bridalor.mymc.common.SimpleSpinnerListAdapter;
import com.bridalor.mymc.common.SimpleSpinnerListItem;
import com.bridalor.mymc.common.UIHelpers;
import com.bridalor.mymc.controls.EditTextHideShowPassword;
import com.bridalor.mymc.service.ServiceApi;
import com.bridalor.mymc.service.ServiceApiListeners;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class ChangePassword extends MainActivity implements ServiceApiListeners.PasswordResetValidationRules, ServiceApiListeners.PasswordResetSecretQuestions, ServiceApiListeners.PasswordResetChangePassword
{
	/**
	 * Intent extra key read in SetupView; a caller passes false to change the password without
	 * being logged out afterwards.
	 */
	public static String EXTRA_CHANGEPASSWORD_SHOULD_LOG_BACK_IN_KEY = "EXTRA_CHANGEPASSWORD_SHOULD_LOG_BACK_IN";
	private Sirva appState;
	private ServiceApi svcApi;
	private Drawable originalEdtTxtBg;
	private Drawable originalSpinnerBg;
	/**
	 * Number of rules and question requests still pending; the Get methods raise it and only the
	 * matching Returned callbacks lower it.
	 */
	private int requestCnt;
	/**
	 * Defaults to true, so without the extra both cancel and a successful change end in a logout.
	 */
	private boolean shouldLogBackIn = true;

	/**
	 * Spinner backing list; position 0 is always the "-1" placeholder, so spinner positions and
	 * list indexes line up.
	 */
	private ArrayList<SimpleSpinnerListItem> questionList;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		appState = ((Sirva) getApplicationContext());
		// The service is built with the stored user token, so user info must already be set on the
		// application before this screen opens.
		svcApi = new ServiceApi(appState.getApplicationServiceBaseUrl(), appState.getUserInfo().getToken(), this);		
		
		SetupView();
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getSupportActionBar().hide();
	}
	
	private void SetupView()
	{
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// getBoolean would return false for a missing key, so the key's presence is checked
			// first to keep the true default.
			if (extras.getSerializable(EXTRA_CHANGEPASSWORD_SHOULD_LOG_BACK_IN_KEY) != null)
			{
				shouldLogBackIn = extras.getBoolean(EXTRA_CHANGEPASSWORD_SHOULD_LOG_BACK_IN_KEY);
			}
		}
		
		// store original form layout/background of a few fields we will refer to alot during form validations
		originalEdtTxtBg = ((EditTextHideShowPassword)findViewById(R.id.edtCurrentPassword)).getEditTextView().getBackground();
		// These originals are restored at the start of every isFormValid run, which clears the red
		// borders left by the previous attempt.
		originalSpinnerBg = ((Spinner)findViewById(R.id.spnSecretQuestion)).getBackground();
		
		EditTextHideShowPassword curPassword = (EditTextHideShowPassword)findViewById(R.id.edtCurrentPassword);
		// Turning focusability off and back on resets the focus state of the current-password
		// field.
		curPassword.setFocusableInTouchMode(false); 
        curPassword.setFocusable(false);
		curPassword.setFocusableInTouchMode(true); 
        curPassword.setFocusable(true);
		// Both requests raise requestCnt before they are sent, so requestCnt reaches 2 and the
		// loading message stays up until both answers return.
		GetPasswordRules();
		GetPasswordQuestions();
	}
	
	private void bindQuestionSpinner(SecretQuestions questions)
	{
		final TextView secretQuestionText = (TextView)findViewById(R.id.secretQuestionText);
		
		// Get Spinners Ready
		final Spinner spnQuestions = (Spinner)findViewById(R.id.spnSecretQuestion);
		
		// The "-1" id marks the prompt entry; isFormValid rejects it as "no question chosen".
		questionList = new ArrayList<SimpleSpinnerListItem>();
		questionList.add(new SimpleSpinnerListItem("-1", appState.resources.getString(R.string.change_password_secret_challenge_desc)));
		// Questions are added in the map's iteration order, after the placeholder at position 0.
		Iterator<Entry<String, String>> qIt = questions.getQuestions().entrySet().iterator();
		while (qIt.hasNext())
		{
			Map.Entry entry = (Map.Entry)qIt.next();
			questionList.add(new SimpleSpinnerListItem((String)entry.getKey(), (String)entry.getValue()));
		}

		// bind questions to spinner
		SimpleSpinnerListAdapter questionsAdapter = new SimpleSpinnerListAdapter(this, questionList);
		spnQuestions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		        // pos indexes questionList directly, because the adapter is built over that same
		        // list.
		        SimpleSpinnerListItem selectedItem = questionList.get(pos);
		        secretQuestionText.setText(selectedItem.getItemDisplayText());
		        if (selectedItem.getItemId().equalsIgnoreCase("-1")) {
		        }
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {
		    }
		});
		 
		spnQuestions.setAdapter(questionsAdapter);
		
		// Preselects the question the server reports as already chosen, if there is one.
		if (questions.getSelectedQuestion() != null)
		{
			SetSimpleSpinnerSelectedAtId(spnQuestions, questions.getSelectedQuestion(), questionList);
		}
		
	}
	
    private void SetSimpleSpinnerSelectedAtId(Spinner s, String id, List<SimpleSpinnerListItem> items)
    {
    	 SimpleSpinnerListAdapter adapter = (SimpleSpinnerListAdapter)s.getAdapter();
    	 // If no item has the given id, position stays 0 and the placeholder is shown.
    	 int position = 0;
    	 for (SimpleSpinnerListItem item: items)
    	 {
    		 if (item.getItemId().equals(id))
    		 {
    			 position = adapter.getPosition(item);
    			 break;
    		 }
    	 }
    	 s.setSelection(position);
    }
	
	private void GetPasswordRules()
	{
		requestCnt++;
	    LoadingMessage("Loading...", true);
		svcApi.GetPasswordResetValidationRules(this);
	}
	private void GetPasswordQuestions()
	{
		requestCnt++;
	    LoadingMessage("Loading...", true);
	    svcApi.GetPasswordResetSecretQuestions(this);
	}
	
	public void btnSubmit_Click(View v)
	{
		if (isFormValid())
		{
			String curPassword = ((EditTextHideShowPassword)findViewById(R.id.edtCurrentPassword)).getText().toString();
			String newPassword = ((EditTextHideShowPassword)findViewById(R.id.edtNewPassword)).getText().toString();
			String newConfirmPassword = ((EditTextHideShowPassword)findViewById(R.id.edtNewPasswordConfirm)).getText().toString();
			// isFormValid has already rejected a null or placeholder selection, so getItemId is
			// safe here.
			SimpleSpinnerListItem selectedQuestion = (SimpleSpinnerListItem)((Spinner)findViewById(R.id.spnSecretQuestion)).getSelectedItem();
			String secretAnswer = ((EditTextHideShowPassword)findViewById(R.id.edtSecretAnswer)).getText().toString();

			LoadingMessage("Submitting Password Change...", true);
			com.bridalor.data.ChangePassword chgPassword = new com.bridalor.data.ChangePassword();
			chgPassword.setEmail(appState.getUserInfo().getLoginUserName());
			chgPassword.setOldPassword(curPassword);
			// isFormValid has confirmed the confirmation equals the new password, so either value
			// can be sent.
			chgPassword.setPassword(newConfirmPassword);
			chgPassword.setSecretAnswer(secretAnswer);
			chgPassword.setSecretQuestionID(selectedQuestion.getItemId());
			chgPassword.setAcknowledged(appState.getIsUserAckRecordMsg());
			svcApi.SetPasswordResetChangePassword(this, chgPassword);
		}
	}
	
	public void passwordRules_Click(View v)
	{
		// Reveals the rules text filled by PasswordValidationRulesReturned and hides the link that
		// opened it.
		TextView txtPassworRules = (TextView)findViewById(R.id.txtPasswordRules);
		txtPassworRules.setVisibility(View.VISIBLE);

		TextView showPasswordRules = (TextView)findViewById(R.id.showPasswordRules);
		showPasswordRules.setVisibility(View.GONE);
	}
	
	private boolean isFormValid()
	{
		boolean retval = true;
		
		TextView txtErrorMsg = (TextView)findViewById(R.id.txtFormErrorMsg);
		// Clearing the message and every border first means only problems from this attempt are
		// shown.
		txtErrorMsg.setVisibility(View.GONE);
		txtErrorMsg.setText("");
		
		EditTextHideShowPassword txtCurPassword = ((EditTextHideShowPassword)findViewById(R.id.edtCurrentPassword));
		UIHelpers.SetViewBackgroud(txtCurPassword, originalEdtTxtBg);

		EditTextHideShowPassword txtNewPassword = ((EditTextHideShowPassword)findViewById(R.id.edtNewPassword));
		UIHelpers.SetViewBackgroud(txtNewPassword, originalEdtTxtBg);
		
		EditTextHideShowPassword txtNewConfirmPassword = ((EditTextHideShowPassword)findViewById(R.id.edtNewPasswordConfirm));
		UIHelpers.SetViewBackgroud(txtNewConfirmPassword, originalEdtTxtBg);
		
		Spinner spnSelectedQuestion = ((Spinner)findViewById(R.id.spnSecretQuestion));
		UIHelpers.SetViewBackgroud(spnSelectedQuestion, originalSpinnerBg);
		SimpleSpinnerListItem selectedQuestion = (SimpleSpinnerListItem)((Spinner)findViewById(R.id.spnSecretQuestion)).getSelectedItem();

		EditTextHideShowPassword txtSecretAnswer = ((EditTextHideShowPassword)findViewById(R.id.edtSecretAnswer));
		UIHelpers.SetViewBackgroud(txtSecretAnswer, originalEdtTxtBg);
		
		// Each check runs on its own rather than stopping at the first failure, so every empty
		// field is marked at once; for example, with the current password and the answer empty,
		// both get red borders under "These fields are required."
		if (txtCurPassword.getText().length() == 0)
		{
			retval = false;
			txtCurPassword.setBackgroundResource(R.drawable.view_background_border_red);
		}

		if (txtNewPassword.getText().length() == 0)
		{
			retval = false;
			txtNewPassword.setBackgroundResource(R.drawable.view_background_border_red);
		}

		if (txtNewConfirmPassword.getText().length() == 0)
		{
			retval = false;
			txtNewConfirmPassword.setBackgroundResource(R.drawable.view_background_border_red);
		}

		if (selectedQuestion == null || selectedQuestion.getItemId().equals("-1"))
		{
			retval = false;
			spnSelectedQuestion.setBackgroundResource(R.drawable.view_background_border_red);
		}

		if (txtSecretAnswer.getText().length() == 0)
		{
			retval = false;
			txtSecretAnswer.setBackgroundResource(R.drawable.view_background_border_red);
		}
		
		if (!retval)
		{
			txtErrorMsg.setVisibility(View.VISIBLE);
			txtErrorMsg.setText("These fields are required.");
		}
		else
		{	
			// The match check only runs once all fields are filled, so a mismatch never appears
			// together with the required-fields message.
			if (!txtNewPassword.getText().toString().equals(txtNewConfirmPassword.getText().toString()))
			{
				txtErrorMsg.setVisibility(View.VISIBLE);
				txtErrorMsg.setText("These fields must match.");
				txtNewPassword.setBackgroundResource(R.drawable.view_background_border_red);
				txtNewConfirmPassword.setBackgroundResource(R.drawable.view_background_border_red);
				retval = false;
			}
			
			// Runs whenever all fields are filled, even when they don't match: the rules are
			// fetched again and requestCnt goes up by one until the next rules answer arrives.
			GetPasswordRules();
		}
		return retval;
	}
	
	
	public void btnCancel_Click(View v)
	{
		if (shouldLogBackIn)
		{
			// When this screen came from a forced change, cancelling also logs the user out before
			// closing.
			appState.PerformLogout();
		}
		finish();
	}


////////////   Callback functions
	public void PasswordResetSecretQuestionsResponded(int statusCode) 
	{
		// Only a non-200 status is acted on here; the data itself arrives in the matching Returned
		// callback.
		if (statusCode != 200)
		{
			LoadingMessage("", false);
			ShowAlert("A error occurred that will not allow you to change your password. \n\nPlease try again at another time or use the web portal to perform your first time login and password changes.");
		}
		
	}
	public void PasswordResetSecretQuestionsReturned(SecretQuestions questions) 
	{
		// Only the last of the pending requests hides the loading message; with both initial
		// requests pending, the first answer brings the count from 2 to 1 and leaves it showing.
		requestCnt--;
		if (requestCnt == 0)
		{
			LoadingMessage("", false);
		}
		
		bindQuestionSpinner(questions);
		
	}
	public void PasswordValidationRulesResponded(int statusCode) 
	{
		if (statusCode != 200)
		{
			LoadingMessage("", false);
			ShowAlert("A error occurred that will not allow you to change your password.  \n\nPlease try again at another time or use the web portal to perform your first time login and password changes.");
		}
	}
	public void PasswordValidationRulesReturned(List<String> rules) 
	{
		requestCnt--;
		if (requestCnt == 0)
		{
			LoadingMessage("", false);
		}
		
		StringBuilder rulesDesc = new StringBuilder();
		for (String rule : rules)
		{
			// Each rule becomes a bullet line followed by a blank line, so ["8 characters","one
			// digit"] shows as two bulleted lines with a gap between them.
			rulesDesc.append(String.format("\u2022 %s \n\n", rule));
		}
		
		TextView txtPassworRules = (TextView)findViewById(R.id.txtPasswordRules);
		txtPassworRules.setText(rulesDesc.toString());
		
	}
	@Override
	public void PasswordResetChangePasswordResponded(int statusCode)
	{
		if (statusCode != 200)
		{
			LoadingMessage("", false);
			ShowAlert("An Error occurred while attempting to change your password.  Please try again.");
		}
		
	}
	@Override
	public void PasswordResetChangePasswordReturned(ChangePasswordResponse result)
	{
		// The submit has finished, so the loading message is cleared and any earlier error text is
		// reset before the result is shown.
		LoadingMessage("", false);
		TextView txtErrorMsg = (TextView)findViewById(R.id.txtFormErrorMsg);
		txtErrorMsg.setVisibility(View.GONE);
		txtErrorMsg.setText("");
		
		if (result != null)
		{
			if (result.isSuccess())
			{
				if (shouldLogBackIn)
				{
					ShowAlert("Your password has been changed.  Please log in again with your new credentials.", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialogInterface, int i)
						{
							dialogInterface.dismiss();
							appState.PerformLogout();
							
							Intent intent = new Intent(ChangePassword.this, LoginActivity.class);
							// CLEAR_TOP removes the activities above an existing login screen, so
							// the user returns to a fresh login after the logout.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					});
				}
				else
				{
					ShowAlert("Your password has been changed.  You will use your new password the next time you login.", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialogInterface, int i)
						{
							dialogInterface.dismiss();
							// Without a forced re-login, the user stays signed in and the screen
							// simply closes.
							finish();
						}
					});
				}
			}
			else
			{
				// Server validation errors are bulleted one per line without blank lines, unlike
				// the rules list; with no specific errors, a generic rules message is shown
				// instead.
				if (result.getValidationErrors() != null && result.getValidationErrors().size() > 0)
				{
					txtErrorMsg.setVisibility(View.VISIBLE);
					StringBuilder rulesDesc = new StringBuilder();
					for (String rule : result.getValidationErrors())
					{
						rulesDesc.append(String.format("\u2022 %s \n", rule));
					}
					txtErrorMsg.setText(rulesDesc.toString());
					
				}
				else
				{
					txtErrorMsg.setVisibility(View.VISIBLE);
					txtErrorMsg.setText("Your new password doesn't follow the rules listed above.  Please review the rules and submit again.");
				}
			}
		}
		else
		{
			// A null result counts as a failed request and is shown as an alert rather than inline
			// text.
			ShowAlert("An Error occurred while attempting to change your password.  Please try again.");
		}
		
	}
}
