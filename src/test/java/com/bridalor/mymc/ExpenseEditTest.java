/*
 * Drives the expense report screens under Robolectric as a user would, then reads the saved report
 * back from the server to check what was stored. Each test opens a seeded report from the expenses
 * tile and reaches a child screen by a tap or a dialog button. It sets widgets directly, presses
 * done and returns to the report, so the save has gone out before serverReport is read. The static
 * helpers for dates, spinners and line items are also used by the rules tests.
 */
package com.bridalor.mymc;

import static com.bridalor.mymc.ExpenseSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Line items, conversion and the payment methods of a report, each saved to the expense service. */
@RunWith(RobolectricTestRunner.class)
public class ExpenseEditTest {

	/**
	 * Runs before every test, so each one starts from the same seeded data that its report ids,
	 * rows and amounts depend on.
	 */
	@Before
	public void seed() {
		Host.freshServer();
	}

	/**
	 * Opens the date dialog behind a button and confirms a date. Months are zero-based, as in
	 * DatePickerDialog, so month 2 is the third month of the year.
	 */
	static void pickDate(Activity screen, int button, int year, int month, int day) {
		screen.findViewById(button).performClick();
		DatePickerDialog picker = (DatePickerDialog) dialog();
		picker.updateDate(year, month, day);
		press(picker, DialogInterface.BUTTON_POSITIVE);
	}

