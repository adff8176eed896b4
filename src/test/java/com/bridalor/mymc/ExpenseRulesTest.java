/*
 * Checks the expense helper rules directly against seeded data and hand-built objects, plus a few
 * end-to-end paths that depend on them. Report 501 is read straight from the server's seed
 * resource and mapped with ServiceMapper, so the validation and JSON tests work on the shape the
 * service sends. Counters registered through LocalBroadcastManager observe when background loads
 * end, and the failure and refresh tests wait on them. The last test rebuilds a line item screen
 * from its saved state to check that input survives recreation.
 */
package com.bridalor.mymc;

import static com.bridalor.mymc.ExpenseSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.ListView;

import com.bridalor.data.ExpenseReportDetail;
import com.bridalor.data.ExpenseReportGroup;
import com.bridalor.data.ExpenseSummary;
import com.bridalor.data.ExpenseUser;
import com.bridalor.data.MailingAddress;
import com.bridalor.data.RemittanceInformation;
import com.bridalor.data.UserLogin;
import com.bridalor.mymc.core.UIEntityManager;
import com.bridalor.mymc.service.ServiceMapper;
import com.bridalor.mymc.uiEntityModels.UIExpenseEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the expense jobs rest on: validation, local ids, the JSON both ways, status and role branches, error paths. */
@RunWith(RobolectricTestRunner.class)
public class ExpenseRulesTest {

	@Before
	public void seed() {
		// Each test starts from the same seed, which the report ids, counts and rows below assume.
		Host.freshServer();
	}

	/** Report 501 of the seed, as the expense service sends it. */
	static JSONObject seededReport() throws Exception {
		// Reads the resource as UTF-8 text, then walks Relocations to R-1001, the first
		// expensereports group, and the first element of that group.
		String seed = new String(ExpenseRulesTest.class.getResourceAsStream("/com/bridalor/stubserver/seed.json").readAllBytes(), "UTF-8");
		return new JSONObject(seed).getJSONObject("Relocations").getJSONObject("R-1001").getJSONArray("expensereports")
				.getJSONObject(0).getJSONArray("ElementList").getJSONObject(0);
	}

	@Test
	public void localIdsAreNegativeUniqueAndNeverTheNewMarker() {
		Set<Integer> ids = new HashSet<Integer>();
		// 4000 rounds of the three generators give 12000 ids. A set of that size proves none
		// repeat across kinds or calls.
		for (int i = 0; i < 4000; i++) {
			ids.add(ExpenseUtils.getNextExpenseReportId(app()));
			ids.add(ExpenseUtils.getNextLineItemId(app(), -1));
			ids.add(ExpenseUtils.getNextReceiptId(app(), -1));
		}
		assertEquals(12000, ids.size());
		assertFalse(ids.contains(-9999));
		assertTrue(ids.stream().allMatch(id -> id < 0));
	}

	@Test
	public void namesPeriodsAndIncurredCurrency() {
		assertFalse(ExpenseUtils.validateString(null));
		assertFalse(ExpenseUtils.validateString("   "));
		// Fifty characters is the longest name accepted, and one more fails.
		assertTrue(ExpenseUtils.validateString("x".repeat(50)));
		assertFalse(ExpenseUtils.validateString("x".repeat(51)));
		java.util.Date day = ExpenseUtils.parseDate("2025-03-01T00:00:00"), later = ExpenseUtils.parseDate("2025-03-02T00:00:00");
		// A period may start and end on the same day, but it may not end before it starts or lack
		// an end.
		assertTrue(ExpenseUtils.validatePeriod(day, day));
		assertFalse(ExpenseUtils.validatePeriod(later, day));
		assertFalse(ExpenseUtils.validatePeriod(day, null));
		// With conversion off the incurred currency is not checked, even when null. With it on,
		// "-1" counts as nothing chosen.
		assertTrue(ExpenseUtils.validateIncurredCurrencyDropDown(false, null));
		assertFalse(ExpenseUtils.validateIncurredCurrencyDropDown(true, "-1"));
		assertTrue(ExpenseUtils.validateIncurredCurrencyDropDown(true, "EUR"));
	}

