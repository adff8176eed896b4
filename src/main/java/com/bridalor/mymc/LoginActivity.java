/*
 * Runs the sign-in screen and then steps the user through the follow-up prompts that come after a
 * successful login. Typing in either field updates the trimmed credentials and enables the login
 * button only when both are non-blank. The login button sends them on a worker thread and maps the
 * JSON reply into user info held on the application object. PerformLoginProcessWorkflow then acts
 * as a dispatcher: it checks flags on that shared state in a fixed order and opens the first
 * pending dialog or screen. Each handler clears its own flag before calling the dispatcher again,
 * so the flow advances one step per pass until HomeMenuActivity is opened.
 */
package com.bridalor.mymc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.bridalor.data.DelegateRelocation;
import com.bridalor.data.UserRelocation;
import com.bridalor.mymc.common.UserPreferences;
import com.bridalor.mymc.controls.EditTextHideShowPassword;
import com.bridalor.mymc.controls.ObservableWebView;
import com.bridalor.mymc.core.Logging;
import com.bridalor.mymc.service.ServiceApi;
import com.bridalor.mymc.service.ServiceApiListeners.DelegateRelocations;
import com.bridalor.mymc.service.ServiceApiListeners.SetUsersResponseToPrivacyPolicyAcknowledgement;
import com.bridalor.mymc.service.ServiceMapper;

import org.json.JSONObject;

/**
 * Acts as its own text watcher and click listener for the login form, and as the listener that
 * receives delegate relocation results from ServiceApi.
 */
public class LoginActivity extends Activity implements TextWatcher, OnClickListener, DelegateRelocations {

    /**
     * Rebuilt before every service call so that it carries the current base URL and the token from
     * the latest login.
     */
    private ServiceApi _svcApi;
	/**
	 * Application-wide state that holds the user info and the workflow flags which
	 * PerformLoginProcessWorkflow reads.
	 */
	private Sirva appState;
	public Typeface sirvaFont;
	private EditText edtTextUsername;
	private EditTextHideShowPassword edtTextPassword;
	private TextView footerTxt;
	private TextView btnForgotPassword;
	private Button btnLogin;
	private TextView btnCall;
	/**
	 * Trimmed values kept by afterTextChanged and read by the login thread when it sends the
	 * credentials.
	 */
	private String username;
	private String password;
	/**
	 * Raw login response, written on the worker thread and parsed there.
	 */
	private String result;
	/**
	 * Holds the most recently built message dialog; the button listeners dismiss whatever dialog
	 * this field points to when they run.
	 */
	private Dialog dialog;
	/**
	 * Wrapper over the "MyMCSecurity" preferences that keeps the last successful username under
	 * "MyMCUserName".
	 */
	private SharedPreferences loginCredentials;
	private static final String numberURI = "tel:1-800-555-0100";
	/**
	 * One progress dialog, reused for every login attempt.
	 */
	ProgressDialog pDialog;
    /**
     * 0 means no face is selected, 1 is frown, 2 is meh and 3 is smile; updateRating derives it
     * from the three flags below.
     */
    private int rating;
    /**
     * At most one of these three flags is true, because each face handler clears the other two.
     */
    private boolean smileSelected;
    private boolean mehSelected;
    private boolean frownSelected;
    /**
     * Counts finger lifts on the privacy-policy viewer; it is a field, so the count carries over
     * if that dialog is built again in the same activity.
     */
    private int touchCounter = 0;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView, or the title bar cannot be
		// removed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);

		appState = ((Sirva) getApplicationContext());
		// Each time the login screen is created, data cached by an earlier session is dropped.
		appState.clearCachedData();
		edtTextUsername = (EditText) findViewById(R.id.edttextusername);
		edtTextUsername.setOnClickListener(this);
		edtTextUsername.addTextChangedListener(this);
		edtTextPassword = (EditTextHideShowPassword) findViewById(R.id.edttextpassword);
		// The custom password control exposes its own AddTextChangedListener method, so both
		// fields share the same afterTextChanged.
		edtTextPassword.AddTextChangedListener(this);

		btnLogin = (Button) findViewById(R.id.btnlogin);
		btnLogin.setOnClickListener(this);

		btnCall = (TextView) findViewById(R.id.btncall);
		btnCall.setOnClickListener(this);

