/*
 * Drives LoginActivity through the dialogs that follow a sign-in: feedback, acknowledgements, the
 * survey choice, the privacy policy, the forced password change and the delegate's choice of a
 * relocation. Each test uses an account seeded on the server and checks the requests the server
 * recorded, the screens started and the user state kept by the app. signIn builds a new sign-in
 * screen each time and returns once its progress dialog has closed. dialog and tap act on the
 * latest dialog, so after a tap that swaps dialogs, the next tap reaches the new one. received
 * polls the server's request log by prefix, while count reads it once, for requests that must
 * never have been made. Each test first calls Host.freshServer.
 */
package com.bridalor.mymc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridalor.mymc.controls.EditTextHideShowPassword;

import java.util.concurrent.TimeUnit;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The steps of PerformLoginProcessWorkflow, each as the server's reply asks. */
@RunWith(RobolectricTestRunner.class)
public class WorkflowTest {

	/** Types the user and password, taps Sign in and waits for the reply to be handled. */
	static LoginActivity signIn(String user, String password) {
		// Building a new activity for each call lets a second sign-in in the same test start with
		// empty fields.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edttextusername)).setText(user);
		((EditTextHideShowPassword) login.findViewById(R.id.edttextpassword)).setText(password);
		login.findViewById(R.id.btnlogin).performClick();
		// The progress dialog closes once the sign-in reply has been handled, so the next workflow
		// dialog, if any, is showing when this returns.
		assertTrue(Host.waitFor(() -> !login.pDialog.isShowing(), 20000));
		return login;
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static void tap(int id) {
		dialog().findViewById(id).performClick();
	}

	static boolean received(String request) {
		// Recorded requests look like "METHOD path body". Matching by prefix lets a test check the
		// path alone, or the path plus the start of the body.
		return Host.waitFor(() -> Host.server().getRequests().stream().anyMatch(r -> r.startsWith(request)), 10000);
	}

	static long count(String request) {
		// Reads the log once without waiting, so it is only meaningful after the flow has settled.
		return Host.server().getRequests().stream().filter(r -> r.startsWith(request)).count();
	}

	/** The document's page has loaded in the web view of the current dialog. */
	static void pageLoaded(int webViewId) {
		// The page never really loads under Robolectric, so the test calls the client's
		// onPageFinished with the last URL. The dialog reveals its action buttons only after this
		// call.
		WebView page = (WebView) dialog().findViewById(webViewId);
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
	}

	static android.app.AlertDialog alertSaying(String message) {
		// String.valueOf turns a missing message into "null", so the comparison fails instead of
		// throwing while the alert is still on its way.
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10000));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps a button of the alert; its listener runs on the main thread's next turn. */
	static void press(android.app.AlertDialog alert, int which) {
		alert.getButton(which).performClick();
		// Idling 100 ms of main-looper time lets the listener posted by the click run.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	static Sirva app(Activity activity) {
		// The Application subclass holds the signed-in user, including the token the tests expect
		// to be cleared on logout.
		return (Sirva) activity.getApplication();
	}

	@Test
	public void firstLoginDeclinedAcknowledgementThenCyberAgreementThenForcedPasswordChange() {
		Host.freshServer();
		LoginActivity login = signIn("newhire@example.com", "Welcome1!");
		// Declining the first acknowledgement and then continuing still leads on to the
		// cyber-security dialog.
		tap(R.id.btnDecline);
		tap(R.id.declineBtnContinue);
		assertTrue(shadowOf((WebView) dialog().findViewById(R.id.wvAcknowledgment)).getLastLoadedUrl().endsWith("/CyberSecurity.pdf"));
		// The actions stay invisible, not gone, until the document has loaded.
		assertEquals(View.INVISIBLE, dialog().findViewById(R.id.linearLayoutCyberAckActions).getVisibility());
		pageLoaded(R.id.wvAcknowledgment);
		assertEquals(View.VISIBLE, dialog().findViewById(R.id.linearLayoutCyberAckActions).getVisibility());
		tap(R.id.btnAccept);
		assertTrue(received("POST UserAccount/SetUserHasAgreedToCyberSecurityAcknowledgement"));

		// This account must change its password after accepting, so the change screen is started
		// next.
		ChangePassword change = Host.launchNext(1000);
		// The secret questions load after the screen opens; five of them means the spinner is
		// filled before an index is picked.
		assertTrue(Host.waitFor(() -> ((Spinner) change.findViewById(R.id.spnSecretQuestion)).getCount() == 5, 10000));
		((EditTextHideShowPassword) change.findViewById(R.id.edtCurrentPassword)).setText("Welcome1!");
		((EditTextHideShowPassword) change.findViewById(R.id.edtNewPassword)).setText("Started2026#");
		((EditTextHideShowPassword) change.findViewById(R.id.edtNewPasswordConfirm)).setText("Started2026#");
		((Spinner) change.findViewById(R.id.spnSecretQuestion)).setSelection(2);
		((EditTextHideShowPassword) change.findViewById(R.id.edtSecretAnswer)).setText("Boston");
		// The submit handler is called directly and does not read the view it is given.
		change.btnSubmit_Click(null);
		// The earlier decline of the acknowledgement travels with the change as Acknowledged false
		// in the JSON body.
		assertTrue(received("POST ResetPassword/ChangePassword {") && Host.server().getRequests().stream()
				.anyMatch(r -> r.startsWith("POST ResetPassword/ChangePassword") && r.contains("\"Acknowledged\":false")));
		press(alertSaying("Your password has been changed.  Please log in again with your new credentials."), Dialog.BUTTON_POSITIVE);
		Intent back = Host.nextStarted();
		// Confirming the alert sends the user back to sign in, with the token cleared so the old
		// session cannot be reused.
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		assertNull(app(login).getUserInfo().getToken());
		// the new password signs in; the privacy policy is the step left
		signIn("newhire@example.com", "Started2026#");
		// With the password changed and the cyber terms accepted, the privacy policy is the only
		// dialog left.
		assertTrue(dialog().findViewById(R.id.wvPrivacyAcknowledgment) != null);
	}