	@Test
	public void paymentMethodNeedsTheAccountOrAddressOfItsKind() throws Exception {
		RemittanceInformation deposit = ServiceMapper.MapExpenseReport(seededReport()).getRemittanceInfo();
		assertTrue(ExpenseUtils.validatePaymentMethod(deposit, false));
		// Outside global mode a deposit needs a non-blank routing number.
		deposit.getRemitAccount().setRoutingNumber(" ");
		assertFalse(ExpenseUtils.validatePaymentMethod(deposit, false));
		// For a global account only the external account id matters, so the blank routing number
		// still passes.
		assertTrue("a global account is known by its id", ExpenseUtils.validatePaymentMethod(deposit, true));
		deposit.getRemitAccount().setExternalAccountId(null);
		assertFalse(ExpenseUtils.validatePaymentMethod(deposit, true));
		MailingAddress address = new MailingAddress();
		address.setMailingName("Alex Morgan");
		address.setLine1("1 Main St");
		address.setCity("Chicago");
		address.setState("IL");
		address.setCountry("United States");
		RemittanceInformation check = new RemittanceInformation(1, 2, null, address);
		// The address check fails until a postal code is set.
		assertFalse(ExpenseUtils.validatePaymentMethod(check, false));
		address.setPostalCode("60610");
		assertTrue(ExpenseUtils.validatePaymentMethod(check, false));
		// A payment with neither account nor address fails.
		assertFalse(ExpenseUtils.validatePaymentMethod(new RemittanceInformation(), false));
	}

	@Test
	public void reportIsReadyOnlyWithNameCompleteLinesAndPayment() throws Exception {
		ExpenseReportDetail report = ServiceMapper.MapExpenseReport(seededReport());
		// The seeded report passes as it stands. The third argument switches on the incurred
		// currency check used in validWithIncurred.
		assertTrue(ExpenseUtils.validateExpenseReport(report, false, false));
		assertFalse("conversion on needs a chosen incurred currency", validWithIncurred(report, "-1"));
		// A single line with a zero amount makes the whole report fail, and so does a report with
		// no lines.
		report.getErLineItems().get(1).setLiAmount(0);
		assertFalse(ExpenseUtils.validateExpenseReport(report, false, false));
		report.getErLineItems().clear();
		assertFalse(ExpenseUtils.validateExpenseReport(report, false, false));
	}

	private static boolean validWithIncurred(ExpenseReportDetail report, String currency) {
		// Validates with conversion on, then always sets "USD" back, whatever the value was
		// before, so the later checks see a chosen currency.
		report.setErIncurredCurrencyType(currency);
		boolean valid = ExpenseUtils.validateExpenseReport(report, false, true);
		report.setErIncurredCurrencyType("USD");
		return valid;
	}

	@Test
	public void reportJsonGoesToTheServiceAndBackUnchanged() throws Exception {
		ExpenseReportDetail report = ServiceMapper.MapExpenseReport(seededReport());
		JSONObject sent = ExpenseUtils.convertExpenseReportToJSON(report);
		// Dates go out as midnight date-time strings.
		assertEquals("2025-04-10T00:00:00", sent.getJSONArray("ErLineItems").getJSONObject(0).getString("LiPeriodStart"));
		assertEquals("071000013", sent.getJSONObject("RemittanceInfo").getJSONObject("RemitAccount").getString("RoutingNumber"));
		ExpenseReportDetail back = ServiceMapper.MapExpenseReport(sent);
		// Mapping the sent JSON back and sending it again gives identical text, so no field is
		// lost or reformatted either way.
		assertEquals(ExpenseUtils.convertExpenseReportToJSON(back).toString(), sent.toString());
		// A null receipt becomes an empty object rather than an error.
		assertEquals("{}", ExpenseUtils.convertReceiptToJSON(null).toString());
		JSONObject criteria = ExpenseUtils.convertCurrencyConversionCriteriaToJSON("GBP", "EUR", report.getErForPeriodStart());
		// Criteria keys come in from, to and date order, and the date is the report's period
		// start.
		assertEquals("{\"FromCurrency\":\"GBP\",\"ToCurrency\":\"EUR\",\"ExchangeDate\":\"2025-04-10T00:00:00\"}", criteria.toString());
	}

