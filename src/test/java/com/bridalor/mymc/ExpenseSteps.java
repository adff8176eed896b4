package com.bridalor.mymc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bridalor.mymc.core.UIEntityManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The steps a person takes through the expense screens, and a look at what the stand-in server holds. */
final class ExpenseSteps {

	static final String TRANSFEREE = "transferee@example.com", GLOBAL = "global@example.com", SUMMARY = "summary@example.com";

	private ExpenseSteps() {
	}

	static Sirva app() {
		return (Sirva) RuntimeEnvironment.getApplication();
	}

	static String password(String user) {
		return user.equals(TRANSFEREE) ? "Move2025!" : user.equals(GLOBAL) ? "Global2025!" : "Summary2025!";
	}

	/** Signs in on a fresh server and waits until the home screen's expense tile has its counts. */
	static Activity home(String user) {
		Activity home = TasksSteps.signIn(user, password(user));
		final TextView status = (TextView) home.findViewById(R.id.linearLayoutItemExpensesWidget).findViewById(R.id.txtWidgetStatus);
		String[] loaded = user.equals(SUMMARY) ? new String[] { "ExpenseSummary" }
				: new String[] { "ExpenseSummary", "Expenses", "ExpenseSupportingEntities", "ExpensePaymentAccounts", "ExpenseUser" };
		assertTrue(Host.waitFor(() -> java.util.Arrays.stream(loaded).allMatch(UIEntityManager.GetInstance(app())::IsEntityLoaded)
				&& status.getText().length() == 0, 15000));
		Host.waitFor(() -> false, 300);
		return home;
	}

	/** Taps the dashboard's expense tile and returns the screen it opens. */
	static <T extends Activity> T fromTile(String user) {
		Activity home = home(user);
		home.findViewById(R.id.linearLayoutItemExpensesWidget).performClick();
		return Host.launchNext(3000);
	}

	/** All visible text of a view tree, joined by " | ". */
	static String text(View view) {
		StringBuilder text = new StringBuilder();
		collect(view, text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	static String screen(Activity activity) {
		Host.waitFor(() -> false, 100);
		return text(activity.getWindow().getDecorView());
	}

	/** Touches the list row that shows this text, as a finger lifting off it. */
	static void touchRow(ListView list, String rowText) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text(row).contains(rowText)) {
				long now = SystemClock.uptimeMillis();
				row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
				row.performClick();
				return;
			}
		}
		throw new AssertionError("no row " + rowText);
	}

	/** The report list opened from the tile, and a report on it opened by a touch. */
	static EditExpenseReportActivity openReport(ExpensesActivity list, String name) {
		touchRow((ListView) list.findViewById(R.id.expenseSectionListView), name);
		return Host.launchNext(3000);
	}

	/** Waits until a screen has finished, then hands its result back to the screen that started it. */
	static void returnTo(Activity parent, Activity child) {
		assertTrue(Host.waitFor(child::isFinishing, 10000));
		ShadowActivity shadow = shadowOf(child);
		shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		Host.waitFor(() -> false, 300);
	}

	static AlertDialog dialog() {
		return (AlertDialog) DocsHost.dialog();
	}

	static String dialogText(AlertDialog dialog) {
		return text(dialog.getWindow().getDecorView());
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		Host.waitFor(() -> false, 200);
	}

	/** The signed-in user's reports as the expense service holds them now. */
	static JSONObject serverReport(int reportId) throws Exception {
		return serverReport(report -> report.optInt("ExpenseReportId") == reportId);
	}

	static JSONObject serverReportNamed(String name) throws Exception {
		return serverReport(report -> name.equals(report.optString("ErReportName")));
	}

	private static JSONObject serverReport(java.util.function.Predicate<JSONObject> wanted) throws Exception {
		JSONArray groups = new JSONArray(serverGet("expensereports/"));
		for (int i = 0; i < groups.length(); i++) {
			JSONArray reports = groups.getJSONObject(i).getJSONArray("ElementList");
			for (int j = 0; j < reports.length(); j++) {
				if (wanted.test(reports.getJSONObject(j))) {
					return reports.getJSONObject(j).put("Group", groups.getJSONObject(i).getString("SectionName"));
				}
			}
		}
		return null;
	}

	/** A GET on the expense API with the signed-in user's token; the status when it is not 200. */
	static String serverGet(String action) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(Host.server().getUrl() + "/mobile-services/api/user/" + action).openConnection();
		connection.setRequestProperty("token", app().getUserInfo().getToken());
		if (connection.getResponseCode() != 200) {
			return String.valueOf(connection.getResponseCode());
		}
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		}
	}

	/** A DELETE on the expense API, as another device of the same user would send it; the status. */
	static int serverDelete(String action) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(Host.server().getUrl() + "/mobile-services/api/user/" + action).openConnection();
		connection.setRequestMethod("DELETE");
		connection.setRequestProperty("token", app().getUserInfo().getToken());
		return connection.getResponseCode();
	}

	/** The next screen this activity started for a result with this action. */
	static Intent startedForResult(Activity activity, String action) {
		for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null;) {
			if (action.equals(started.intent.getAction())) {
				return started.intent;
			}
		}
		throw new AssertionError("not started: " + action);
	}
}
