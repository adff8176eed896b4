/*
 * Drives the sign-in screen and the signed-in home screen under Robolectric against the server
 * Host provides, checking both what the user sees and which requests reach that server. home() is
 * the common setup: it resets the server, signs in and waits until the dashboard tiles hold text.
 * action, sideMenu and tapSideMenu then reach other screens the way a user would, and content
 * reports which fragment the home frame holds. Server replies arrive off the main thread, so many
 * checks poll with Host.waitFor, and the main looper is idled so posted work runs before an
 * assertion. Started activities are read back through Host.nextStarted in the order the app starts
 * them.
 */
package com.bridalor.mymc;

import static com.bridalor.mymc.DocsHost.text;
import static com.bridalor.mymc.WorkflowTest.alertSaying;
import static com.bridalor.mymc.WorkflowTest.count;
import static com.bridalor.mymc.WorkflowTest.press;
import static com.bridalor.mymc.WorkflowTest.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.bridalor.data.ChangePasswordResponse;
import com.bridalor.mymc.common.UserPreferences;
import com.bridalor.mymc.controls.EditTextHideShowPassword;
import com.bridalor.mymc.core.LocationQuerierService;
import com.bridalor.mymc.repo.ORM.DatabaseManager;
import com.bridalor.mymc.repo.ORM.SurveyMgr;
import com.bridalor.mymc.views.MenuAbout;
import com.bridalor.mymc.views.MenuContacts;
import com.bridalor.mymc.views.MenuHome;
import com.bridalor.mymc.views.MenuSettings;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The sign-in screen's own jobs and the home screen around it. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

	/** The transferee at home, the dashboard's tiles loaded and shown a moment. */
	static HomeMenuActivity home() {
		// The server is reset before signing in, so tests that count requests afterwards begin
		// from its fresh state.
		Host.freshServer();
		HomeMenuActivity home = Host.signIn("transferee@example.com", "Move2025!");
		// Each tile loads on its own, so the wait lasts until the task, service, locations and
		// balance tiles all have text and the balance begins with "$". A failure here means the
		// dashboard never finished loading within 20 seconds.
		assertTrue(Host.waitFor(() -> text(home, R.id.txtTaskTitle).length() > 0 && text(home, R.id.txtServiceName1).length() > 0
				&& text(home, R.id.txtLocationsCnt).length() > 0 && text(home, R.id.txtCurrentBalance).startsWith("$"), 20000));
		// Moves the main looper's clock 300 ms further, so work posted after the tiles fill runs
		// before the caller taps anything.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		return home;
	}

	/** Taps an action bar item. */
	static void action(Activity activity, int id) {
		// Only the item id is set; group, order and title are zero or null.
		ActionMenuItem item = new ActionMenuItem(activity, 0, id, 0, 0, null);
		// Side-menu screens extend SlidingMenuBase and every other activity is cast to
		// MainActivity, so an activity of neither kind fails here with a ClassCastException.
		if (activity instanceof SlidingMenuBase)
			((SlidingMenuBase) activity).onOptionsItemSelected(item);
		else
			((MainActivity) activity).onOptionsItemSelected(item);
	}

	/** Taps the side menu's item of that title; the main thread runs on with its clock a moment. */
	static void sideMenu(Activity home, String title) {
		tapSideMenu(home, title);
		// The idle lets a fragment swap or an activity start that the click posted run before the
		// caller asserts.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	/** Taps the side menu's item of that title. */
	static void tapSideMenu(Activity home, String title) {
		// The side menu's list is found by the platform's android.R.id.list id in the activity's
		// view tree.
		ListView list = (ListView) home.findViewById(android.R.id.list);
		// Each row is inflated fresh with getView(i, null, list) rather than read from the screen,
		// so rows scrolled out of view are still found. The click passes that row, with both
		// position and id set to i.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text(row, R.id.tvMenuSideListText).equals(title)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		// A title that matches no row fails the test at once rather than tapping nothing. Titles
		// are compared with equals, so "Home" does not match "HOME".
		throw new AssertionError("no side menu item " + title);
	}

	/**
	 * Tests check this fragment's type after side-menu taps to see which screen home is showing.
	 */
	static Fragment content(HomeMenuActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void signInRefusesABlankFieldAndAWrongPassword() {
		Host.freshServer();
		// The sign-in screen is built directly, without going through the splash screen.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edttextusername)).setText("transferee@example.com");
		((EditTextHideShowPassword) login.findViewById(R.id.edttextpassword)).setText("  ");
		// A password made only of spaces keeps the button disabled, so blank space counts as no
		// password.
		assertFalse(login.findViewById(R.id.btnlogin).isEnabled());
		((EditTextHideShowPassword) login.findViewById(R.id.edttextpassword)).setText("Wrong2025!");
		login.findViewById(R.id.btnlogin).performClick();
		// pDialog closing marks the end of the server's reply handling; the refusal dialog is only
		// read after that.
		assertTrue(Host.waitFor(() -> !login.pDialog.isShowing(), 20000));
		Dialog refused = ShadowDialog.getLatestDialog();
		// The expected text ends in two newlines, and a plain wrong password leaves the new-app
		// link hidden.
		assertEquals("Login Attempt Failed\n\nThe user name or password you entered is not correct.\n\n",
				((TextView) refused.findViewById(R.id.loginErrorText)).getText().toString());
		assertEquals(View.GONE, refused.findViewById(R.id.txtNewAppLink).getVisibility());
		// No activity is started, so a refused sign-in stays on this screen.
		assertNull(Host.nextStarted());
	}

	@Test
	public void passwordIsShownAndHiddenAgain() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditTextHideShowPassword password = (EditTextHideShowPassword) login.findViewById(R.id.edttextpassword);
		// The first tap switches to HideReturnsTransformationMethod, which shows the characters.
		// The second tap switches back to PasswordTransformationMethod, which masks them.
		password.findViewById(R.id.btnHideShowPassword).performClick();
		assertTrue(password.getEditTextView().getTransformationMethod() instanceof HideReturnsTransformationMethod);
		password.findViewById(R.id.btnHideShowPassword).performClick();
		assertTrue(password.getEditTextView().getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	@Test
	public void forgotPasswordAsksTheSecretQuestionThenSendsTheAnswer() {
		Host.freshServer();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btnForgotPassword).performClick();
		ForgotPassword forgot = Host.launchNext(1000);
		((EditText) forgot.findViewById(R.id.edtForgotPasswordEmail)).setText("transferee@example.com");
		// The same send button serves both steps. With only the email filled in, it fetches the
		// secret question.
		forgot.findViewById(R.id.btnForgotPasswordSend).performClick();
		assertTrue(Host.waitFor(() -> text(forgot, R.id.txtForgotPasswordQuestion).equals("What was the name of your first pet?"), 10000));
		((EditText) forgot.findViewById(R.id.edtForgotPasswordAnswer)).setText("Rex");
		// Once an answer is filled in, the same button posts the answer instead.
		forgot.findViewById(R.id.btnForgotPasswordSend).performClick();
		assertTrue(Host.waitFor(() -> text(forgot, R.id.txtForgotPasswordMessage).equals("A temporary password has been sent to transferee@example.com."), 10000));
		// The answer request's JSON body must carry both the email and the answer.
		assertTrue(received("POST ForgotPassword/ForgotPasswordSendAnswer {\"Email\":\"transferee@example.com\",\"SecretAnswer\":\"Rex\"}"));
	}

	@Test
	public void callSupportDialsOrSaysThereIsNoTelephony() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With the telephony feature off, the call button only shows a toast.
		shadowOf(login.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
		login.findViewById(R.id.btncall).performClick();
		assertEquals(login.getString(R.string.toast_no_telephony), ShadowToast.getTextOfLatestToast());
		shadowOf(login.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		login.findViewById(R.id.btncall).performClick();
		// With telephony on, the button starts ACTION_DIAL with the support number. That action
		// opens the dialer without placing the call.
		Intent dial = Host.nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:1-800-555-0100", dial.getDataString());
	}

	@Test
	public void dashboardShowsEveryTileFromTheServerAndRefreshReloadsThem() {
		// a survey answered offline is uploaded once per sign-in
		DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
		// Survey 301 is stored locally and marked ready before anyone signs in, so home() has to
		// upload it during sign-in.
		SurveyMgr.createSurveyResponse(db, 301);
		SurveyMgr.setSurveyReadyForSubmit(db, 301);
		HomeMenuActivity home = home();
		assertTrue(received("POST Surveys/SubmitSurvey"));
		// Exactly one submit shows the upload is not repeated while the same session loads the
		// dashboard.
		assertEquals(1, count("POST Surveys/SubmitSurvey"));
		assertEquals("Welcome Alex Morgan", text(home, R.id.welcome_first_last_text));
		assertEquals(View.GONE, home.findViewById(R.id.progressBarHolder).getVisibility());
		// The tasks tile shows its found-items layout and hides the no-items text, so the server's
		// tasks reached it.
		assertEquals(View.VISIBLE, home.findViewById(R.id.linearLayoutItemTasksWidgetContent).findViewById(R.id.linearLayoutItemsFound).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.linearLayoutItemTasksWidgetContent).findViewById(R.id.txtNoItemsFound).getVisibility());
		// The count is taken before Refresh, so the wait only passes when Refresh adds a new GET
		// PersonalTask.
		long reads = count("GET PersonalTask");
		action(home, R.id.menuRefresh);
		assertTrue(Host.waitFor(() -> count("GET PersonalTask") > reads, 10000));
	}

	@Test
	public void sideMenuOpensFromTheHomeButtonAndItsItemsAndTilesOpenTheirScreens() {
		HomeMenuActivity home = home();
		// The home-as-up display flag must be set for the home button to show; tapping
		// android.R.id.home then opens the side menu.
		assertTrue((home.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		action(home, android.R.id.home);
		assertTrue(home.findViewById(R.id.menu_frame).isShown());
		sideMenu(home, "Contacts");
		assertTrue(content(home) instanceof MenuContacts);
		// Choosing a menu item closes the menu within a second.
		assertTrue(Host.waitFor(() -> !home.findViewById(R.id.menu_frame).isShown(), 1000));
		// once closed, the menu lets the loading dialog show again
		home.LoadingMessage(true);
		// LoadingMessage(true) must add a fragment tagged "progress_dialog"; it is hidden again
		// before the next tap.
		assertTrue(Host.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("progress_dialog") != null, 1000));
		home.LoadingMessage(false);
		// This item starts a separate activity instead of swapping the content fragment.
		sideMenu(home, "SIRVA Rep");
		assertEquals(MyConsultantActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		sideMenu(home, "HOME");
		// HOME puts MenuHome back, and the tile must be present before its text reloads.
		assertTrue(Host.waitFor(() -> content(home) instanceof MenuHome && home.findViewById(R.id.linearLayoutItemTasksWidget) != null, 5000));
		assertTrue(Host.waitFor(() -> text(home, R.id.txtTaskTitle).length() > 0, 10000));
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		// Tapping the tasks tile starts TasksActivity, whose action bar then offers the consultant
		// screen.
		home.findViewById(R.id.linearLayoutItemTasksWidget).performClick();
		TasksActivity tasks = Host.launchNext(1000);
		assertEquals("Tasks", tasks.getSupportActionBar().getTitle());
		action(tasks, R.id.menuMyConsultant);
		assertEquals(MyConsultantActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		// After the tasks screen goes home and home runs onStart again through instrumentation,
		// HomeActivity.homeFlag is false.
		tasks.goHome(null);
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStart(home);
		assertFalse(HomeActivity.homeFlag);
		// a screen a fragment started hands its result back to that fragment
		sideMenu(home, "Delegate Mgmt");
		ListView delegates = (ListView) home.findViewById(R.id.listView);
		// The adapter is kept so the test can tell whether the fragment built a new one after the
		// result.
		ListAdapter before = delegates.getAdapter();
		home.findViewById(R.id.btnadd).performClick();
		Intent add = Host.nextStarted();
		assertEquals(AddDelegatesActivity.class.getName(), add.getComponent().getClassName());
		// The result is delivered to the home activity with the intent it started. A new adapter
		// afterwards shows the activity passed the result on to the delegates fragment.
		shadowOf(home).receiveResult(add, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		assertNotSame(before, delegates.getAdapter());
		// Each pair is a side-menu title and the activity it must start. The initiation title is
		// the string resource in upper case, so it follows that resource's text.
		for (Object[] item : new Object[][] { { "EXPENSES", ExpensesActivity.class }, { "PERSONAL TASKS", TasksActivity.class },
				{ home.getString(R.string.initiation_text).toUpperCase(), PreInitTaskSummary.class }, { "JOURNAL", JournalActivity.class },
				{ "DOCUMENTS", MyDocuments.class }, { "LOCATIONS", DestinationV2Activity.class }, { "DESTINATION", MoveDestinationActivity.class },
				{ "Services", ServicesListActivity.class }, { "Account", ChangePassword.class } }) {
			sideMenu(home, (String) item[0]);
			assertEquals(((Class<?>) item[1]).getName(), Host.nextStarted().getComponent().getClassName());
		}
	}

	@Test
	public void changePasswordFromHomeShowsTheRulesAndTheServersErrors() {
		HomeMenuActivity home = home();
		// The account tile opens the change-password screen.
		home.findViewById(R.id.linearLayoutItemAccountWidget).performClick();
		ChangePassword change = Host.launchNext(1000);
		// The rules text and the five secret questions load from the server, so the form is filled
		// only once both are present.
		assertTrue(Host.waitFor(() -> text(change, R.id.txtPasswordRules).contains("\u2022 At least 8 characters")
				&& ((Spinner) change.findViewById(R.id.spnSecretQuestion)).getCount() == 5, 10000));
		((EditTextHideShowPassword) change.findViewById(R.id.edtCurrentPassword)).setText("Move2025!");
		((EditTextHideShowPassword) change.findViewById(R.id.edtNewPassword)).setText("short");
		((EditTextHideShowPassword) change.findViewById(R.id.edtNewPasswordConfirm)).setText("short");
		// The question shown is the user's current secret question.
		assertEquals("What was the name of your first pet?", text(change, R.id.secretQuestionText));
		((EditTextHideShowPassword) change.findViewById(R.id.edtSecretAnswer)).setText("Rex");
		// "short" breaks the length rule, so the error box must list the 8-character rule, ending
		// in " \n".
		change.btnSubmit_Click(null);
		assertTrue(Host.waitFor(() -> text(change, R.id.txtFormErrorMsg).contains("\u2022 At least 8 characters \n"), 10000));
		assertTrue(change.findViewById(R.id.txtFormErrorMsg).isShown());
		// a refusal without a list still tells the user why
		change.PasswordResetChangePasswordReturned(new ChangePasswordResponse());
		assertTrue(change.findViewById(R.id.txtFormErrorMsg).isShown() && text(change, R.id.txtFormErrorMsg).startsWith("Your new password doesn't follow"));
		((EditTextHideShowPassword) change.findViewById(R.id.edtNewPassword)).setText("Longer2026!");
		((EditTextHideShowPassword) change.findViewById(R.id.edtNewPasswordConfirm)).setText("Longer2026!");
		// With a valid new password, the confirmation alert appears. Pressing its positive button
		// finishes the screen.
		change.btnSubmit_Click(null);
		press(alertSaying("Your password has been changed.  You will use your new password the next time you login."), Dialog.BUTTON_POSITIVE);
		assertTrue(change.isFinishing());
		// The token is still set, so changing the password leaves the user signed in.
		assertTrue(((Sirva) change.getApplication()).getUserInfo().getToken() != null);
	}

	@Test
	public void aboutAndContactUsWithItsFeatureEvent() {
		HomeMenuActivity home = home();
		sideMenu(home, "App Info");
		assertTrue(content(home) instanceof MenuAbout);
		// Tapping the breadcrumb on the about screen returns to MenuHome.
		home.findViewById(R.id.breadcrumbText).performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(content(home) instanceof MenuHome);
		sideMenu(home, "Contact Us");
		Intent chooser = Host.nextStarted();
		// Contact Us starts a chooser, and the mail intent itself is carried inside it under
		// EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals("feedback@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Feedback: Connect Ver: 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// Opening Contact Us also posts a feature event with the code CONTACT.
		assertTrue(received("POST Application/RecordApplicationEvent {\"AppFeatureCode\":\"CONTACT\""));
	}

	@Test
	public void settingsSwitchesAreKeptAndLocationTrackingFollowsItsSwitch() throws Exception {
		HomeMenuActivity home = home();
		AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
		sideMenu(home, "Settings");
		assertTrue(content(home) instanceof MenuSettings);
		// Each switch tap stores its preference at once as the string "true" or "false". Each read
		// passes the opposite default, so a missing key fails the check.
		home.findViewById(R.id.swPushNotifications).performClick();
		assertEquals("true", UserPreferences.GetUserPerference(home, "IS_PUSH_NOTIFICATIONS_ENABLED", "false"));
		assertTrue(home.findViewById(R.id.trCrashLogSetting).isShown());
		home.findViewById(R.id.swCrashLog).performClick();
		assertEquals("false", UserPreferences.GetUserPerference(home, "IS_DEV_QA_CRASHLOG_ENABLED", "true"));
		// tracking is on unless turned off, so home has started it
		assertTrue(((android.widget.Switch) home.findViewById(R.id.swTrackLocations)).isChecked());
		// An alarm is scheduled while tracking is on, cancelled when the switch turns it off, and
		// scheduled again by the second tap.
		assertTrue(shadowOf(alarms).peekNextScheduledAlarm() != null);
		home.findViewById(R.id.swTrackLocations).performClick();
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
		home.findViewById(R.id.swTrackLocations).performClick();

		// the alarm's poll asks the location manager and keeps the fix it gives
		shadowOf(alarms).peekNextScheduledAlarm().operation.send(home, 0, null);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Intent poll = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(LocationQuerierService.class.getName(), poll.getComponent().getClassName());
		// The captured start intent is run through the service's create and startCommand, with
		// startId 1.
		Robolectric.buildService(LocationQuerierService.class, poll).create().startCommand(0, 1);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(41.88);
		fix.setLongitude(-87.63);
		LocationManager locations = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
		Sirva app = (Sirva) home.getApplication();
		// The fix is simulated again on every poll, because the location listener may register a
		// few looper steps later. Each try delivers the fix again until the app's latitude reads
		// "41.88".
		assertTrue(Host.waitFor(() -> {
			shadowOf(locations).simulateLocation(fix);
			return "41.88".equals(app.getCurrentLatitude());
		}, 10000));
		// The longitude is kept as a string too, in the same form as the fix.
		assertEquals("-87.63", app.getCurrentLongitude());
	}

	@Test
	public void logoutFromTheSideMenuAndTheTileStopsTrackingAndSignsOut() {
		HomeMenuActivity home = home();
		AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
		LocationManager locations = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
		// While signed in, the application object itself is registered as a location listener.
		assertTrue(shadowOf(locations).getLocationUpdateListeners().contains(home.getApplication()));
		home.findViewById(R.id.linearLayoutItemLogoutWidget).performClick();
		// The negative button cancels the logout: nothing is started and the tracking alarm stays.
		press(alertSaying("Are you sure you want to logout?"), Dialog.BUTTON_NEGATIVE);
		assertNull(Host.nextStarted());
		assertTrue(shadowOf(alarms).peekNextScheduledAlarm() != null);
		sideMenu(home, "LOGOUT");
		// Confirming the logout starts the sign-in screen with CLEAR_TOP. It also clears the
		// token, cancels the alarm and removes the location listener.
		press(alertSaying("Are you sure you want to logout?"), Dialog.BUTTON_POSITIVE);
		Intent login = Host.nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertNull(((Sirva) home.getApplication()).getUserInfo().getToken());
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
		assertFalse(shadowOf(locations).getLocationUpdateListeners().contains(home.getApplication()));
	}

	@Test
	public void aRefusedTokenBringsTheSessionExpiredDialogAndTheSignIn() {
		HomeMenuActivity home = home();
		// After this call the server refuses the current token, so the next refresh gets a
		// refusal.
		Host.server().expireSessions();
		action(home, R.id.menuRefresh);
		// Pressing OK on the expired-session alert must start the sign-in screen.
		press(alertSaying("Your session has expired.  You will need to login again."), Dialog.BUTTON_POSITIVE);
		assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void inactivityBringsTheSessionExpiredDialogWhenHomeComesBack() {
		HomeMenuActivity home = home();
		// The idle time is the resource timeout in seconds plus 60. With a timeout of 900, idle is
		// 960 and the last request is stamped 960 seconds in the past.
		long idle = Long.parseLong(home.getString(R.string.login_inactivity_timeout_sec)) + 60;
		UserPreferences.SetUserPreference(home, "SERVICE_LAST_REQUEST_DTM", String.valueOf(System.currentTimeMillis() / 1000 - idle));
		// onRestart stands in for the user coming back to home. The check runs there, against the
		// stored last-request time in epoch seconds.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnRestart(home);
		press(alertSaying("Your session has expired.  You will need to login again."), Dialog.BUTTON_POSITIVE);
		assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}
}