	@Test
	public void submittedStatusAndUserRoles() {
		ExpenseReportDetail report = new ExpenseReportDetail(app());
		// A new report has no status and is not submitted, and neither is one pending submission.
		// A paid report counts as submitted, and a null report does not.
		assertFalse(ExpenseUtils.isReportSubmitted(report));
		report.setErStatus("Pending Submission");
		assertFalse(ExpenseUtils.isReportSubmitted(report));
		report.setErStatus("Paid");
		assertTrue(ExpenseUtils.isReportSubmitted(report));
		assertFalse(ExpenseUtils.isReportSubmitted(null));
		UserLogin login = new UserLogin();
		login.setTransfereeType("global");
		login.setExpensesAccessRole("add_edit");
		login.setExpensesConfigurationStatus("TRANSFEREE_PENDING");
		// The role checks read the login stored on the app.
		app().setUserInfo(login);
		assertTrue(ExpenseUtils.isUserGlobal(app()));
		// Add and edit access is refused while configuration is pending, even with the add_edit
		// role.
		assertFalse(ExpenseUtils.CanUserAddEditReports(app()));
		login.setExpensesConfigurationStatus("CONFIGURED");
		assertTrue(ExpenseUtils.CanUserAddEditReports(app()));
		app().setExpenseUser(null);
		// With no expense user set, the user is not global.
		assertFalse(ExpenseUtils.isExpenseUserGlobal(app()));
		app().setExpenseUser(new ExpenseUser("1", "2", "Global", true, false, true));
		assertTrue(ExpenseUtils.isExpenseUserGlobal(app()));
	}

	@Test
	public void tileCountsFollowGroupsOrSummaryDates() {
		UIEntityManager entities = UIEntityManager.GetInstance(app());
		List<ExpenseSummary> summary = new ArrayList<ExpenseSummary>();
		// Each pair is a submit date then a paid date. An empty submit date counts as pending, a
		// submit date with a null or empty paid date as submitted, and both dates as paid, giving
		// 1, 2, 1.
		for (String[] dates : new String[][] { { "", null }, { "02/01/2025", "" }, { "02/01/2025", "02/20/2025" }, { "03/01/2025", null } }) {
			ExpenseSummary entry = new ExpenseSummary();
			entry.setSubmitDate(dates[0]);
			entry.setPaidDate(dates[1]);
			summary.add(entry);
		}
		entities.ExpenseSummaryReturned(summary);
		UIExpenseEntity counts = (UIExpenseEntity) entities.GetEntity("ExpenseSummary");
		assertEquals(Arrays.asList(1, 2, 1), Arrays.asList(counts.getPendingCnt(), counts.getSubmittedCnt(), counts.getPaidCnt()));
		List<ExpenseReportGroup> groups = new ArrayList<ExpenseReportGroup>();
		for (String name : new String[] { "My drafts", "SUBMITTED", "paid" }) {
			ExpenseReportGroup group = new ExpenseReportGroup();
			group.setSectionName(name);
			group.getElementList().add(new ExpenseReportDetail(app()));
			groups.add(group);
		}
		groups.get(2).getElementList().add(new ExpenseReportDetail(app()));
		// Group counts replace the summary counts. Each group adds its element count, and names in
		// mixed case still land in their counts, giving 1, 1, 2.
		entities.ExpensesReturned(groups);
		counts = (UIExpenseEntity) entities.GetEntity("ExpenseSummary");
		assertEquals(Arrays.asList(1, 1, 2), Arrays.asList(counts.getPendingCnt(), counts.getSubmittedCnt(), counts.getPaidCnt()));
	}