	@Test
	public void cyberAgreementDeclinedLogsOutWithoutTellingTheServer() {
		Host.freshServer();
		LoginActivity login = signIn("newhire@example.com", "Welcome1!");
		// Accepting the first acknowledgement opens the cyber-security dialog, which is then
		// captured before it is declined.
		tap(R.id.btnAccept);
		Dialog cyber = dialog();
		pageLoaded(R.id.wvAcknowledgment);
		tap(R.id.btnDecline);
		assertFalse(cyber.isShowing());
		assertNull(app(login).getUserInfo().getToken());
		assertNull(Host.nextStarted());
		// Declining the cyber terms only clears the token locally. No UserAccount call of any kind
		// reaches the server.
		assertEquals(0, count("POST UserAccount"));
	}

	@Test
	public void globalTransfereeAcceptsTheGlobalAgreementAndGetsTheExpensesOnlyDashboard() {
		Host.freshServer();
		signIn("global@example.com", "Global2025!");
		// A global transferee is shown the global version of the cyber-security document.
		assertTrue(shadowOf((WebView) dialog().findViewById(R.id.wvAcknowledgment)).getLastLoadedUrl().endsWith("/CyberSecurityGlobal.pdf"));
		pageLoaded(R.id.wvAcknowledgment);
		tap(R.id.btnAccept);
		HomeMenuActivity home = Host.launchNext(1000);
		assertTrue(received("GET mobile-services/api/user/expensereports"));
		// The expenses-only dashboard disables the tasks tile and hides the contacts tile, and no
		// personal tasks are fetched.
		assertFalse(home.findViewById(R.id.linearLayoutItemTasksWidget).isEnabled());
		assertEquals(View.GONE, home.findViewById(R.id.linearLayoutItemContactsWidget).getVisibility());
		assertEquals(0, count("GET PersonalTask"));
	}

	@Test
	public void mobileSurveyOptInThenPrivacyPolicyAccepted() {
		Host.freshServer();
		signIn("optin@example.com", "OptIn2025!");
		tap(R.id.btnMobile);
		// Choosing mobile surveys saves the opt-in setting as "true" before the privacy dialog
		// appears.
		assertTrue(received("POST UserSetting/SetUserSetting {\"SettingCode\":\"IS_OPT-IN_MOBILE_SURVEYS\",\"Value\":\"true\"}"));
		LinearLayout actions = (LinearLayout) dialog().findViewById(R.id.linearLayoutCyberAckActions);
		assertEquals(View.INVISIBLE, actions.getVisibility());
		// The unable-to-view link reveals the actions without a page load, so the policy can be
		// accepted when the document does not show.
		dialog().findViewById(R.id.txtUnableToViewDocument).performClick();
		assertEquals(View.VISIBLE, actions.getVisibility());
		tap(R.id.btnAccept);
		assertTrue(received("POST UserAccount/SetUsersResponseToPrivacyPolicyAcknowledgement?didAcceptPrivacyPolicy=true"));
		assertEquals(HomeMenuActivity.class, Host.launchNext(1000).getClass());
	}

