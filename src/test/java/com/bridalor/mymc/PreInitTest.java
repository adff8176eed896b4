/*
 * Drives the initiation tasks through the TasksSteps, DocsHost and ExpenseSteps helpers: open the
 * summary from the dashboard tile or side menu, tap a task row, fill a form with type, pick and
 * press, then return the form to its parent with ExpenseSteps.returnTo. Forms are reopened to
 * check that saved values come back, and each submit is followed by waiting for the activity to
 * finish before lastSaved and at read what the server stored under SavedTasks. Submit on the
 * personal task starts disabled; the test that saves all three forms checks that it is then
 * enabled. submitPersonalTask and submitExpenseTask are package-visible, so other tests can
 * complete the tasks in the same way.
 */
package com.bridalor.mymc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The initiation tasks: the summary, the three personal forms kept on the phone, and the two submits. */
@RunWith(RobolectricTestRunner.class)
public class PreInitTest {

	/**
	 * Waits up to 5 seconds for the task list adapter to hold rows, so that callers read marks and
	 * tap rows only after the tasks have loaded.
	 */
	private static PreInitTaskSummary summary(Activity opened) {
		PreInitTaskSummary summary = (PreInitTaskSummary) opened;
		TasksSteps.until(() -> ((ListView) summary.findViewById(R.id.lvLumpSumTasks)).getAdapter().getCount() > 0, 5000);
		return summary;
	}