		footerTxt = (TextView) findViewById(R.id.txtFooter);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Converts the screen height from pixels to scaled units, for example 1920 px at
		// scaledDensity 3.0 gives 640. The footer then gets a top margin of 640 - 350 = 290.
		int height = Math.round(displayMetrics.heightPixels / displayMetrics.scaledDensity);

		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, height - 350, 0, 0);
		footerTxt.setLayoutParams(params);

		btnForgotPassword = (TextView) findViewById(R.id.btnForgotPassword);

		SharedPreferences loginCredentials = getSharedPreferences("MyMCSecurity", Context.MODE_PRIVATE);
		// Every later read and write of the username goes through this wrapper, not through the
		// raw preferences.
		this.loginCredentials = new SecureSharedPreferences(this, loginCredentials);
		// Defaults to null when no username has been stored yet.
		username = this.loginCredentials.getString("MyMCUserName", null);
		edtTextUsername.setText(username);
		btnLogin.setEnabled((username.length() == 0 || password.length() == 0) ? false : true);

		if (btnLogin.isEnabled()) {
			btnLogin.setBackgroundResource(R.drawable.primary_button);
		} else {
			btnLogin.setBackgroundResource(R.drawable.primary_button);
		}

		// input type is restored on the first touch
		final int inType = edtTextUsername.getInputType();
		// With a null input type, focusing the field does not open the soft keyboard; the original
		// type, saved above, is restored once the field is touched.
		edtTextUsername.setInputType(InputType.TYPE_NULL);

		// The listener forwards the event to the field itself and then restores the keyboard input
		// type. It returns true, so no other touch handling runs for this view.
		edtTextUsername.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				edtTextUsername.onTouchEvent(arg1);
				edtTextUsername.setInputType(inType);
				return true;
			}
		});

		// Outside production, both fields are prefilled so that a test sign-in needs no typing.
		if (!appState.isProduction()) {
			edtTextUsername.setText("demo.user@example.com");
			edtTextPassword.setText("PASSWORD_PLACEHOLDER");
		}

		pDialog = new ProgressDialog(this);

		// On the key-down of Enter, focus moves to the inner EditText of the password control, and
		// the event is consumed so no newline is typed. The key-up and every other key pass
		// through.
		edtTextUsername.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					edtTextUsername.clearFocus();
					edtTextPassword.getEditTextView().requestFocus();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Shared by both fields. It trims both values and enables login only when both are non-empty;
	 * for example, a username of "  " trims to "" and disables the button. These trimmed values
	 * are the ones the login thread sends.
	 */
	public void afterTextChanged(Editable s) {
		if (edtTextUsername.getText() == null || edtTextPassword.getText() == null)
			return;

		username = edtTextUsername.getText().toString().trim();
		password = edtTextPassword.getText().toString().trim();
		btnLogin.setEnabled((username.length() == 0 || password.length() == 0) ? false : true);

		if (btnLogin.isEnabled())
			btnLogin.setBackgroundResource(R.drawable.primary_button);
		else
			btnLogin.setBackgroundResource(R.drawable.primary_button);
	}

	/**
	 * No-op; the TextWatcher interface requires it.
	 */
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/**
	 * No-op; the TextWatcher interface requires it.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Chooses the action by the id of the clicked view.
	 */
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.edttextusername:
			InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Shows the keyboard on an explicit click, because the field starts with a null input
			// type.
			mgr.showSoftInput(edtTextUsername, InputMethodManager.SHOW_IMPLICIT);
			break;

		case R.id.btnlogin:

			pDialog.setMessage("Loading...");
			// The progress dialog cannot be cancelled, so the user cannot interact until the UI
			// runnable below closes it.
			pDialog.setCancelable(false);
			pDialog.show();

			// The network call runs off the UI thread. Every dialog change afterwards is posted
			// back with runOnUiThread.
			new Thread(new Runnable() {
				public void run() {
					try {
						result = appState.getData(LoginActivity.this, appState.URL_LOGIN, username, password);
						Logging.v("authentication data", result != null ? "response received" : "no response");


						// Only text that starts with "{" is parsed. Any other reply leaves user
						// info as it is, and the UI step below decides from what it already holds.
						if (result != null && !"".equals(result) && result.startsWith("{")) {

							// User info is cleared before parsing, so an exception from the JSON
							// parse or the mapper leaves it null. That null leads to the generic
							// invalid-login dialog.
							appState.setUserInfo(null);
							final JSONObject jobj = new JSONObject(result);

							appState.setUserInfo(ServiceMapper.MapUserLogin(jobj));

							// Base URLs, the stored username and the workflow flags are updated
							// only for a successful login.
							if (appState.getUserInfo().getIsSuccessful()) {

								// Both the main service and the expense service use the host that
								// the login reply returned.
								appState.setBaseUrl(appState.getUserInfo().getHost());
								appState.setExpenseBaseUrl(appState.getUserInfo().getHost());
								appState.getUserInfo().setLoginUserName(username);

								// commit() writes synchronously, which is acceptable here because
								// this code runs on the worker thread.
								loginCredentials.edit().putString("MyMCUserName", username).commit();

								// Tags crash reports with the signed-in username.
								Crashlytics.setUserName(username);

								// time stamp of the last service request, in seconds
								UserPreferences.SetUserPreference(appState.getApplicationContext(), "SERVICE_LAST_REQUEST_DTM",
										String.valueOf(System.currentTimeMillis() / 1000));

								// no acknowledgement recorded yet means first login
								boolean isUserOnboarding = appState.getUserInfo().getAcknowledged() == null || appState.getUserInfo().getAcknowledged().equalsIgnoreCase("null");
								appState.setIsUserFirstLogin(isUserOnboarding);
								if (!isUserOnboarding) {
									// An acknowledgement is present here, so the record-message
									// flag is true only when it equals "true", ignoring case.
									appState.setIsUserAckRecordMsg(appState.getUserInfo().getAcknowledged().equalsIgnoreCase("true"));
								}
								// A password change is required when the account status is
								// "reset", ignoring case, or when the password has expired.
								appState.setIsChangePasswordRequired((appState.getUserInfo().getAccountStatus().equalsIgnoreCase("reset") || appState.getUserInfo().getPasswordExpired()) ? true
										: false);
								// Clears impersonation so that a delegate goes through relocation
								// selection again in the workflow.
								appState.setIsUserImpersonated(false);
							}
						}
					} catch (Exception e) {
						// The exception is logged and the progress dialog is hidden. Control still
						// falls through to the result runnable below, so the user always gets an
						// outcome.
						Logging.e("Login", e.getMessage());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pDialog.hide();
							}
						});
					}

					// Posted after the try/catch, whether or not an exception occurred.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Three outcomes: a successful login starts the workflow, a server
							// failure message is shown as is, and anything else, including a null
							// user info, shows the generic invalid dialog.
							if (appState.getUserInfo() != null && appState.getUserInfo().getIsSuccessful()) {
								pDialog.dismiss();
								String previousUsername = loginCredentials.getString("MyMCUserName", "");
								// Clears the static session flag on HomeActivity before the
								// workflow begins.
								HomeActivity.sessionFlag = false;
								PerformLoginProcessWorkflow();

							} else if (appState.getUserInfo() != null && appState.getUserInfo().getLoginFailureMessage() != null) {

								// Passing false means the OK button only closes the dialog and
								// does not continue the workflow.
								PromptUserWithLoginMessage(appState.getUserInfo().getLoginFailureMessage(), false);

							} else {

								// Shows the layout's own default text, with no message set.
								dialog = new Dialog(LoginActivity.this, R.style.customDialogTheme);
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog.setContentView(R.layout.invalid_authenticate);
								Button btnPositive = (Button) dialog.findViewById(R.id.btn1);
                                btnPositive.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
								dialog.show();
							}
							// Runs for all three outcomes. On the success path the progress dialog
							// has already been dismissed.
							pDialog.hide();
						}
					});
				}
			}).start();

			break;

		case R.id.btncall:

			PackageManager pm = v.getContext().getPackageManager();
			// Devices without telephony get a toast instead of the dialer.
			boolean hasTelephony = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

			if (hasTelephony) {

				// ACTION_DIAL opens the dialer with the support number filled in; the user still
				// has to place the call.
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse(numberURI));
				startActivity(callIntent);

			} else {
				appState.makeToast(this, appState.resources.getString(R.string.toast_no_telephony));
			}

			break;
		case R.id.btnForgotPassword:
			// Opens the password-recovery screen.
			Intent intent = new Intent(LoginActivity.this, ForgotPassword.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the message dialog used both for failure messages and for messages attached to a
	 * successful login. When isLoginValid is true, OK clears the message and continues the
	 * workflow. Otherwise OK only closes the dialog.
	 */
	protected void PromptUserWithLoginMessage(String msg, final boolean isLoginValid) {

		// Messages about failed credentials hide the new-app link, as valid logins do.
		final boolean isFailCredsMsg = msg.startsWith("Login Attempt Failed");

		final TextView txtHeader;
        final TextView loginErrorText;
        final TextView loginErrorText2;
        final TextView txtNewAppLink;
        final Button btnPositive;

		dialog = new Dialog(LoginActivity.this, R.style.customDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.invalid_authenticate);

		txtHeader = (TextView) dialog.findViewById(R.id.txtHeader);
        loginErrorText = (TextView) dialog.findViewById(R.id.loginErrorText);
        loginErrorText2 = (TextView) dialog.findViewById(R.id.loginErrorText2);
        txtNewAppLink = (TextView) dialog.findViewById(R.id.txtNewAppLink);

		txtHeader.setText("Message");

		String formatedMsg = "";
		// Segments separated by "|" become paragraphs; for example, "A|B" becomes "A\n\nB\n\n". A
		// message with no "|" is shown unchanged.
		if (msg.indexOf("|") == -1)
			formatedMsg = msg;
		else {
			String[] messages = msg.split("\\|");
			for (int i = 0; i < messages.length; i++) {
				formatedMsg += messages[i] + "\n\n";
			}
		}

		loginErrorText.setText(formatedMsg);
        loginErrorText2.setText("");
		btnPositive = (Button) dialog.findViewById(R.id.btn1);

		if (isLoginValid || isFailCredsMsg) {
			// The new-app link is shown only for failure messages that are not about failed
			// credentials.
			txtNewAppLink.setVisibility(View.GONE);
		} else {
			txtNewAppLink.setVisibility(View.VISIBLE);
		}

		btnPositive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (isLoginValid) {
					// The message must be cleared first. PerformLoginProcessWorkflow checks it
					// before anything else and would otherwise reopen this same dialog.
					appState.getUserInfo().setLoginFailureMessage(null);
					PerformLoginProcessWorkflow();
				}
			}
		});

		dialog.show();
		// Makes the links inside the new-app text clickable.
		txtNewAppLink.setMovementMethod(LinkMovementMethod.getInstance());
	}

	protected void NavigateToHomeView() {
		Intent intent = new Intent(LoginActivity.this, HomeMenuActivity.class);
        // Tells the home screen to refresh its data. It is started for a result so that
        // onActivityResult runs here when it returns.
        intent.putExtra(HomeMenuActivity.INTENT_EXTRA_KEY_NEED_REFRESH_DATA, true);
		startActivityForResult(intent, 0);
	}

	/**
	 * Started for a result, which lets onActivityResult resume the workflow when chosenFlag is
	 * set.
	 */
	protected void NavigateToChangePasswordView() {
		Intent intent = new Intent(LoginActivity.this, ChangePassword.class);
		startActivityForResult(intent, 0);
	}

	/**
	 * Each showing resets the selection and the rating, so the dialog always opens with no face
	 * selected.
	 */
	private void RenderHowAreYouDoingDialog() {
		smileSelected = false;
		mehSelected = false;
		frownSelected = false;
		rating = 0;

		LayoutInflater layoutInflater = getLayoutInflater();
		final View dialoglayout = layoutInflater.inflate(R.layout.login_how_are_you_doing, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setView(dialoglayout);

		final AlertDialog dialog = builder.create();
		// The full-screen size is copied from the window's current attributes and applied at the
		// end, after show().
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setBackgroundDrawableResource(R.color.txt_white);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialoglayout.findViewById(R.id.btnSkip).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Skip records a rating of 0 with no contact consent and no comment. It then
				// clears the display flag before rerunning the workflow, so this dialog is not
				// shown again.
				_svcApi = new ServiceApi(
						appState.getApplicationServiceBaseUrl(),
						appState.getUserInfo().getToken(),
						getApplicationContext());

				_svcApi.SetCustomerSatisfaction(0, false, null);

				appState.getUserInfo().setDisplayCustomerSatification(false);
				PerformLoginProcessWorkflow();
				dialog.dismiss();
			}
		});

		dialoglayout.findViewById(R.id.btnSubmit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText etCommentEditText = (EditText) dialoglayout.findViewById(R.id.etHowAreWeDoingComment);
				CheckBox cbCanContact = (CheckBox) dialoglayout.findViewById(R.id.cbHowAreWeDoingCanContact);

				// Without a selected face, the description line turns into a warning and the
				// dialog stays open.
				if (rating == 0) {
					TextView message = (TextView) dialoglayout.findViewById(R.id.txtHowAreYouDoingDescription);
					message.setText("Please select a rating.");
				} else {

					_svcApi = new ServiceApi(
							appState.getApplicationServiceBaseUrl(),
							appState.getUserInfo().getToken(),
							getApplicationContext());

					// Sends the chosen rating, the contact checkbox and the comment text, then
					// clears the display flag so the workflow moves on to the next step.
					_svcApi.SetCustomerSatisfaction(rating, cbCanContact.isChecked(), etCommentEditText.getText().toString());

					appState.getUserInfo().setDisplayCustomerSatification(false);
					PerformLoginProcessWorkflow();
					dialog.dismiss();
				}
			}
		});

		dialoglayout.findViewById(R.id.btnSmile).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the selected face again clears it, and the other two faces are always
				// cleared.
				smileSelected = !smileSelected;
				mehSelected = false;
				frownSelected = false;
				updateFastFeedbackButtonImages(dialoglayout);
				// The rating must be updated before clearNoSelectionWarning runs, because that
				// method checks rating > 0.
				updateRating();
				clearNoSelectionWarning(dialoglayout);
			}
		});

		dialoglayout.findViewById(R.id.btnMeh).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mehSelected = !mehSelected;
				smileSelected = false;
				frownSelected = false;
				updateFastFeedbackButtonImages(dialoglayout);
				updateRating();
				clearNoSelectionWarning(dialoglayout);
			}
		});

		dialoglayout.findViewById(R.id.btnFrown).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				frownSelected = !frownSelected;
				smileSelected = false;
				mehSelected = false;
				updateFastFeedbackButtonImages(dialoglayout);
				updateRating();
				clearNoSelectionWarning(dialoglayout);
			}
		});

		dialog.show();
		dialog.getWindow().setAttributes(lp);
		// Removes the dim behind the full-screen dialog.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	/**
	 * Clears the warning only once a face is selected; deselecting every face leaves any existing
	 * warning in place.
	 */
	private void clearNoSelectionWarning(View dialoglayout) {
		TextView warningTextView = (TextView) dialoglayout.findViewById(R.id.txtHowAreYouDoingDescription);
		if (warningTextView.getText().length() > 0 && rating > 0) {
			TextView message = (TextView) dialoglayout.findViewById(R.id.txtHowAreYouDoingDescription);
			message.setText("");
		}
	}

	/**
	 * Redraws all three faces from the flags, so the selected image always matches the current
	 * state.
	 */
	private void updateFastFeedbackButtonImages(View dialogLayout) {
		ImageButton smileBtn = (ImageButton) dialogLayout.findViewById(R.id.btnSmile);
		ImageButton mehBtn = (ImageButton) dialogLayout.findViewById(R.id.btnMeh);
		ImageButton frownBtn = (ImageButton) dialogLayout.findViewById(R.id.btnFrown);

		if (smileSelected) {
			smileBtn.setImageResource(R.drawable.smile_selected);
		} else {
			smileBtn.setImageResource(R.drawable.smile);
		}

		if (mehSelected) {
			mehBtn.setImageResource(R.drawable.meh_selected);
		} else {
			mehBtn.setImageResource(R.drawable.meh);
		}

		if (frownSelected) {
			frownBtn.setImageResource(R.drawable.frown_selected);
		} else {
			frownBtn.setImageResource(R.drawable.frown);
		}
	}

	/**
	 * Maps the one selected face to a score. For example, only meh selected gives 2, and no face
	 * selected gives 0.
	 */
	private void updateRating() {

		if (smileSelected) {
			rating = 3;
		} else if (mehSelected) {
			rating = 2;
		} else if (frownSelected) {
			rating = 1;
		} else {
			rating = 0;
		}

	}

	/**
	 * Either button stores the "IS_OPT-IN_MOBILE_SURVEYS" setting as "true" or "false". It then
	 * clears the opt-in display flag and continues the workflow.
	 */
	private void RenderOptInMobileSurveyQuestion() {
		LayoutInflater layoutInflater = getLayoutInflater();
		final View dialoglayout = layoutInflater.inflate(R.layout.login_opt_in_surveys_question, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this, R.style.customDialogTheme);

		builder.setView(dialoglayout);

		final AlertDialog dialog = builder.create();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.CENTER;

		((Button) dialoglayout.findViewById(R.id.btnMobile)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				_svcApi = new ServiceApi(
						appState.getApplicationServiceBaseUrl(),
						appState.getUserInfo().getToken(),
						getApplicationContext());

				_svcApi.SetUserSetting(getApplicationContext(), "IS_OPT-IN_MOBILE_SURVEYS", "true");

				appState.getUserInfo().setDisplayMobileSurveyOptIn(false);
				PerformLoginProcessWorkflow();
				dialog.dismiss();
			}
		});

		((Button) dialoglayout.findViewById(R.id.btnTraditional)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				_svcApi = new ServiceApi(
						appState.getApplicationServiceBaseUrl(),
						appState.getUserInfo().getToken(),
						getApplicationContext());

				_svcApi.SetUserSetting(getApplicationContext(), "IS_OPT-IN_MOBILE_SURVEYS", "false");

				appState.getUserInfo().setDisplayMobileSurveyOptIn(false);
				PerformLoginProcessWorkflow();
				dialog.dismiss();
			}
		});

		dialog.show();
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Accept records the acknowledgement and continues. Decline records a refusal and shows a
	 * notice whose continue button leads down the same path.
	 */
	private void RenderMonitorPersonalInfoAck() {
		LayoutInflater layoutInflater = getLayoutInflater();
		final View dialoglayout = layoutInflater.inflate(R.layout.login_personal_info_ack_question, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
		builder.setView(dialoglayout);

		final AlertDialog dialog = builder.create();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.CENTER;

		((Button) dialoglayout.findViewById(R.id.btnAccept)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appState.setIsUserAckRecordMsg(true);
				NavigateToChangePassword();
				dialog.dismiss();
			}
		});

		((Button) dialoglayout.findViewById(R.id.btnDecline)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appState.setIsUserAckRecordMsg(false);
				dialog.dismiss();
				RenderMonitorPersonalInfoAckDeclination();
			}
		});

		dialog.show();
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * An information-only notice; its single button continues the workflow without changing the
	 * acknowledgement.
	 */
	private void RenderMonitorPersonalInfoAckDeclination() {
		LayoutInflater layoutInflater = getLayoutInflater();
		final View dialoglayout = layoutInflater.inflate(R.layout.login_personal_info_ack_question_decline, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
		builder.setView(dialoglayout);

		final AlertDialog dialog = builder.create();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.CENTER;

		((Button) dialoglayout.findViewById(R.id.declineBtnContinue)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NavigateToChangePassword();
				dialog.dismiss();
			}
		});

		dialog.show();
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Clears the first-login flag and reruns the workflow. Step 887 has already set the
	 * change-password flag, so the cyber-security agreement comes next if it is pending, and then
	 * ChangePassword.
	 */
	private void NavigateToChangePassword() {
		appState.setIsUserFirstLogin(false);
		PerformLoginProcessWorkflow();
	}

	/**
	 * Shows the cyber-security document in a web view. The accept and decline row stays hidden
	 * until the page finishes loading.
	 */
	private void NavigateToCyberSecurityAgreement() {
		LayoutInflater layoutInflater = getLayoutInflater();
		final View dialoglayout = layoutInflater.inflate(R.layout.login_cyber_security_acknowledgment, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
		builder.setView(dialoglayout);

		final AlertDialog dialog = builder.create();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.CENTER;

		WebView ackDocument = (WebView) dialoglayout.findViewById(R.id.wvAcknowledgment);
		TextView txtUnableToView = (TextView) dialoglayout.findViewById(R.id.txtUnableToViewDocument);
		final LinearLayout acceptAction = (LinearLayout) dialoglayout.findViewById(R.id.linearLayoutCyberAckActions);
		acceptAction.setVisibility(View.INVISIBLE);

		String url;
		// Acknowledgement type "global", ignoring case, selects the global PDF; every other type
		// gets the standard one.
		if (appState.getUserInfo().getTransfereeAcknowledgementType().toLowerCase().equals("global")) {
			url = String.format("%s/CyberSecurityGlobal.pdf", appState.getApplicationServiceBaseUrl());
		} else {
			url = String.format("%s/CyberSecurity.pdf", appState.getApplicationServiceBaseUrl());
		}

		// The fallback link points at the PDF itself, so the user can open it outside the embedded
		// viewer.
		txtUnableToView.setText(Html.fromHtml(String.format("Unable to view the document? <a href=\"%s\">Tap here</a>", url)));
		txtUnableToView.setMovementMethod(LinkMovementMethod.getInstance());

		ackDocument.setVerticalScrollBarEnabled(true);
		ackDocument.getSettings().setJavaScriptEnabled(true);
		ackDocument.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView v, String url) {
				super.onPageFinished(v, url);
				acceptAction.setVisibility(View.VISIBLE);
			}
		});
		ackDocument.loadUrl(String.format("https://docs.google.com/gview?embedded=true&url=%s", url));

		((Button) dialoglayout.findViewById(R.id.btnAccept)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_svcApi = new ServiceApi(
						appState.getApplicationServiceBaseUrl(),
						appState.getUserInfo().getToken(),
						getApplicationContext());
				// No response listener is given. The flag is set locally right away, so the
				// workflow does not wait for the server.
				_svcApi.SetUserHasAgreedToCyberSecurityAcknowledgement(null);
				appState.getUserInfo().setIsCyberSecurityAgreementAcknowledged(true);
				PerformLoginProcessWorkflow();
				dialog.dismiss();
			}
		});

		((Button) dialoglayout.findViewById(R.id.btnDecline)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Declining the agreement ends the session through the application object.
				appState.PerformLogout();
				dialog.dismiss();
			}
		});

		dialog.show();
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Shows the privacy policy. Three actions can reveal the accept row: tapping the fallback
	 * text, scrolling to the bottom, or lifting a finger from the viewer more than twice. The
	 * fallback text appears only once the page has finished loading.
	 */
	private void NavigateToPrivacyPolicy() {
		LayoutInflater layoutInflater = getLayoutInflater();
		final View dialoglayout = layoutInflater.inflate(R.layout.login_privacy_policy_acknowledgment, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
		builder.setView(dialoglayout);

		final AlertDialog dialog = builder.create();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.CENTER;

		ObservableWebView ackDocument = (ObservableWebView) dialoglayout.findViewById(R.id.wvPrivacyAcknowledgment);
		final TextView txtUnableToView = (TextView) dialoglayout.findViewById(R.id.txtUnableToViewDocument);
		final LinearLayout acceptAction = (LinearLayout) dialoglayout.findViewById(R.id.linearLayoutCyberAckActions);
		acceptAction.setVisibility(View.INVISIBLE);

		String url = String.format("%s/%s", appState.getApplicationServiceBaseUrl(), "SIRVA_Privacy_Policy.pdf");

		txtUnableToView.setText(Html.fromHtml(String.format("Unable to view the document? <a href=\"%s\">Tap here</a>", url)));
		txtUnableToView.setMovementMethod(LinkMovementMethod.getInstance());
		txtUnableToView.setVisibility(View.INVISIBLE);
		txtUnableToView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				acceptAction.setVisibility(View.VISIBLE);
			}
		});

		ackDocument.setVerticalScrollBarEnabled(true);
		ackDocument.getSettings().setJavaScriptEnabled(true);
		ackDocument.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView v, String url) {
				super.onPageFinished(v, url);
				txtUnableToView.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Links that contain the policy file name load inside the viewer, and every other
				// link opens in an external app. The method returns true, so the web view never
				// handles navigation on its own.
				if (url.contains("SIRVA_Privacy_Policy.pdf")) {
					view.loadUrl(url);
				} else {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);
				}
				return true;
			}
		});

		ackDocument.setObservableWebViewInterface(new ObservableWebView.ObservableWebViewInterface() {
			@Override
			public void onScrolledToBottom() {
				acceptAction.setVisibility(View.VISIBLE);
			}
		});

		ackDocument.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					// The third and every later lift reveals the accept row, because the count
					// must exceed 2. Returning false lets the web view still scroll.
					touchCounter++;
					if (touchCounter > 2)
						acceptAction.setVisibility(View.VISIBLE);
				}

				return false;
			}
		});

		ackDocument.loadUrl(String.format("https://docs.google.com/gview?embedded=true&url=%s", url));

		((Button) dialoglayout.findViewById(R.id.btnAccept)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_svcApi = new ServiceApi(
						appState.getApplicationServiceBaseUrl(),
						appState.getUserInfo().getToken(),
						getApplicationContext());
				// Accept sends a positive response with no listener, sets the flag locally and
				// continues the workflow.
				_svcApi.SetUsersResponseToPrivacyPolicyAcknowledgement(null, true);
				appState.getUserInfo().setIsPrivacyPolicyAcknowledged(true);
				PerformLoginProcessWorkflow();
				dialog.dismiss();
			}
		});

		((Button) dialoglayout.findViewById(R.id.btnDecline)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_svcApi = new ServiceApi(
						appState.getApplicationServiceBaseUrl(),
						appState.getUserInfo().getToken(),
						getApplicationContext());
				// Decline waits for the server callback before showing the decline notice and
				// logging out. The status code is not checked, so any response leads to the same
				// result.
				_svcApi.SetUsersResponseToPrivacyPolicyAcknowledgement(new SetUsersResponseToPrivacyPolicyAcknowledgement() {
					@Override
					public void SetUsersResponseToPrivacyPolicyAcknowledgementResponded(int statusCode) {
						NavigateToPrivacyPolicyDeclineMsg();
						appState.PerformLogout();
						dialog.dismiss();
					}
				}, false);
			}
		});

		dialog.show();
		dialog.getWindow().setAttributes(lp);
	}

	private void NavigateToPrivacyPolicyDeclineMsg() {
		LayoutInflater layoutInflater = getLayoutInflater();
		final View dialoglayout = layoutInflater.inflate(R.layout.login_privacy_policy_acknowledgement_decline, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);

		builder.setView(dialoglayout);
		// The notice has only an OK button, which just closes it.
		builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		builder.show();
	}

	/**
	 * Uses the first relocation in the list. The delegate type becomes the access role, and the
	 * satisfaction prompt is copied only when true, so a flag that is already set is never cleared
	 * here. The delegate relocation is requested with this activity as the listener. Any
	 * exception, such as from an empty list, goes straight to DelegateRelocationsReturned(null).
	 */
	private void setSingleRelocationForDelegate() {
		try {
			UserRelocation reloInfo = appState.getUserInfo().getRelocationInfo().get(0);
			appState.getUserInfo().setUserAccessRole(reloInfo.getDelegateType());

			if (reloInfo.getDisplayCustomerSatisfaction()) {
				appState.getUserInfo().setDisplayCustomerSatification(reloInfo.getDisplayCustomerSatisfaction());
			}

			_svcApi = new ServiceApi(appState.getApplicationServiceBaseUrl(), appState.getUserInfo().getToken(), getApplicationContext());

			_svcApi.GetDelegateRelocation(this, reloInfo.getRelocationId());

		} catch (Exception e) {
			e.printStackTrace();
			DelegateRelocationsReturned(null);
		}
	}

	/**
	 * Nothing is done with the status code; the outcome is handled in DelegateRelocationsReturned.
	 */
	@Override
	public void DelegateRelocationsResponded(int statusCode) {
	}

	@Override
	public void DelegateRelocationsReturned(DelegateRelocation relocations) {

		// With relocation data, the application object stores the delegate's impersonation and the
		// workflow runs again. A null result shows the invalid-authentication dialog instead.
		if (relocations != null) {
			appState.SetDelegatesImpersonationOfEE(relocations);
			HomeActivity.sessionFlag = false;
			PerformLoginProcessWorkflow();
		} else {
			// If delegate does not have user info for a move
			Logging.i("LoginActivity", "DelegateRelocationsReturned no user info for a move");

			dialog = new Dialog(LoginActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.invalid_authenticate);
			Button btnPositive = (Button) dialog.findViewById(R.id.btn1);
			btnPositive.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}

	/**
	 * Checks pending steps in a fixed order: a login message, first login, the cyber-security
	 * agreement, a password change, the satisfaction survey, the survey opt-in, the privacy
	 * policy, and then delegate relocation selection. Only if none is pending does it go home.
	 * Only the first check guards against null user info.
	 */
	private void PerformLoginProcessWorkflow() {

        if (appState.getUserInfo() != null && appState.getUserInfo().getLoginFailureMessage() != null && appState.getUserInfo().getLoginFailureMessage().length() > 0) {
			PromptUserWithLoginMessage(appState.getUserInfo().getLoginFailureMessage(), true);
		} else if (appState.getIsUserFirstLogin()) {
			// First-time users also get a password change, which is reached after the
			// acknowledgement steps.
			appState.setIsChangePasswordRequired(true);
			RenderMonitorPersonalInfoAck();
		} else if (!appState.getUserInfo().getIsCyberSecurityAgreementAcknowledged()) {
			NavigateToCyberSecurityAgreement();
		} else if (appState.getIsChangePasswordRequired()) {
			NavigateToChangePasswordView();
		} else if (appState.getUserInfo().isDisplayCustomerSatification()) {
			RenderHowAreYouDoingDialog();
		} else if (appState.getUserInfo().isDisplayMobileSurveyOptIn()) {
			RenderOptInMobileSurveyQuestion();
		} else if (!appState.getUserInfo().getIsPrivacyPolicyAcknowledged()) {
			NavigateToPrivacyPolicy();
		} else if (appState.getUserInfo().isUserIsDelegate() && !appState.getIsUserImpersonated()) {
			// More than one relocation opens the picker. Otherwise the single entry is used
			// directly. An empty list makes get(0) throw inside setSingleRelocationForDelegate;
			// the exception is caught there and the no-move message dialog is shown.
			if (appState.getUserInfo().getRelocationInfo().size() > 1) {
				Intent intent = new Intent(LoginActivity.this, RelocationActivity.class);
				startActivityForResult(intent, 0);
			} else {
				setSingleRelocationForDelegate();
			}
		} else {
			NavigateToHomeView();
		}

	}

	/**
	 * Formats the installed version, for example name "2.1" and code 14 give "Version: 2.1 (14)".
	 * On any exception it returns an empty string.
	 */
	private String GetAppVersionName() {
		String retval = "";

		try {
			PackageInfo pInfo = appState.getPackageManager().getPackageInfo(appState.getPackageName(), 0);
			retval = String.format("Version: %s (%s)", pInfo.versionName, pInfo.versionCode);
		} catch (Exception e) {

		}
		return retval;
	}

	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// The back key finishes the login screen and consumes the event; every other key goes to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from any child started here resume the workflow only when
		// RelocationActivity.chosenFlag is set; it is cleared as the choice is taken up.
		if (RelocationActivity.chosenFlag) {
			// The flag is cleared before the rerun so that a later result does not rerun the
			// workflow a second time.
			RelocationActivity.chosenFlag = false;
			PerformLoginProcessWorkflow();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