	/** Picks an entry of a spinner's drop-down list, as a finger does. */
	static void select(Activity screen, int spinnerId, String item) {
		// Matches on the shown label rather than an index, so the test does not depend on the
		// order of the adapter's entries.
		Spinner spinner = (Spinner) screen.findViewById(spinnerId);
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			if (label(spinner.getAdapter().getItem(i)).equals(item)) {
				spinner.setSelection(i);
				// Spinner selection callbacks are posted to the main looper, so idling it lets the
				// screen react to the choice before the caller reads the next field.
				org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
				// The condition never holds, so this only lets a further 100 ms pass for any work
				// the selection started.
				Host.waitFor(() -> false, 100);
				return;
			}
		}
		// Reached only when no entry's label equals the text exactly.
		throw new AssertionError("no " + item);
	}

	static String label(Object item) {
		// Entries of the app's own list item type are matched by their display text, and any other
		// object by toString.
		return item instanceof com.bridalor.mymc.common.SimpleSpinnerListItem ? ((com.bridalor.mymc.common.SimpleSpinnerListItem) item).getItemDisplayText() : item.toString();
	}

	static JSONObject lineItem(JSONObject report, int index) throws Exception {
		// The index follows the server's array order. In report 502 the seeded rent line is at 0,
		// so a newly added line lands at 1.
		return report.getJSONArray("ErLineItems").getJSONObject(index);
	}

	@Test
	public void addAndEditLineItems() throws Exception {
		EditExpenseReportActivity report = openReport(fromTile(TRANSFEREE), "Temporary housing March");
		// The tap returns the line item activity that the add button launches.
		EditExpenseReportLineItemActivity item = TasksSteps.tap(report, R.id.btnAddNewLineItem);
		pickDate(item, R.id.btnExpenseLineFromDate, 2025, 2, 3);
		pickDate(item, R.id.btnExpenseLineToDate, 2025, 2, 4);
		select(item, R.id.spnExpenseLineCategory, "Temporary Living");
		select(item, R.id.spnExpenseLineSubCategory, "Utilities");
		((EditText) item.findViewById(R.id.edtExpenseLineAmount)).setText("125.50");
		((EditText) item.findViewById(R.id.edtExpenseLineDescription)).setText("Power and water");
		item.findViewById(R.id.btnLineItemDone).performClick();
		returnTo(report, item);
		// The existing rent line stays first and the new line follows it in the report's list.
		assertTrue(screen(report).contains("Rent | 4350.00 | Utilities | 125.50"));
		JSONObject added = lineItem(serverReport(502), 1);
		assertEquals(32, added.getInt("LiSubCategory"));
		assertEquals(125.5, added.getDouble("LiAmount"), 0.001);
		// Month index 2 from pickDate comes back as the third month, in the service's date-time
		// form.
		assertEquals("2025-03-03T00:00:00", added.getString("LiPeriodStart"));

		touchRow((ListView) report.findViewById(R.id.lineItemListView), "Rent");
		item = Host.launchNext(3000);
		// Touching a row opens that line with its saved amount, formatted to two decimals.
		assertEquals("4350.00", DocsHost.text(item, R.id.edtExpenseLineAmount));
		((EditText) item.findViewById(R.id.edtExpenseLineAmount)).setText("4400");
		item.findViewById(R.id.btnLineItemDone).performClick();
		returnTo(report, item);
		assertEquals(4400, lineItem(serverReport(502), 0).getDouble("LiAmount"), 0.001);
		// The report total is the sum of both lines: 4400 + 125.50 = 4525.50.
		assertEquals("4525.50", DocsHost.text(report, R.id.txtExpenseLineItemTotal));

		// Rent has no exchange method, as in the seed; saved with no amount, it still opens.
		touchRow((ListView) report.findViewById(R.id.lineItemListView), "Rent");
		item = Host.launchNext(3000);
		((EditText) item.findViewById(R.id.edtExpenseLineAmount)).setText("");
		item.findViewById(R.id.btnLineItemDone).performClick();
		returnTo(report, item);
		// An emptied amount is stored as zero.
		assertEquals(0, lineItem(serverReport(502), 0).getDouble("LiAmount"), 0);
		touchRow((ListView) report.findViewById(R.id.lineItemListView), "Rent");
		item = Host.launchNext(3000);
		// A zero amount reopens as an empty field rather than as a formatted number.
		assertEquals("", DocsHost.text(item, R.id.edtExpenseLineAmount));
	}

	@Test
	public void convertALineAmountByInterbankRateAndByOverride() throws Exception {
		EditExpenseReportActivity report = openReport(fromTile(GLOBAL), "London flat search");
		touchRow((ListView) report.findViewById(R.id.lineItemListView), "Lodging");
		EditExpenseReportLineItemActivity item = Host.launchNext(3000);
		// With the default interbank method, Calculate fetches a rate from the service, so the
		// result arrives later and is polled for up to five seconds.
		item.findViewById(R.id.btnLineItemCalculate).performClick();
		// The submitted amount is the incurred amount times the rate, rounded to cents: 458.84 ×
		// 1.164557 = 534.346, shown as 534.35.
		assertTrue(Host.waitFor(() -> "534.35".equals(DocsHost.text(item, R.id.edtExpenseLineSubmittedAmount)), 5000));
		assertEquals("1.164557", DocsHost.text(item, R.id.edtExpenseLineExchangeRate));
		// Override takes the typed rate along with a picked exchange date.
		select(item, R.id.spnExpenseLineCurrencyConversion, "Override");
		pickDate(item, R.id.btnExpenseLineExchangeDate, 2025, 4, 6);
		((EditText) item.findViewById(R.id.edtExpenseLineExchangeRate)).setText("1.2");
		item.findViewById(R.id.btnLineItemCalculate).performClick();
		// No wait is needed here: with a typed rate the result shows at once, 458.84 × 1.2 =
		// 550.608, rounded to 550.61.
		assertEquals("550.61", DocsHost.text(item, R.id.edtExpenseLineSubmittedAmount));
		item.findViewById(R.id.btnLineItemDone).performClick();
		returnTo(report, item);
		JSONObject saved = lineItem(serverReport(531), 0);
		assertEquals("Override", saved.getString("LiExchangeMethod"));
		assertEquals(550.61, saved.getDouble("LiAmount"), 0.001);
		// The incurred amount keeps its entered value while LiAmount takes the converted one.
		assertEquals(458.84, saved.getDouble("LiIncurredAmount"), 0.001);
	}

	@Test
	public void payByDirectDepositFromTheAddressBookAndKeepItOnReopening() throws Exception {
		EditExpenseReportActivity report = openReport(fromTile(TRANSFEREE), "Temporary housing March");
		report.findViewById(R.id.btnExpensePaymentMethod).performClick();
		// In the payment dialog the neutral button leads to direct deposit, and the positive one
		// leads to a mailed check.
		press(dialog(), DialogInterface.BUTTON_NEUTRAL);
		EditExpenseReportRemitDirectDepositActivity deposit = Host.launchNext(3000);
		select(deposit, R.id.spinDDAddressBook, "Alex Morgan Savings");
		// Choosing an address book entry fills the bank fields.
		assertEquals("Texas Union Bank", DocsHost.text(deposit, R.id.edtDDBankName));
		((EditText) deposit.findViewById(R.id.edtDDAccountName)).setText("Alex Morgan Joint");
		deposit.findViewById(R.id.btnRemitDDDone).performClick();
		returnTo(report, deposit);
		JSONObject remit = serverReport(502).getJSONObject("RemittanceInfo");
		// Direct deposit is saved as method id 1.
		assertEquals(1, remit.getInt("RemitMethodId"));
		assertEquals("Alex Morgan Joint", remit.getJSONObject("RemitAccount").getString("AccountName"));
		// The bank state is filled from the address book entry, not typed.
		assertEquals("TX", remit.getJSONObject("RemitAccount").getString("BankState"));
		assertEquals("Direct Deposit", DocsHost.text(report, R.id.btnExpensePaymentMethod));

		// Once a method is saved, the payment button opens that method's screen directly, with no
		// dialog.
		deposit = TasksSteps.tap(report, R.id.btnExpensePaymentMethod);
		// Gives the reopened screen time to fill its fields from the saved report.
		Host.waitFor(() -> false, 300);
		assertEquals("Alex Morgan Joint", DocsHost.text(deposit, R.id.edtDDAccountName));
		assertEquals("Texas Union Bank", DocsHost.text(deposit, R.id.edtDDBankName));
		// The account type spinner is restored from the saved account.
		assertEquals("Savings", ((Spinner) deposit.findViewById(R.id.spinDDAccountType)).getSelectedItem());
	}

	@Test
	public void payByCheckToAnAddressBookEntryAndKeepItOnReopening() throws Exception {
		EditExpenseReportActivity report = openReport(fromTile(TRANSFEREE), "Temporary housing March");
		report.findViewById(R.id.btnExpensePaymentMethod).performClick();
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		EditExpenseReportRemitMailActivity mail = Host.launchNext(3000);
		select(mail, R.id.spinAddressBook, "Alex Morgan");
		assertEquals("1500 N Lake Shore Dr Apt 12B", DocsHost.text(mail, R.id.edtMailUSMailingAddress));
		((EditText) mail.findViewById(R.id.edtMailUSMailingName)).setText("Alex and Sam Morgan");
		mail.findViewById(R.id.btnRemitMailDone).performClick();
		returnTo(report, mail);
		JSONObject remit = serverReport(502).getJSONObject("RemittanceInfo");
		// A check is saved as method id 2 with no account, only an address.
		assertEquals(2, remit.getInt("RemitMethodId"));
		assertTrue(remit.isNull("RemitAccount"));
		assertEquals("Alex and Sam Morgan", remit.getJSONObject("RemitAddress").getString("MailingName"));
		// The postal code comes from the address book entry, though only the name was typed.
		assertEquals("60610", remit.getJSONObject("RemitAddress").getString("PostalCode"));

		mail = TasksSteps.tap(report, R.id.btnExpensePaymentMethod);
		Host.waitFor(() -> false, 300);
		assertEquals("Alex and Sam Morgan", DocsHost.text(mail, R.id.edtMailUSMailingName));
		assertEquals("Chicago", DocsHost.text(mail, R.id.edtMailUSMailingCity));
	}

	@Test
	public void globalUserPicksPayrollAccountAndCurrencies() throws Exception {
		EditExpenseReportActivity report = openReport(fromTile(GLOBAL), "London flat search");
		// For a global user the payment button opens the global screen straight away.
		EditExpenseReportRemitGlobalActivity global = TasksSteps.tap(report, R.id.btnExpensePaymentMethod);
		String shown = screen(global);
		// The failure message carries the screen text. Before any change the screen shows the
		// seeded method, holder and bank.
		assertTrue(shown, shown.contains("International Wire") && shown.contains("Jordan Weber") && shown.contains("Bayern Bank"));
		select(global, R.id.spinGlobalRemitMethod, "Payroll");
		select(global, R.id.spinGlobalRemitAccount, "Jordan Weber payroll");
		select(global, R.id.spnReimbursementCurrencyType, "British Pound");
		select(global, R.id.spinIncurredCurrency, "Euro");
		global.findViewById(R.id.btnRemitGlobalDone).performClick();
		returnTo(report, global);
		JSONObject saved = serverReport(531);
		// Payroll saves as method id 4, and each currency is saved as its code.
		assertEquals(4, saved.getJSONObject("RemittanceInfo").getInt("RemitMethodId"));
		assertEquals("GBP", saved.getString("ErRemitCurrencyType"));
		assertEquals("EUR", saved.getString("ErIncurredCurrencyType"));
		// The test expects the first line's amount to be zero once the currencies have changed.
		assertEquals(0, lineItem(saved, 0).getDouble("LiAmount"), 0);
		// The payment button then shows the chosen method's name.
		assertEquals("Payroll", DocsHost.text(report, R.id.btnExpensePaymentMethod));

		global = TasksSteps.tap(report, R.id.btnExpensePaymentMethod);
		select(global, R.id.spnReimbursementCurrencyType, "US Dollar");
		// Leaving by the breadcrumb with an unsaved change asks whether to save. Answering yes
		// saves and closes the screen.
		global.findViewById(R.id.breadcrumbText).performClick();
		assertTrue("a new currency is a change to save", dialogText(dialog()).contains("Do you want to save?"));
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		returnTo(report, global);
		assertEquals("USD", serverReport(531).getString("ErRemitCurrencyType"));
	}
}