	/** Each task as its name and R (open, red mark) or G (done, green mark). */
	private static String marks(PreInitTaskSummary summary) {
		// Each row is built fresh with getView(i, null, list) from the adapter, so rows not laid
		// out on screen are counted too. A red_x2 indicator gives R and any other drawable gives
		// G, e.g. "Acknowledge Relocation Policy G; ".
		ListView list = (ListView) summary.findViewById(R.id.lvLumpSumTasks);
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			marks.append(DocsHost.text(row, R.id.txtTaskTitle)).append(TasksSteps.drawable(row.findViewById(R.id.txtCompletedIndicator)) == R.drawable.red_x2 ? " R; " : " G; ");
		}
		return marks.toString();
	}

	private static PreInitPersonalTaskListActivity personalTask() {
		// Opens the summary from the dashboard tile and taps row 0, the personal task, returning
		// its list of forms.
		return TasksSteps.tapRow(summary(TasksSteps.tap(TasksSteps.home(), R.id.linearLayoutItemInitTasksWidget)), R.id.lvLumpSumTasks, 0);
	}

	private static PreInitPersonalTaskInfoFormActivity fillPersonal(PreInitPersonalTaskListActivity list, String confirmEmail) {
		PreInitPersonalTaskInfoFormActivity form = TasksSteps.tap(list, R.id.linearLayoutPreInitPersonal);
		TasksSteps.pick(form.findViewById(R.id.spnSalutation), "Ms.");
		TasksSteps.type(form, R.id.edtFirst, "Alex");
		TasksSteps.type(form, R.id.edtLast, "Morgan");
		TasksSteps.pick(form.findViewById(R.id.spnHadRelocation), "No");
		TasksSteps.pick(form.findViewById(R.id.spnHomeownerRenter), "Renter");
		TasksSteps.type(form, R.id.edtEmail, "alex@example.com");
		TasksSteps.type(form, R.id.edtEmailConfirm, confirmEmail);
		TasksSteps.press(form, "Save");
		return form;
	}

	/**
	 * Does not press Save, so callers can add family members or pets first. When married is true,
	 * the spouse fields are filled and the family question is answered Yes; otherwise Single and
	 * No are chosen.
	 */
	private static PreInitPersonalTaskAdditionalInfoFormActivity fillAdditional(PreInitPersonalTaskListActivity list, boolean married) {
		PreInitPersonalTaskAdditionalInfoFormActivity form = TasksSteps.tap(list, R.id.linearLayoutPreInitAdditional);
		TasksSteps.type(form, R.id.edtLegalName, "Alexandra Morgan");
		TasksSteps.pick(form.findViewById(R.id.spnMaritalStatus), married ? "Married" : "Single");
		if (married) {
			TasksSteps.pick(form.findViewById(R.id.spnPrimaryContact), "Spouse");
			TasksSteps.type(form, R.id.edtSpouseFirst, "Sam");
			TasksSteps.type(form, R.id.edtSpouseLast, "Morgan");
			TasksSteps.type(form, R.id.edtSpouseLegalName, "Samuel Morgan");
			TasksSteps.pick(form.findViewById(R.id.spnSpouseRelationToTransferee), "Partner");
			TasksSteps.type(form, R.id.edtSpousePhoneNumber, "312 555 0100");
		}
		TasksSteps.pick(form.findViewById(R.id.spnIsFamilyMembers), married ? "Yes" : "No");
		TasksSteps.pick(form.findViewById(R.id.spnIsPets), "No");
		// The four address blocks reuse the same field ids, so each lookup is scoped to its
		// block's view; all four get the same Dallas address.
		for (int block : new int[] { R.id.frmOldHomeAddress, R.id.frmNewMailingAddress, R.id.frmOldWorkAddress, R.id.frmNewWorkAddress }) {
			View address = form.findViewById(block);
			((TextView) address.findViewById(R.id.edtAddress1)).setText("1 Elm St");
			((TextView) address.findViewById(R.id.edtCity)).setText("Dallas");
			TasksSteps.pick(address.findViewById(R.id.spnState), "TEXAS");
			((TextView) address.findViewById(R.id.edtZipcode)).setText("75201");
		}
		return form;
	}

	/**
	 * Opens the dialog with the form's button, takes it as the latest dialog and saves it. The
	 * dialog is returned so a caller can read its error after an invalid year such as 2999 and
	 * save again.
	 */
	private static Dialog addFamilyMember(Activity form, String birthYear) {
		TasksSteps.press(form, "Add Family Member");
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.edtFirst)).setText("Robin");
		((TextView) dialog.findViewById(R.id.edtLast)).setText("Morgan");
		((TextView) dialog.findViewById(R.id.edtBirthYear)).setText(birthYear);
		TasksSteps.pick(dialog.findViewById(R.id.spnRelationToTransferee), "Child");
		TasksSteps.pick(dialog.findViewById(R.id.spnIsDependent), "Yes");
		dialog.findViewById(R.id.btnSave).performClick();
		return dialog;
	}

	/**
	 * Enters a single cell number marked primary, which meets the one-primary rule, saves it and
	 * returns the form to the list.
	 */
	private static void fillPhones(PreInitPersonalTaskListActivity list) {
		PreInitPersonalTaskPhoneForm form = TasksSteps.tap(list, R.id.linearLayoutPreInitPhone);
		TasksSteps.type(form, R.id.edtNewCellPhoneNumber, "312-555-0199");
		TasksSteps.pick(form.findViewById(R.id.spnNewCellIsPrimary), "Yes");
		TasksSteps.press(form, "Save");
		ExpenseSteps.returnTo(list, form);
	}

	/** Fills the three forms, the additional one as a single person, and submits. */
	static void submitPersonalTask(PreInitPersonalTaskListActivity list) {
		// The personal form is returned to the list right after its save, before the additional
		// form is opened.
		ExpenseSteps.returnTo(list, fillPersonal(list, "alex@example.com"));
		PreInitPersonalTaskAdditionalInfoFormActivity additional = fillAdditional(list, false);
		TasksSteps.press(additional, "Save");
		ExpenseSteps.returnTo(list, additional);
		fillPhones(list);
		// Submit ends with the list activity finishing; waiting for that lets lastSaved see the
		// submitted task.
		TasksSteps.press(list, "Submit");
		TasksSteps.until(list::isFinishing, 5000);
	}

	static void submitExpenseTask(PreInitExpenseMgmtActivity form) {
		// Focus goes to the number field before typing and then moves away to svMain. The masking
		// test shows this sequence formats the digits as 123-45-6789 and then shows the
		// XXX-XX-XXXX mask.
		form.findViewById(R.id.edtSocialSecurityNum).requestFocus();
		TasksSteps.type(form, R.id.edtSocialSecurityNum, "123456789");
		form.findViewById(R.id.svMain).requestFocus();
		TasksSteps.pick(form.findViewById(R.id.spnTaxFilingStatus), "Married Filing Jointly");
		TasksSteps.type(form, R.id.edtDependents, "2");
		TasksSteps.press(form, "Complete");
		TasksSteps.until(form::isFinishing, 5000);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> lastSaved() {
		// The last entry of R-1001's SavedTasks list is the most recent submit; an empty list
		// makes get(-1) throw.
		List<Object> saved = (List<Object>) Host.server().read("R-1001", "SavedTasks");
		return (Map<String, Object>) saved.get(saved.size() - 1);
	}

	@SuppressWarnings("unchecked")
	private static Object at(Map<String, Object> json, String... path) {
		// Walks the path step by step: when the current value is a List the key is parsed as an
		// index, otherwise it is a map key. For example, at(sent, "PhoneNumberList", "0", "Phone")
		// reads the list, then entry 0, then its Phone. A missing key yields null, and any further
		// step then fails on the cast map.
		Object value = json;
		for (String key : path) {
			value = value instanceof List ? ((List<Object>) value).get(Integer.parseInt(key)) : ((Map<String, Object>) value).get(key);
		}
		return value;
	}

	@Test
	public void summaryMarksOpenAndDoneTasksAndRefusesOthers() {
		PreInitTaskSummary summary = summary(TasksSteps.tap(TasksSteps.home(), R.id.linearLayoutItemInitTasksWidget));
		// The two personal and expense tasks start open (red), and the policy task is already done
		// (green).
		assertEquals("Complete Personal Information Task R; Complete Expense Management Information Task R; Acknowledge Relocation Policy G; ", marks(summary));
		ListView list = (ListView) summary.findViewById(R.id.lvLumpSumTasks);
		// Clicking the done row at index 2 must start no activity.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertEquals(null, Host.nextStarted());
	}

	@Test
	public void personalInformationIsCheckedThenKeptOnThePhone() {
		PreInitPersonalTaskListActivity list = personalTask();
		// Submit is disabled before any of the three forms has been saved.
		assertFalse(list.findViewById(R.id.btnSubmit).isEnabled());
		PreInitPersonalTaskInfoFormActivity form = TasksSteps.tap(list, R.id.linearLayoutPreInitPersonal);
		// Saving the empty form shows the required-fields error and leaves the form open.
		TasksSteps.press(form, "Save");
		assertEquals("These fields are required.", DocsHost.text(form, R.id.txtFormErrorMsg));
		// A confirmation that differs from the email gives the match error; retyping it below lets
		// the save go through.
		form = fillPersonal(list, "alex@example.org");
		assertEquals("These fields must match.", DocsHost.text(form, R.id.txtFormErrorMsg));
		TasksSteps.type(form, R.id.edtEmailConfirm, "alex@example.com");
		TasksSteps.press(form, "Save");
		ExpenseSteps.returnTo(list, form);
		assertEquals("Saved Personal Info", ShadowToast.getTextOfLatestToast());
		// After the save, the list shows the green mark for personal info.
		assertEquals(R.drawable.green_x2, TasksSteps.drawable(list.findViewById(R.id.txtPersonalInfoIndicator)));
		PreInitPersonalTaskInfoFormActivity again = TasksSteps.tap(list, R.id.linearLayoutPreInitPersonal);
		assertEquals("Alex", DocsHost.text(again, R.id.edtFirst));
		// The reopened form keeps the first name and, with No picked for spnHadRelocation, leaves
		// the previous-experience block hidden.
		assertEquals(View.GONE, again.findViewById(R.id.linearLayoutPreviousExperience).getVisibility());
	}

	@Test
	public void additionalInformationTakesFamilyAndPetsAndIsKeptOnThePhone() {
		PreInitPersonalTaskListActivity list = personalTask();
		PreInitPersonalTaskAdditionalInfoFormActivity form = fillAdditional(list, true);
		// Birth year 2999 is refused and the dialog stays open, so the same dialog is corrected to
		// 2015 and saved again.
		Dialog dialog = addFamilyMember(form, "2999");
		assertEquals("Birth Year is not valid.", ((TextView) dialog.findViewById(R.id.txtFormErrorMsg)).getText().toString());
		((TextView) dialog.findViewById(R.id.edtBirthYear)).setText("2015");
		dialog.findViewById(R.id.btnSave).performClick();
		// Answering Yes to pets comes before pressing Add Pet.
		TasksSteps.pick(form.findViewById(R.id.spnIsPets), "Yes");
		TasksSteps.press(form, "Add Pet");
		Dialog pet = ShadowDialog.getLatestDialog();
		((TextView) pet.findViewById(R.id.edtPetType)).setText("Dog");
		pet.findViewById(R.id.btnSave).performClick();
		// Each family and pet entry lists its texts followed by a Remove control; the two lists
		// are joined with "|" for one comparison.
		assertEquals("Robin Morgan|Child|2015|Dependent|Remove|Dog|Remove", TasksSteps.texts(form.findViewById(R.id.linearLayoutFamilyMemberList)) + "|"
				+ TasksSteps.texts(form.findViewById(R.id.linearLayoutPetsList)));
		TasksSteps.press(form, "Save");
		ExpenseSteps.returnTo(list, form);
		assertEquals("Saved Additional Info", ShadowToast.getTextOfLatestToast());
		// Reopening the form must show the saved family member and the address of the last block.
		PreInitPersonalTaskAdditionalInfoFormActivity again = TasksSteps.tap(list, R.id.linearLayoutPreInitAdditional);
		assertTrue(TasksSteps.texts(again.findViewById(R.id.linearLayoutFamilyMemberList)).startsWith("Robin Morgan"));
		assertEquals("Dallas", DocsHost.text(again.findViewById(R.id.frmNewWorkAddress), R.id.edtCity));
	}

	@Test
	public void phoneNumbersNeedOnePrimaryAndAreKeptOnThePhone() {
		PreInitPersonalTaskListActivity list = personalTask();
		PreInitPersonalTaskPhoneForm form = TasksSteps.tap(list, R.id.linearLayoutPreInitPhone);
		TasksSteps.type(form, R.id.edtOldHomePhoneNumber, "214 555 0142");
		TasksSteps.type(form, R.id.edtNewCellPhoneNumber, "312-555-0199");
		// Marking both numbers as primary gives the error, and the form is not saved.
		TasksSteps.pick(form.findViewById(R.id.spnOldHomeIsPrimary), "Yes");
		TasksSteps.pick(form.findViewById(R.id.spnNewCellIsPrimary), "Yes");
		TasksSteps.press(form, "Save");
		assertEquals("More than one phone number is set as a primary number.", DocsHost.text(form, R.id.txtFormErrorMsg));
		// Setting the old home number back to No leaves a single primary, so the next save
		// succeeds.
		TasksSteps.pick(form.findViewById(R.id.spnOldHomeIsPrimary), "No");
		TasksSteps.press(form, "Save");
		ExpenseSteps.returnTo(list, form);
		assertEquals("Saved Phone Numbers", ShadowToast.getTextOfLatestToast());
		PreInitPersonalTaskPhoneForm again = TasksSteps.tap(list, R.id.linearLayoutPreInitPhone);
		assertEquals("312-555-0199", DocsHost.text(again, R.id.edtNewCellPhoneNumber));
		// The reopened form shows both the saved number and the primary answer.
		assertEquals("Yes", TasksSteps.texts(again.findViewById(R.id.spnNewCellIsPrimary)));
	}

	@Test
	public void personalTaskSubmitSendsTheFormsAndDroppedFamilyStaysOut() {
		PreInitPersonalTaskListActivity list = personalTask();
		ExpenseSteps.returnTo(list, fillPersonal(list, "alex@example.com"));
		PreInitPersonalTaskAdditionalInfoFormActivity additional = fillAdditional(list, true);
		// A child is saved while the family answer is Yes; the form is then reopened and changed
		// to No.
		addFamilyMember(additional, "2015");
		TasksSteps.press(additional, "Save");
		ExpenseSteps.returnTo(list, additional);
		// Changing the answer to No takes the saved member out.
		additional = TasksSteps.tap(list, R.id.linearLayoutPreInitAdditional);
		TasksSteps.pick(additional.findViewById(R.id.spnIsFamilyMembers), "No");
		TasksSteps.press(additional, "Save");
		ExpenseSteps.returnTo(list, additional);
		fillPhones(list);
		// Submit is enabled once all three forms have been saved.
		assertTrue(list.findViewById(R.id.btnSubmit).isEnabled());
		TasksSteps.press(list, "Submit");
		TasksSteps.until(list::isFinishing, 5000);

		Map<String, Object> sent = lastSaved();
		// The personal task is sent as T-1; HaveYouRelocatedBefore is false because No was picked.
		assertEquals("T-1", sent.get("TaskId"));
		assertEquals("Alex|false|Renter", at(sent, "PersonalInformation", "FirstName") + "|" + at(sent, "PersonalInformation", "HaveYouRelocatedBefore")
				+ "|" + at(sent, "PersonalInformation", "HomeownerRenter"));
		// The spouse answers are sent with HasSpouse true, while HasFamilyMembers is false and
		// FamilyMemberList is empty even though a member was saved earlier.
		assertEquals("Married|true|Spouse|Partner|false|0", at(sent, "AdditionalInfo", "MaritalStatus") + "|" + at(sent, "AdditionalInfo", "HasSpouse")
				+ "|" + at(sent, "AdditionalInfo", "PrimaryContact") + "|" + at(sent, "AdditionalInfo", "SpouseRelationToTransferee")
				+ "|" + at(sent, "AdditionalInfo", "HasFamilyMembers") + "|" + ((List<?>) at(sent, "AdditionalInfo", "FamilyMemberList")).size());
		// One address is sent for each of the four address blocks filled in.
		assertEquals(4, ((List<?>) at(sent, "AdditionalInfo", "AddressList")).size());
		// The only number entered, the new cell, is sent as entry 0 with PhoneIsPrimary true.
		assertEquals("New Cell|312-555-0199|true", at(sent, "PhoneNumberList", "0", "PhoneType") + "|" + at(sent, "PhoneNumberList", "0", "Phone")
				+ "|" + at(sent, "PhoneNumberList", "0", "PhoneIsPrimary"));
		// The list activity must end with result code 1.
		assertEquals(1, shadowResult(list));
	}

	private static int shadowResult(Activity activity) {
		// Reads the result code the activity set, as Robolectric's activity shadow recorded it.
		return org.robolectric.Shadows.shadowOf(activity).getResultCode();
	}

	@Test
	public void expenseTaskMasksTheNumberChecksItAndSendsIt() {
		PreInitTaskSummary summary = summary(TasksSteps.tap(TasksSteps.home(), R.id.linearLayoutItemInitTasksWidget));
		PreInitExpenseMgmtActivity form = TasksSteps.tapRow(summary, R.id.lvLumpSumTasks, 1);
		TextView ssn = (TextView) form.findViewById(R.id.edtSocialSecurityNum);
		ssn.requestFocus();
		// Appending the digits one at a time lets the field's formatting add dashes as it goes,
		// turning 123456789 into 123-45-6789.
		for (char digit : "123456789".toCharArray()) {
			((android.widget.EditText) ssn).append(String.valueOf(digit));
		}
		assertEquals("123-45-6789", ssn.getText().toString());
		// Moving focus out of the field replaces the shown number with the XXX-XX-XXXX mask.
		form.findViewById(R.id.svMain).requestFocus();
		assertEquals("XXX-XX-XXXX", ssn.getText().toString());
		TasksSteps.pick(form.findViewById(R.id.spnTaxFilingStatus), "Married Filing Jointly");
		// A non-numeric count of dependents is refused with an error, and the form stays open.
		TasksSteps.type(form, R.id.edtDependents, "two");
		TasksSteps.press(form, "Complete");
		assertEquals("Number of Dependents is not valid.", DocsHost.text(form, R.id.txtFormErrorMsg));
		TasksSteps.type(form, R.id.edtDependents, "2");
		TasksSteps.press(form, "Complete");
		TasksSteps.until(form::isFinishing, 5000);
		Map<String, Object> sent = lastSaved();
		// The server receives task T-2, the formatted number rather than the mask, the filing
		// status in lower case and dependents 2.
		assertEquals("T-2|123-45-6789|married filing jointly|2", sent.get("TaskId") + "|" + sent.get("SSN") + "|" + sent.get("TaxFillingStatus") + "|" + sent.get("NumberOfDependents"));
		ExpenseSteps.returnTo(summary, form);
		// Once the form is returned to the summary, the expense task's mark turns green.
		TasksSteps.until(() -> marks(summary).contains("Expense Management Information Task G"), 5000);
	}

	/** Expense task: Complete tapped while the number field still has focus checks the number typed there. */
	@Test
	public void expenseTaskCompletedFromTheNumberFieldTakesTheTypedNumber() {
		// Unlike the test above, the number is typed with focus still in the field and Complete is
		// pressed without moving focus away.
		PreInitExpenseMgmtActivity form = TasksSteps.tapRow(summary(TasksSteps.tap(TasksSteps.home(), R.id.linearLayoutItemInitTasksWidget)), R.id.lvLumpSumTasks, 1);
		TasksSteps.pick(form.findViewById(R.id.spnTaxFilingStatus), "Married Filing Jointly");
		TasksSteps.type(form, R.id.edtDependents, "2");
		form.findViewById(R.id.edtSocialSecurityNum).requestFocus();
		TasksSteps.type(form, R.id.edtSocialSecurityNum, "123-45-6789");
		TasksSteps.press(form, "Complete");
		// An empty error text means the typed number passed the check.
		assertEquals("", DocsHost.text(form, R.id.txtFormErrorMsg));
		TasksSteps.until(form::isFinishing, 5000);
		assertEquals("123-45-6789", lastSaved().get("SSN"));
	}

	@Test
	public void finishingAllTasksFromTheSideMenuOpensTheMarketplace() {
		HomeMenuActivity home = TasksSteps.home();
		// The side-menu entry is found by the initiation_text string in upper case.
		PreInitTaskSummary summary = summary(TasksSteps.sideMenu(home, home.getString(R.string.initiation_text).toUpperCase()));
		PreInitPersonalTaskListActivity list = TasksSteps.tapRow(summary, R.id.lvLumpSumTasks, 0);
		submitPersonalTask(list);
		// When the person is single, the sent AdditionalInfo has no PrimaryContact key at all.
		assertFalse(((Map<?, ?>) lastSaved().get("AdditionalInfo")).containsKey("PrimaryContact"));
		ExpenseSteps.returnTo(summary, list);
		// The personal task must turn green before the expense task is opened from row 1.
		TasksSteps.until(() -> marks(summary).startsWith("Complete Personal Information Task G"), 5000);
		PreInitExpenseMgmtActivity expense = TasksSteps.tapRow(summary, R.id.lvLumpSumTasks, 1);
		submitExpenseTask(expense);
		ExpenseSteps.returnTo(summary, expense);
		// The wait ends when the summary finishes or the latest alert's text starts with "Thank
		// you"; alert(true) then acts on that alert.
		TasksSteps.until(() -> summary.isFinishing() || org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
				&& TasksSteps.alert(false).startsWith("Thank you"), 5000);
		TasksSteps.alert(true);
		// Home comes back to the front with the summary's result, as on a device.
		android.app.Instrumentation host = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		// Home is paused before the summary's result comes back and resumed afterwards, so its
		// resume runs with that result, in the same order as on a device.
		host.callActivityOnPause(home);
		ExpenseSteps.returnTo(home, summary);
		host.callActivityOnResume(home);
		// After both tasks are done, the stored initiation status is NONE.
		assertEquals("NONE", ((Sirva) home.getApplication()).getUserInfo().getLumpSumInitiationTasksStatus());
		// Both the Marketplace tile and the side-menu entry must now open the marketplace category
		// list.
		assertEquals(MarketplaceCategoryListActivity.class, TasksSteps.tap(home, R.id.linearLayoutItemMarketPlaceWidget).getClass());
		assertEquals(MarketplaceCategoryListActivity.class, TasksSteps.sideMenu(home, "MARKETPLACE").getClass());
	}
}
