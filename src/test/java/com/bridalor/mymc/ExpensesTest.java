/*
 * Robolectric tests that drive the expense screens from the signed-in home screen against the stub
 * server, checking both what the screens show and what the server then holds. Each test reaches
 * the screens through ExpenseSteps.home or fromTile, which wait until the expense entities have
 * loaded and the tile's status text is empty. A report opened by a row touch hands its result back
 * to the list through returnTo, and the list and tile reload from that. Server checks read the
 * report groups through the user's token, and ExpenseSteps adds each report's group name as
 * "Group".
 */
package com.bridalor.mymc;

import static com.bridalor.mymc.ExpenseSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.View;
import android.view.MotionEvent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The report list, the summary, the report screen and the tile, each reached from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ExpensesTest {

	/**
	 * Runs before every test, so reports saved, submitted or deleted by one test never change the
	 * counts another test expects.
	 */
	@Before
	public void seed() {
		Host.freshServer();
	}

	@Test
	public void listShowsGroupsCountsAndTotal() {
		ExpensesActivity list = fromTile(TRANSFEREE);
		String shown = screen(list);
		// These four figures are the seeded data's, as the summary strip shows them.
		assertEquals("2", DocsHost.text(list, R.id.expenseDataSummaryPendingCnt));
		assertEquals("1", DocsHost.text(list, R.id.expenseDataSummarySubmittedCnt));
		assertEquals("1", DocsHost.text(list, R.id.expenseDataSummaryPaidCnt));
		assertEquals("505.15", DocsHost.text(list, R.id.expenseDataSummaryTotal));
		// The report rows are read from the joined visible text, so each name must sit directly
		// before its amount.
		assertTrue(shown, shown.contains("Chicago house hunting trip | 847.60 USD"));
		assertTrue(shown, shown.contains("Moving supplies | 186.40 USD"));
	}

	@Test
	public void summaryUserGetsTheSummaryFromTileAndSideMenu() {
		// This user's home screen waits only for the ExpenseSummary entity, and the tile opens the
		// summary screen rather than the report list.
		Activity home = home(SUMMARY);
		home.findViewById(R.id.linearLayoutItemExpensesWidget).performClick();
		ExpenseSummaryActivity summary = Host.launchNext(3000);
		String shown = screen(summary);
		assertTrue(shown, shown.contains("Pre-move trip") && shown.contains("Temporary housing April"));
		// Before the row is expanded, its amount is not among the visible text.
		assertFalse(shown, shown.contains("1250.00"));
		// The row is found by id 0, since it has no resource id; after the click, its dates and
		// its amount become visible.
		summary.findViewById(0).performClick();
		shown = screen(summary);
		assertTrue(shown, shown.contains("02/01/2025") && shown.contains("1250.00") && shown.contains("02/20/2025"));
		// The side menu's EXPENSES item leads to the same summary screen as the tile.
		assertEquals(ExpenseSummaryActivity.class, TasksSteps.sideMenu(home, "EXPENSES").getClass());
	}

	@Test
	public void openReportAndSwipeBetweenReports() {
		EditExpenseReportActivity report = openReport(fromTile(TRANSFEREE), "Chicago house hunting trip");
		String shown = screen(report);
		assertEquals("Ready to Submit", DocsHost.text(report, R.id.txtExpenseStatus));
		assertTrue(shown, shown.contains("Airfare | 412.60 | Lodging | 435.00"));
		assertEquals("hotel_folio.png", DocsHost.text(report, R.id.textReceiptItemName));
		assertEquals("Direct Deposit", DocsHost.text(report, R.id.btnExpensePaymentMethod));
		// The pager counts this report as the first of the user's four.
		assertEquals("1 of 4", DocsHost.text(report, R.id.currentItemText));
		// A swipe from right to left moves to the next report; the one from left to right below
		// moves back.
		swipe(report, 500, 100);
		assertEquals("Temporary housing March", DocsHost.text(report, R.id.edtExpenseReportName));
		assertEquals("2 of 4", DocsHost.text(report, R.id.currentItemText));
		assertEquals("without a payment method it is no more than a draft", "Draft", DocsHost.text(report, R.id.txtExpenseStatus));
		// A draft has no submit button on screen.
		assertFalse(report.findViewById(R.id.btnExpenseReportSubmit).isShown());
		swipe(report, 100, 500);
		assertEquals("1 of 4", DocsHost.text(report, R.id.currentItemText));
		assertEquals("Chicago house hunting trip", DocsHost.text(report, R.id.edtExpenseReportName));
	}

	/** A horizontal swipe across the status line, which takes no touches itself. */
	private static void swipe(Activity report, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		// Two pixels below the top of the status line keeps the touch inside it; that line takes
		// no touches, so the scroll view's own gesture handling receives them.
		float y = report.findViewById(R.id.txtExpenseStatus).getTop() + 2;
		// Only a DOWN and an UP are sent, 100 ms apart, with no MOVE in between, and both go to
		// the scroll view.
		report.findViewById(R.id.ScrollView01).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
		report.findViewById(R.id.ScrollView01).dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, y, 0));
		// Idles the main looper so the page change has been applied before the caller asserts.
		Host.waitFor(() -> false, 100);
	}

	@Test
	public void createAndSaveADraftAfterRejectedNames() throws Exception {
		ExpensesActivity list = fromTile(TRANSFEREE);
		EditExpenseReportActivity report = TasksSteps.tap(list, R.id.btnAddNewReport);
		// A new report's done button reads Save.
		assertEquals("Save", DocsHost.text(report, R.id.btnRemitMailDone));
		EditText name = (EditText) report.findViewById(R.id.edtExpenseReportName);
		// An empty name is refused; 51 characters, one past the limit, is refused too.
		report.findViewById(R.id.btnRemitMailDone).performClick();
		assertTrue(dialogText(dialog()).contains("between 1 and 50 characters"));
		name.setText("x".repeat(51));
		report.findViewById(R.id.btnRemitMailDone).performClick();
		assertTrue(dialogText(dialog()).contains("between 1 and 50 characters"));
		name.setText("Dallas pack-out");
		report.findViewById(R.id.btnRemitMailDone).performClick();
		// returnTo waits for the report screen to finish, then delivers its result so the list
		// reloads.
		returnTo(list, report);
		JSONObject saved = serverReportNamed("Dallas pack-out");
		assertEquals("Draft", saved.getString("Group"));
		// These are the values the app set for a new report.
		assertEquals(2, saved.getInt("ErReportTypeId"));
		assertEquals("USD", saved.getString("ErRemitCurrencyType"));
		assertTrue(Host.waitFor(() -> screen(list).contains("Dallas pack-out | 0.00 USD"), 5000));
		// Pending goes from the seed's 2 to 3.
		assertEquals("3", DocsHost.text(list, R.id.expenseDataSummaryPendingCnt));
	}

	/** Report screen: a rename left by the breadcrumb asks to save, and Yes sends the new name. */
	@Test
	public void renameThenBreadcrumbAsksToSaveAndSavesTheName() throws Exception {
		ExpensesActivity list = fromTile(TRANSFEREE);
		EditExpenseReportActivity report = openReport(list, "Temporary housing March");
		((EditText) report.findViewById(R.id.edtExpenseReportName)).setText("Temporary housing April");
		report.findViewById(R.id.breadcrumbText).performClick();
		// Leaving with an unsaved name keeps the screen open behind the question.
		assertFalse("a rename is a change to save", report.isFinishing());
		assertTrue(dialogText(dialog()).contains("Do you want to save?"));
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		returnTo(list, report);
		// Report 502 is the one opened here as "Temporary housing March".
		assertEquals("Temporary housing April", serverReport(502).getString("ErReportName"));
	}

	@Test
	public void submitAReadyReportThenListAndTileFollow() throws Exception {
		Activity home = home(TRANSFEREE);
		View tile = home.findViewById(R.id.linearLayoutItemExpensesWidget);
		// The tile's counts before the submit; the same view is checked again afterwards.
		assertTrue(text(tile).contains("Pending | 2 | Submitted | 1 | Paid | 1"));
		tile.performClick();
		ExpensesActivity list = Host.launchNext(3000);
		EditExpenseReportActivity report = openReport(list, "Chicago house hunting trip");
		report.findViewById(R.id.btnExpenseReportSubmit).performClick();
		returnTo(list, report);
		// Report 501 is "Chicago house hunting trip"; it moves from its group into Submitted.
		JSONObject submitted = serverReport(501);
		assertEquals("Submitted", submitted.getString("Group"));
		// The amount submitted equals the row total shown, 412.60 + 435.00 = 847.60.
		assertEquals(847.6, submitted.getDouble("ErAmountSubmitted"), 0.001);
		assertTrue(Host.waitFor(() -> "2".equals(DocsHost.text(list, R.id.expenseDataSummarySubmittedCnt)), 5000));
		// The home tile updates without being reopened: Pending drops from 2 to 1 and Submitted
		// rises from 1 to 2.
		assertTrue(text(tile).contains("Pending | 1 | Submitted | 2 | Paid | 1"));
	}

	@Test
	public void deleteAReport() throws Exception {
		ExpensesActivity list = fromTile(TRANSFEREE);
		EditExpenseReportActivity report = openReport(list, "Temporary housing March");
		report.findViewById(R.id.btnExpenseReportDelete).performClick();
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		returnTo(list, report);
		// serverReport returns null when no report matches, so the delete has reached the server.
		assertNull(serverReport(502));
		assertTrue(Host.waitFor(() -> !screen(list).contains("Temporary housing March"), 5000));
	}

	@Test
	public void emailTheReportPdf() throws Exception {
		EditExpenseReportActivity report = openReport(fromTile(TRANSFEREE), "Moving supplies");
		assertFalse(report.findViewById(R.id.btnExpenseReportDelete).isShown());
		report.findViewById(R.id.btnExpenseReportSendEmail).performClick();
		android.content.Intent chooser = DocsHost.started();
		assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.getAction());
		android.content.Intent send = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
		assertEquals(android.content.Intent.ACTION_SEND, send.getAction());
		assertEquals("application/pdf", send.getType());
		android.net.Uri pdf = send.getParcelableExtra(android.content.Intent.EXTRA_STREAM);
		// The PDF's content path starts with /files/, which maps onto the app's files directory.
		java.io.File file = new java.io.File(report.getFilesDir(), pdf.getPath().replaceFirst("^/files/", ""));
		// ISO-8859-1 maps every byte to one character, so the binary PDF can be searched as text.
		assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("Expense report: Moving supplies"));
	}

	@Test
	public void helpOpensTheDomesticHelpFromTheServer() throws Exception {
		ExpensesActivity list = fromTile(TRANSFEREE);
		ExpenseHelpActivity help = TasksSteps.tap(list, R.id.expensesHelpIcon);
		// The web view loads the domestic help PDF whose address the server provides.
		String url = org.robolectric.Shadows.shadowOf((android.webkit.WebView) help.findViewById(R.id.expenseHelpWebView)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("Help_iOS_Domestic.pdf"));
		// The fallback link is the first URL span within the first 40 characters of the "unable to
		// view" text.
		String link = ((android.text.Spanned) ((android.widget.TextView) help.findViewById(R.id.txtUnableToViewDocument)).getText())
				.getSpans(0, 40, android.text.style.URLSpan.class)[0].getURL();
		assertTrue(link, link.endsWith("//Help_iOS_Domestic.pdf"));
		// The JDK's server reads a path that starts with // as a host, so the stand-in is asked for the one-slash form.
		try (java.io.InputStream in = new java.net.URL(link.replace("//Help", "/Help")).openStream()) {
			assertTrue(new String(in.readAllBytes(), "ISO-8859-1").contains("Expense Help"));
		}
	}
}