	/**
	 * Registers a receiver for one app broadcast action and returns the counter it increments, so
	 * a test can wait for completions and count them.
	 */
	static AtomicInteger count(String action) {
		AtomicInteger count = new AtomicInteger();
		LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				count.incrementAndGet();
			}
		}, new IntentFilter("com.bridalor.mymc.broadcast." + action));
		return count;
	}

	@Test
	public void aFailedExpenseCallStillEndsTheLoadAndTheListSaysNoReports() {
		// Makes the server fail the expense report calls.
		Host.server().failExpenseActions("expensereports");
		AtomicInteger summaryDone = count("SERVICE_REQUEST_EXPENSES_SUMMARY_COMPLETED"), allDone = count("SERVICE_REQUEST_ALL_BATCHED_COMPLETED");
		Activity home = Host.signIn(TRANSFEREE, password(TRANSFEREE));
		// Even after the failure, the summary completion fires exactly once and the batch
		// completion fires, so loading ends.
		assertTrue(Host.waitFor(() -> summaryDone.get() == 1 && allDone.get() > 0, 15000));
		ExpensesActivity list = TasksSteps.sideMenu(home, "EXPENSES");
		// The list treats the failed load as having no reports and shows zero pending.
		assertTrue(dialogText(dialog()).contains("There are no expense reports on file."));
		assertEquals("0", DocsHost.text(list, R.id.expenseDataSummaryPendingCnt));
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		ExpenseHelpActivity help = TasksSteps.tap(list, R.id.expensesHelpIcon);
		help.finish();
		returnTo(list, help);
		assertEquals("coming back from help rebuilds an empty list", 0, ((ListView) list.findViewById(R.id.expenseSectionListView)).getAdapter().getCount());
	}

	@Test
	public void aRefreshOfTheReportsCompletesOnceWithTheNewData() throws Exception {
		ExpensesActivity list = fromTile(TRANSFEREE);
		AtomicInteger done = count("SERVICE_REQUEST_EXPENSES_COMPLETED");
		// A 204 reply confirms that report 502 is deleted on the server before the refresh.
		assertEquals(204, serverDelete("exprptdel/502"));
		app().refreshExpenseCacheData();
		assertTrue(Host.waitFor(() -> done.get() > 0, 5000));
		// A further second of waiting lets any second completion broadcast arrive before the count
		// is checked.
		Host.waitFor(() -> false, 1000);
		assertEquals(1, done.get());
		assertFalse(screen(list).contains("Temporary housing March"));
	}

	@Test
	public void lineItemSaysStartAfterEndAndKeepsItsReportWhenRecreated() throws Exception {
		EditExpenseReportActivity report = openReport(fromTile(TRANSFEREE), "Temporary housing March");
		EditExpenseReportLineItemActivity item = TasksSteps.tap(report, R.id.btnAddNewLineItem);
		ExpenseEditTest.pickDate(item, R.id.btnExpenseLineFromDate, 2025, 2, 9);
		// Month index 2 again: the start is the 9th and the end the 4th, so the period is
		// reversed.
		ExpenseEditTest.pickDate(item, R.id.btnExpenseLineToDate, 2025, 2, 4);
		((EditText) item.findViewById(R.id.edtExpenseLineAmount)).setText("80");
		item.findViewById(R.id.btnLineItemDone).performClick();
		// Done is refused with the start-after-end message, and the screen stays open.
		assertTrue(dialogText(dialog()).contains(item.getString(R.string.expense_line_item_start_greater_than_end)));
		Bundle saved = new Bundle();
		// Saving state, then building a new activity from the same intent and bundle, mimics
		// recreation.
		item.onSaveInstanceState(saved);
		EditExpenseReportLineItemActivity again = Robolectric.buildActivity(EditExpenseReportLineItemActivity.class, item.getIntent()).setup(saved).get();
		// The picked start date and the typed amount survive recreation.
		assertEquals("03/09/2025", DocsHost.text(again, R.id.btnExpenseLineFromDate));
		assertEquals("80", DocsHost.text(again, R.id.edtExpenseLineAmount));
		ExpenseEditTest.pickDate(again, R.id.btnExpenseLineFromDate, 2025, 2, 4);
		ExpenseEditTest.pickDate(again, R.id.btnExpenseLineToDate, 2025, 2, 9);
		again.findViewById(R.id.btnLineItemDone).performClick();
		// With a valid period, done finishes the screen and the line reaches the server as report
		// 502's second line.
		assertTrue(Host.waitFor(again::isFinishing, 5000));
		assertEquals(80, serverReport(502).getJSONArray("ErLineItems").getJSONObject(1).getDouble("LiAmount"), 0.001);
	}
}
