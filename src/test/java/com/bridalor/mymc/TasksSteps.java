package com.bridalor.mymc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridalor.mymc.common.SimpleSpinnerListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Steps the tests of tasks, initiation tasks and marketplace take on the app's screens. */
final class TasksSteps {
	private TasksSteps() {
	}

	/** Runs the main looper, with its clock, until the condition holds. */
	static void until(BooleanSupplier condition, long millis) {
		if (!Host.waitFor(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return condition.getAsBoolean();
		}, millis)) {
			throw new AssertionError("the screen did not get there");
		}
	}

	private static LoginActivity login;

	/** Signs in on a fresh server and sign-in screen and launches the screen the app starts next. */
	static <T extends Activity> T signIn(String user, String password) {
		Host.freshServer();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.edttextusername)).setText(user);
		((com.bridalor.mymc.controls.EditTextHideShowPassword) login.findViewById(R.id.edttextpassword)).setText(password);
		login.findViewById(R.id.btnlogin).performClick();
		Intent[] next = new Intent[1];
		until(() -> {
			// the sign-in's own questions come first: how are we doing (skipped), the cyber-security terms (accepted)
			Dialog asked = ShadowDialog.getLatestDialog();
			for (int button : new int[] { R.id.btnSkip, R.id.btnAccept }) {
				if (asked != null && asked.isShowing() && asked.findViewById(button) != null) {
					asked.findViewById(button).performClick();
				}
			}
			return (next[0] = Host.nextStarted()) != null;
		}, 20000);
		return Host.launch(next[0]);
	}

	/** Waits until the dashboard has its tasks and lump-sum data. */
	static HomeMenuActivity dashboard(HomeMenuActivity home) {
		until(() -> {
			View balance = home.findViewById(R.id.linearLayoutItemAcctSummaryWidget);
			return balance != null && (DocsHost.text(balance, R.id.txtCurrentBalance).length() > 0 || balance.getVisibility() != View.VISIBLE);
		}, 10000);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return home;
	}

	static HomeMenuActivity home(String user, String password) {
		return dashboard(signIn(user, password));
	}

	/** The delegate's home for the relocation of transferee@example.com, which it may act on fully. */
	static HomeMenuActivity delegateHome() {
		Activity relocations = signIn("delegate@example.com", "Delegate2025!");
		ViewGroup choices = (ViewGroup) relocations.findViewById(R.id.relocationLayout);
		until(() -> choices.getChildCount() > 0, 5000);
		choices.getChildAt(0).performClick();
		ExpenseSteps.returnTo(login, relocations);
		return dashboard(Host.launchNext(10000));
	}

	static HomeMenuActivity home() {
		return home("transferee@example.com", "Move2025!");
	}

	/** Taps a view and launches the screen the app started. */
	static <T extends Activity> T tap(Activity on, int id) {
		on.findViewById(id).performClick();
		return Host.launchNext(3000);
	}

	/** Taps a side menu item by its title and launches the screen the app started. */
	static <T extends Activity> T sideMenu(Activity home, String title) {
		ShellTest.tapSideMenu(home, title);
		return Host.launchNext(3000);
	}

	/** Taps the shown button with this text; false when there is none. */
	static boolean press(View root, String label) {
		if (root.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (root instanceof android.widget.Button && ((TextView) root).getText().toString().equals(label)) {
			root.performClick();
			ShadowLooper.idleMainLooper();
			return true;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			if (press(((ViewGroup) root).getChildAt(i), label)) {
				return true;
			}
		}
		return false;
	}

	static void press(Activity on, String label) {
		if (!press(on.getWindow().getDecorView(), label)) {
			throw new AssertionError("no button " + label);
		}
	}

	static void type(Activity on, int id, String value) {
		((TextView) on.findViewById(id)).setText(value);
	}

	/** Picks the spinner item with this text, as a person does. */
	static void pick(View view, String shown) {
		Spinner spinner = (Spinner) view;
		for (int i = 0; i < spinner.getCount(); i++) {
			if (((SimpleSpinnerListItem) spinner.getItemAtPosition(i)).getItemDisplayText().equals(shown)) {
				spinner.setSelection(i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no item " + shown);
	}

	/** Taps a row of a list and launches the screen the app started. */
	static <T extends Activity> T tapRow(Activity on, int listId, int position) {
		ListView list = (ListView) on.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return Host.launchNext(3000);
	}

	/** The drawable an image view was given from resources. */
	static int drawable(View image) {
		return shadowOf(((android.widget.ImageView) image).getDrawable()).getCreatedFromResId();
	}

	/** The rows a list shows, each as the texts of its visible text views joined by "|". */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(texts(adapter.getView(i, null, list)));
		}
		return rows;
	}

	static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder joined = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = texts(((ViewGroup) view).getChildAt(i));
			if (text.length() > 0) {
				joined.append(joined.length() > 0 ? "|" : "").append(text);
			}
		}
		return joined.toString();
	}

	/** The message of the alert on top, after tapping its OK when asked. */
	static String alert(boolean tapOk) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		if (tapOk) {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
		}
		return message;
	}
}