	@Test
	public void traditionalSurveysThenPrivacyPolicyDeclinedLogsOut() {
		Host.freshServer();
		LoginActivity login = signIn("optin@example.com", "OptIn2025!");
		tap(R.id.btnTraditional);
		// Choosing traditional surveys saves the same setting as "false".
		assertTrue(received("POST UserSetting/SetUserSetting {\"SettingCode\":\"IS_OPT-IN_MOBILE_SURVEYS\",\"Value\":\"false\"}"));
		Dialog privacy = dialog();
		tap(R.id.btnDecline);
		// Unlike the cyber decline, a privacy decline is reported to the server before the session
		// is cleared.
		assertTrue(received("POST UserAccount/SetUsersResponseToPrivacyPolicyAcknowledgement?didAcceptPrivacyPolicy=false"));
		assertTrue(Host.waitFor(() -> !privacy.isShowing(), 10000));
		assertNull(app(login).getUserInfo().getToken());
		assertNull(Host.nextStarted());
		// the next sign-in no longer asks about surveys
		signIn("optin@example.com", "OptIn2025!");
		// The survey choice was saved, so this sign-in opens straight on the privacy policy.
		assertTrue(dialog().findViewById(R.id.wvPrivacyAcknowledgment) != null);
	}

	@Test
	public void feedbackNeedsARatingThenIsSubmitted() {
		Host.freshServer();
		signIn("summary@example.com", "Summary2025!");
		tap(R.id.btnSubmit);
		// Submitting without a rating keeps the dialog open and puts the prompt in its description
		// text.
		assertEquals("Please select a rating.", ((TextView) dialog().findViewById(R.id.txtHowAreYouDoingDescription)).getText().toString());
		tap(R.id.btnSmile);
		((EditText) dialog().findViewById(R.id.etHowAreWeDoingComment)).setText("Smooth so far");
		tap(R.id.cbHowAreWeDoingCanContact);
		tap(R.id.btnSubmit);
		assertEquals(HomeMenuActivity.class, Host.launchNext(1000).getClass());
		// The smile rating is sent as Level 3, with the checkbox as CanContact and the comment
		// text.
		assertTrue(received("POST CustomerSatisfaction/SaveFastFeedback {\"Level\":3,\"CanContact\":true,\"Comment\":\"Smooth so far\"}"));
		// a summary-only expense user's dashboard reads the expense summary
		assertTrue(received("GET Expense"));
	}

	@Test
	public void delegateWithOneRelocationActsForItAndMaySkipFeedback() {
		Host.freshServer();
		LoginActivity login = signIn("onedelegate@example.com", "Delegate2025!");
		// With a single relocation, the delegate's relocation is fetched without a picker being
		// shown.
		assertTrue(received("GET Delegates/Relocations?RelocationID=R-1002"));
		assertTrue(Host.waitFor(() -> dialog().findViewById(R.id.btnSkip) != null, 10000));
		tap(R.id.btnSkip);
		// Skipping the feedback still posts it, with Level 0 and no contact permission.
		assertTrue(received("POST CustomerSatisfaction/SaveFastFeedback {\"Level\":0,\"CanContact\":false"));
		assertEquals(HomeMenuActivity.class, Host.launchNext(1000).getClass());
		assertTrue(app(login).getIsUserImpersonated());
		// Acting for the transferee marks the session as impersonated and leaves the stored user
		// no longer flagged as a delegate.
		assertFalse(app(login).getUserInfo().isUserIsDelegate());
	}

	@Test
	public void delegateWithSeveralRelocationsPicksOneAndTakesItsSettings() {
		Host.freshServer();
		LoginActivity login = signIn("delegate@example.com", "Delegate2025!");
		RelocationActivity pick = Host.launchNext(1000);
		LinearLayout rows = (LinearLayout) pick.findViewById(R.id.relocationLayout);
		assertEquals(2, rows.getChildCount());
		assertEquals("Alex Morgan\nDallas, TX to Chicago, IL", ((TextView) rows.getChildAt(0).findViewById(R.id.relocationText)).getText().toString());
		rows.getChildAt(0).performClick();
		// Tapping a relocation row finishes the picker.
		assertTrue(Host.waitFor(pick::isFinishing, 10000));
		// The picker's result is handed to the sign-in screen by the test. Even with
		// RESULT_CANCELED the flow goes on to the dashboard, using the relocation the row picked.
		shadowOf(login).receiveResult(new Intent(login, RelocationActivity.class), Activity.RESULT_CANCELED, null);
		assertFalse(RelocationActivity.chosenFlag);
		assertEquals(HomeMenuActivity.class, Host.launchNext(1000).getClass());
		// the transferee's lump-sum status replaces the delegate's own
		assertEquals("Active", app(login).getUserInfo().getLumpSumInitiationTasksStatus());
		assertEquals("FullAccess", app(login).getUserInfo().getUserAccessRole());
		assertTrue(received("GET Delegates/Relocations?RelocationID=R-1001"));
	}
}
