/*
 * Resets a forgotten password in two steps, chosen by hasQuestion. The first Send posts the
 * trimmed e-mail; a returned non-empty question sets hasQuestion, shows the answer field and locks
 * the e-mail field. Every later Send posts the e-mail and answer together, and the server's
 * message is shown. Both Responded callbacks show a failure text for any status other than 200,
 * and Cancel just finishes.
 */
package com.bridalor.mymc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.bridalor.data.ForgotPasswordInfoReturn;
import com.bridalor.mymc.service.ServiceApi;
import com.bridalor.mymc.service.ServiceApiListeners;

/**
 * Resets a forgotten password before any sign-in: the e-mail brings the secret question, the
 * answer brings the server's message. The calls go to the sign-in host, as no main API host is
 * known yet.
 */
public class ForgotPassword extends Activity implements OnClickListener, ServiceApiListeners.ForgotPasswordInit, ServiceApiListeners.ForgotPasswordSendAnswer {

	private ServiceApi svcApi;
	private EditText edtEmail;
	private EditText edtAnswer;
	private TextView txtQuestion;
	private TextView txtMessage;
	/**
	 * Once true it stays true, because Send then no longer calls the init step, which is the only
	 * place that sets it.
	 */
	private boolean hasQuestion = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);

		Sirva appState = (Sirva) getApplicationContext();
		// URL_LOGIN is "<sign-in host>//Authentication/Authenticate/"; its host serves these calls.
		svcApi = new ServiceApi(appState.URL_LOGIN.substring(0, appState.URL_LOGIN.indexOf("/Authentication/")), this);

		edtEmail = (EditText) findViewById(R.id.edtForgotPasswordEmail);
		edtAnswer = (EditText) findViewById(R.id.edtForgotPasswordAnswer);
		txtQuestion = (TextView) findViewById(R.id.txtForgotPasswordQuestion);
		txtMessage = (TextView) findViewById(R.id.txtForgotPasswordMessage);
		// Hidden until a question arrives, so the first Send carries only the e-mail.
		edtAnswer.setVisibility(View.GONE);
		findViewById(R.id.btnForgotPasswordSend).setOnClickListener(this);
		findViewById(R.id.btnForgotPasswordCancel).setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btnForgotPasswordCancel) {
			finish();
		} else if (!hasQuestion) {
			svcApi.SetForgotPasswordInit(this, edtEmail.getText().toString().trim());
		} else {
			svcApi.SetForgotPasswordSendAnswer(this, edtEmail.getText().toString().trim(), edtAnswer.getText().toString().trim());
		}
	}

	public void ForgotPasswordResetInitResponded(int StatusCode) {
		if (StatusCode != 200) {
			txtMessage.setText(R.string.forgot_password_failed);
		}
	}

	public void ForgotPasswordResetInitReturned(ForgotPasswordInfoReturn info) {
		if (info == null) {
			// Leaves the screen unchanged, so the next Send repeats the init step.
			return;
		}
		hasQuestion = info.getQuestionText() != null && info.getQuestionText().length() > 0;
		txtQuestion.setText(info.getQuestionText());
		txtMessage.setText(info.getReturnMessage());
		edtAnswer.setVisibility(hasQuestion ? View.VISIBLE : View.GONE);
		// Locked so the answer always goes with the address that brought the question.
		edtEmail.setEnabled(!hasQuestion);
	}

	public void ForgotPasswordResetWithAnswerResponded(int StatusCode) {
		if (StatusCode != 200) {
			txtMessage.setText(R.string.forgot_password_failed);
		}
	}

	public void ForgotPasswordResetWithAnswerReturned(String message) {
		txtMessage.setText(message);
	}
}
