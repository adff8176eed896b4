/*
 * Exercises each family of ServiceApi calls against Host's server, one family per test. A test
 * signs in through the real sign-in screen to get a token, then builds a ServiceApi for the main
 * or the expense base URL with the signed-in screen as its activity. It makes a call with the
 * shared Calls proxy as listener and awaits the callback by name to read its first argument.
 * Calls.await clears what it recorded after each read, so awaiting the same name twice in a row
 * sees only the later call. The last group checks rules shared by every call: cached reads, the
 * session-expiry broadcast, a connection built from a Handler, and bodies that are not JSON.
 */
package com.bridalor.mymc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.bridalor.data.ChangePassword;
import com.bridalor.data.ChangePasswordResponse;
import com.bridalor.data.ContactDetail;
import com.bridalor.data.CurrencyConversion;
import com.bridalor.data.DelegateRelocation;
import com.bridalor.data.ExpensePDF;
import com.bridalor.data.ExpenseReceiptDetail;
import com.bridalor.data.ExpenseReportDetail;
import com.bridalor.data.ExpenseReportGroup;
import com.bridalor.data.ExpenseSupportingEntities;
import com.bridalor.data.ExpenseUser;
import com.bridalor.data.ForgotPasswordInfoReturn;
import com.bridalor.data.LumpSumCategory;
import com.bridalor.data.LumpSumExpenseTask;
import com.bridalor.data.LumpSumPersonalTask;
import com.bridalor.data.LumpSumSupplier;
import com.bridalor.data.LumpSumTask;
import com.bridalor.data.MessageCenterDetail;
import com.bridalor.data.MessageCenterMessage;
import com.bridalor.data.PolicyDocumentDetail;
import com.bridalor.data.ResearchDetail;
import com.bridalor.data.ResourceDetail;
import com.bridalor.data.SecretQuestions;
import com.bridalor.data.Survey;
import com.bridalor.data.SurveyResponse;
import com.bridalor.data.UserLogin;
import com.bridalor.mymc.Host;
import com.bridalor.mymc.LoginActivity;
import com.bridalor.mymc.R;
import com.bridalor.mymc.Sirva;
import com.bridalor.mymc.controls.EditTextHideShowPassword;
import com.bridalor.mymc.core.CacheManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Each family of server calls through ServiceApi as the screens make them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServiceApiTest {
	/**
	 * JUnit makes a new instance for each test method, so the recorded calls never carry over
	 * between tests.
	 */
	private final Calls calls = new Calls();
	private Sirva app;
	/**
	 * Set by signIn, or by the feedback test itself, and used for every ServiceApi built later in
	 * the test.
	 */
	private Activity screen;

	/** Signs in through the sign-in screen and makes the ServiceApi a screen makes for the main API. */
	private ServiceApi signIn(String user, String password) {
		// Each sign-in starts from a reset server, so changes one test makes to passwords, reports
		// or tasks do not meet another test.
		Host.freshServer();
		screen = Host.signIn(user, password);
		app = (Sirva) RuntimeEnvironment.getApplication();
		// The token comes from the app's stored user after the real sign-in, as the screens would
		// take it.
		return new ServiceApi(app.getApplicationServiceBaseUrl(), app.getUserInfo().getToken(), screen);
	}

	/** The ServiceApi of the expense screens. */
	private ServiceApi expenseApi() {
		// Only the base URL differs from the main API. The token is the same one.
		return new ServiceApi(app.getApplicationServiceExpenseBaseUrl(), app.getUserInfo().getToken(), screen);
	}

	private UserLogin signInReply(String user, String password) throws Exception {
		// Calls the app's raw sign-in fetch and maps its JSON without any screen, so a test can
		// ask whether a password currently works and what the server would ask next.
		return ServiceMapper.MapUserLogin(new JSONObject(app.getData(app, app.URL_LOGIN, user, password)));
	}

	private List<ExpenseReportDetail> reports(ServiceApi api, String group) {
		api.GetExpenses(calls.listener(), false);
		// Expenses come back in named groups. The group whose section name matches is returned,
		// and an unknown name gives an empty list.
		for (ExpenseReportGroup found : calls.<List<ExpenseReportGroup>>await("ExpensesReturned"))
			if (found.getSectionName().equals(group))
				return found.getElementList();
		return new ArrayList<ExpenseReportDetail>();
	}

	@Test
	public void documentListsAndADocumentsContent() throws Exception {
		ServiceApi api = signIn("transferee@example.com", "Move2025!");
		api.GetPolicyDocuments(calls.listener(), false);
		PolicyDocumentDetail policy = calls.<List<PolicyDocumentDetail>>await("PolicyDocumentReturned").get(0);
		assertEquals("Relocation Policy 2025", policy.getDocumentName());
		api.GetResearchDocuments(calls.listener(), false);
		assertEquals("School ratings", calls.<List<ResearchDetail>>await("ResearchDocumentReturned").get(1).getLinkText());
		api.GetResourceDocuments(calls.listener(), false);
		assertEquals("Link", calls.<List<ResourceDetail>>await("ResourceDocumentReturned").get(1).getType());
		// Fetching a document's data returns "yes" and leaves the reply in pdfData.txt in the
		// cache directory.
		assertEquals("yes", app.getDocumentData(app, app.getUrlPdfData(), policy.getDocumentId(), policy.getDocumentLibraryType(), policy.getDocumentType()));
		JSONObject saved = new JSONObject(new String(Files.readAllBytes(new File(app.getCacheDir(), "pdfData.txt").toPath())));
		// The saved JSON keeps the document content as a string under DocumentData.
		assertTrue(saved.getString("DocumentData").startsWith("JVBERi0"));
		// The same document asked for as the "Resources" library type returns "error" instead of
		// "yes".
		assertEquals("error", app.getDocumentData(app, app.getUrlPdfData(), policy.getDocumentId(), "Resources", policy.getDocumentType()));
	}

	@Test
	public void messagesThreadsAndSurveys() {
		ServiceApi api = signIn("transferee@example.com", "Move2025!");
		MessageCenterDetail detail = new MessageCenterDetail();
		detail.setTitle("Storage");
		detail.setMessage("Can my boxes stay in storage a month longer?");
		api.SendNewMessage(calls.listener(), detail);
		// Message writes report the HTTP status through a *Responded callback; 200 means accepted.
		assertEquals(200, (int) calls.<Integer>await("SendNewMessageTaskResponded"));
		api.GetMessages(calls.listener(), false);
		MessageCenterMessage thread = calls.<List<MessageCenterMessage>>await("MessagesReturned").get(0);
		assertEquals("Storage", thread.getMessageTitle());
		assertEquals(detail.getMessage(), thread.getDetailsList().get(0).getMessage());
		// A reply needs both the thread's id and the id of the message it answers, taken from the
		// thread just read back.
		detail.setMessageCenterID(thread.getMessageId());
		detail.setId(thread.getDetailsList().get(0).getId());
		detail.setMessage("Thanks!");
		api.RespondToMessage(calls.listener(), detail);
		assertEquals(200, (int) calls.<Integer>await("RespondToMessageTaskResponded"));
		api.SetMessageStatus(calls.listener(), "101", "MESSAGE_TYPE_NOTIFICATION", "USER_ACK_MSG");
		assertEquals(200, (int) calls.<Integer>await("MessageStatusSetterResponded"));

		api.GetSurveys(calls.listener(), false);
		Survey survey = calls.<List<Survey>>await("SurveysReturned").get(0);
		assertEquals("RATING_10", survey.getQuestions().get(0).getQuestionTypeCode());
		SurveyResponse response = new SurveyResponse();
		response.setSurveyId(survey.getSurveyId());
		// The answer is an inner class, so it is made from the response it belongs to.
		SurveyResponse.SurveyResponseAnswer answer = response.new SurveyResponseAnswer();
		answer.setQuestionId(1);
		answer.setAnswerText("9");
		response.getAnswers().add(answer);
		final SurveyResponse[] submitted = new SurveyResponse[1];
		// The lambda stores the survey only on status 200, so a failed submit leaves null and the
		// wait below fails.
		api.SubmitSurvey((status, sent) -> submitted[0] = status == 200 ? sent : null, response);
		assertTrue(Host.waitFor(() -> submitted[0] != null, 15000));
		assertEquals(301, submitted[0].getSurveyId());

		api.GetMessages(calls.listener(), false);
		List<MessageCenterMessage> messages = calls.await("MessagesReturned");
		// The reply sent earlier is now the thread's second message.
		assertEquals(2, messages.get(0).getDetailsList().size());
		for (MessageCenterMessage message : messages) {
			// Answering the survey removes its message from the center, and message 101 carries
			// the acknowledgement time set by the status call above.
			assertFalse("the answered survey left the message center", "MESSAGE_TYPE_SURVEY".equals(message.getTypeCode()));
			if (message.getMessageId() == 101)
				assertNotNull(message.getAckDtm());
		}
	}

	@Test
	public void expensesRead() {
		signIn("transferee@example.com", "Move2025!");
		ServiceApi api = expenseApi();
		List<ExpenseReportDetail> drafts = reports(api, "Draft");
		assertEquals("Chicago house hunting trip", drafts.get(0).getErReportName());
		// Draft reports come with their receipts already attached.
		assertEquals(1, drafts.get(0).getErReceipts().size());
		api.GetSupportingEntities(calls.listener(), false);
		ExpenseSupportingEntities entities = calls.await("SupportingEntitiesReturned");
		assertFalse(entities.getExpenseCategories().isEmpty());
		api.GetExpenseUser(calls.listener(), false);
		assertEquals("EU-1001", calls.<ExpenseUser>await("GetExpenseUserReturned").getUserAccountId());
		api.GetCurrencyConversion(calls.listener(), "USD", "EUR", new java.util.Date());
		// The conversion rate is compared within a small tolerance, since it is a double.
		assertEquals(0.92, calls.<CurrencyConversion>await("ExpenseCurrencyConversionReturned").getExchangeRate(), 1e-9);
		File help = new File(new File(app.fileDir, "expenses"), "Help_iOS_Global.pdf");
		// The help PDF is fetched in the background at sign-in into the expenses folder under
		// fileDir, so the test waits for it to have bytes.
		assertTrue("the help file fetched at sign-in", Host.waitFor(() -> help.length() > 0, 15000));
		api.ExpenseReportPDF(calls.listener(), drafts.get(0));
		// The PDF's file name is built from the report name with underscores for spaces: "Chicago
		// house hunting trip" starts "Chicago_house_hunting_trip".
		assertTrue(calls.<ExpensePDF>await("ExpenseReportPDFReturned").getFileName().startsWith("Chicago_house_hunting_trip"));
	}

	@Test
	public void feedbackSkippedThenExpenseSummaryOfAViewSummaryUser() throws Exception {
		Host.freshServer();
		// Signing in by hand, instead of through Host.signIn, lets the test reach the feedback
		// dialog and press Skip itself.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edttextusername)).setText("summary@example.com");
		((EditTextHideShowPassword) login.findViewById(R.id.edttextpassword)).setText("Summary2025!");
		login.findViewById(R.id.btnlogin).performClick();
		assertTrue("how are we doing", Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnSkip) != null, 15000));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSkip).performClick();
		screen = Host.launchNext(15000);
		app = (Sirva) RuntimeEnvironment.getApplication();
		// Polls a fresh sign-in reply until the server stops asking for feedback, which shows the
		// skip was recorded. An exception while polling counts as "not yet".
		assertTrue(Host.waitFor(() -> {
			try {
				return !signInReply("summary@example.com", "Summary2025!").isDisplayCustomerSatification();
			} catch (Exception e) {
				return false;
			}
		}, 15000));
		// The expense summary is read through the main base URL, not the expense one.
		new ServiceApi(app.getApplicationServiceBaseUrl(), app.getUserInfo().getToken(), screen).GetExpenseSummary(calls.listener(), false);
		List<com.bridalor.data.ExpenseSummary> summary = calls.await("ExpenseSummaryReturned");
		assertFalse(summary.isEmpty());
		assertNotNull(summary.get(0).getSubmitDate());
	}

	@Test
	public void expenseReportSavedThenDeleted() {
		signIn("transferee@example.com", "Move2025!");
		ServiceApi api = expenseApi();
		// The second draft is edited. Re-reading the drafts shows the new name was stored by the
		// server, not only echoed back.
		ExpenseReportDetail report = reports(api, "Draft").get(1);
		report.setErReportName("Temporary housing April");
		api.UpdateExpenseReport(calls.listener(), report);
		assertEquals("Temporary housing April", calls.<ExpenseReportDetail>await("UpdateExpenseReportReturned").getErReportName());
		assertEquals("Temporary housing April", reports(api, "Draft").get(1).getErReportName());
		api.DeleteExpenseReport(calls.listener(), report.getExpenseReportId());
		// Deletion answers 204. Afterwards one draft is left, and deleting the same report again
		// gives 404.
		assertEquals(204, (int) calls.<Integer>await("DeleteExpenseResponded"));
		assertEquals(1, reports(api, "Draft").size());
		api.DeleteExpenseReport(calls.listener(), report.getExpenseReportId());
		assertEquals(404, (int) calls.<Integer>await("DeleteExpenseResponded"));
	}

	@Test
	public void receiptSavedReadAndDeleted() {
		signIn("transferee@example.com", "Move2025!");
		ServiceApi api = expenseApi();
		ExpenseReceiptDetail receipt = new ExpenseReceiptDetail(502, 0, "taxi.png", "png");
		receipt.setEncodedReceipt("iVBORw0KGgo=");
		api.UpdateReceipt(calls.listener(), receipt);
		// The server gives the saved receipt its id, which is positive.
		int id = calls.<ExpenseReceiptDetail>await("UpdateReceiptReturned").getReceiptId();
		assertTrue(id > 0);
		api.GetReceipt(calls.listener(), id);
		ExpenseReceiptDetail read = calls.await("ReceiptReturned");
		assertEquals("taxi.png", read.getFileName());
		assertEquals("iVBORw0KGgo=", read.getEncodedReceipt());
		api.DeleteReceipt(calls.listener(), id);
		assertEquals(204, (int) calls.<Integer>await("DeleteReceiptResponded"));
		api.GetReceipt(calls.listener(), id);
		// A read that fails is reported through ReceiptResponded with its status, never through
		// ReceiptReturned.
		assertEquals(404, (int) calls.<Integer>await("ReceiptResponded"));
	}

	@Test
	public void lumpSumReadsAndTaskSaves() {
		ServiceApi api = signIn("transferee@example.com", "Move2025!");
		api.GetLumpSumAccountBalance(calls.listener());
		// The balance is compared with a delta of 0, so it must equal 15000.0 exactly.
		assertEquals(15000.0, calls.<com.bridalor.data.AccountBalance>await("LumpSumAccountBalanceReturned").getAmount(), 0);
		api.GetLumpSumCategories(calls.listener(), false);
		assertEquals("Packing", calls.<List<LumpSumCategory>>await("LumpSumCategoriesReturned").get(0).getChildCategories().get(0).getCategoryDisplayName());
		api.GetLumpSumSuppliers(calls.listener(), false);
		assertEquals("S1", calls.<List<LumpSumSupplier>>await("LumpSumSuppliersReturned").get(0).getSupplierId());
		LumpSumPersonalTask personal = new LumpSumPersonalTask();
		personal.setTaskId("T-1");
		api.SetLumpSumSavePersonalTask(calls.listener(), personal);
		assertTrue(calls.<Boolean>await("LumpSumSavePersonalTaskReturned"));
		api.SetLumpSumSavePersonalTask(calls.listener(), personal);
		// Saving the same personal task a second time returns false.
		assertFalse("a task already done is not saved twice", calls.<Boolean>await("LumpSumSavePersonalTaskReturned"));
		LumpSumExpenseTask expense = new LumpSumExpenseTask();
		expense.setTaskId("T-2");
		expense.setSSN("123-45-6789");
		api.SetLumpSumSaveCPMlTask(calls.listener(), expense);
		assertTrue(calls.<Boolean>await("LumpSumSaveExpenseTaskReturned"));
		api.GetLumpSumTasks(calls.listener(), false);
		// After both saves, every lump-sum task reads Completed.
		for (LumpSumTask task : calls.<List<LumpSumTask>>await("LumpSumTasksReturned"))
			assertEquals("Completed", task.getStatus());
	}

	@Test
	public void delegateGetsATokenForARelocation() {
		ServiceApi api = signIn("delegate@example.com", "Delegate2025!");
		api.GetDelegateRelocation(calls.listener(), "R-1003");
		// The delegate gets a separate token for the chosen relocation, here a global
		// transferee's.
		DelegateRelocation relocation = calls.await("DelegateRelocationsReturned");
		assertEquals("Global", relocation.getTransfereeType());
		// A new ServiceApi built with that token reads the transferee's contacts.
		new ServiceApi(app.getApplicationServiceBaseUrl(), relocation.getToken(), screen).GetContacts(calls.listener(), false);
		assertFalse(calls.<List<ContactDetail>>await("ContactsReturned").isEmpty());
		api.GetDelegateRelocation(calls.listener(), "R-1002");
		// A relocation this delegate may not act for gives 404 through the Responded callback.
		assertEquals(404, (int) calls.<Integer>await("DelegateRelocationsResponded"));
	}

	@Test
	public void passwordChangedThenForgotten() throws Exception {
		ServiceApi api = signIn("transferee@example.com", "Move2025!");
		api.GetPasswordResetValidationRules(calls.listener());
		// Four password rules are returned, and the account's current secret question is "1".
		assertEquals(4, calls.<List<String>>await("PasswordValidationRulesReturned").size());
		api.GetPasswordResetSecretQuestions(calls.listener());
		SecretQuestions questions = calls.await("PasswordResetSecretQuestionsReturned");
		assertEquals("1", questions.getSelectedQuestion());
		ChangePassword change = new ChangePassword();
		change.setEmail("transferee@example.com");
		change.setOldPassword("Move2025!");
		change.setPassword("short");
		change.setSecretQuestionID("2");
		change.setSecretAnswer("Austin");
		change.setAcknowledged(true);
		api.SetPasswordResetChangePassword(calls.listener(), change);
		// A too-short password is refused with a success flag of false and a list of the rules it
		// broke.
		ChangePasswordResponse refused = calls.await("PasswordResetChangePasswordReturned");
		assertFalse(refused.isSuccess());
		assertTrue(refused.getValidationErrors().contains("At least 8 characters"));
		change.setPassword("Chicago2030!");
		api.SetPasswordResetChangePassword(calls.listener(), change);
		assertTrue(calls.<ChangePasswordResponse>await("PasswordResetChangePasswordReturned").isSuccess());
		// After the change, signing in with the new password succeeds.
		assertTrue(signInReply("transferee@example.com", "Chicago2030!").getIsSuccessful());

		// as the forgot-password screen calls it: the sign-in host, no token
		ServiceApi forgot = new ServiceApi(app.URL_LOGIN.substring(0, app.URL_LOGIN.indexOf("/Authentication/")), screen);
		forgot.SetForgotPasswordInit(calls.listener(), "transferee@example.com");
		assertEquals("In what city were you born?", calls.<ForgotPasswordInfoReturn>await("ForgotPasswordResetInitReturned").getQuestionText());
		forgot.SetForgotPasswordSendAnswer(calls.listener(), "transferee@example.com", "Dallas");
		// A wrong answer comes back as a message and not as an error status; "austin" is accepted
		// even though "Austin" was stored.
		assertTrue(calls.<String>await("ForgotPasswordResetWithAnswerReturned").contains("does not match"));
		forgot.SetForgotPasswordSendAnswer(calls.listener(), "transferee@example.com", "austin");
		assertTrue(calls.<String>await("ForgotPasswordResetWithAnswerReturned").startsWith("A temporary password"));
		// The reset replaces the password with a temporary one, so the password set earlier no
		// longer signs in.
		assertFalse(signInReply("transferee@example.com", "Chicago2030!").getIsSuccessful());
	}

	// The rules the layer rests on

	@Test
	public void cachedReadAnswersAtOnceWithoutARequest() {
		ServiceApi api = signIn("transferee@example.com", "Move2025!");
		// The first read fills the cache.
		api.GetContacts(calls.listener(), false);
		List<ContactDetail> fetched = calls.await("ContactsReturned");
		// Once the sessions are expired, any request this read made would fail.
		Host.server().expireSessions();
		calls.got.clear();
		api.GetContacts(calls.listener(), true);
		// The cached read calls back during the call itself, so the result is already recorded
		// without an await.
		assertEquals(fetched.size(), ((List<?>) calls.got.get("ContactsReturned")[0]).size());
		// Half a second is idled so a request, had one been sent, would have time to fail and call
		// ContactsResponded.
		Host.waitFor(() -> false, 500);
		assertFalse("no request was made", calls.got.containsKey("ContactsResponded"));
	}

	@Test
	public void expiredSessionBroadcastsOnce() {
		ServiceApi api = signIn("transferee@example.com", "Move2025!");
		final int[] broadcasts = new int[1];
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts[0]++;
			}
		}, new IntentFilter("com.bridalor.mymc.broadcast.SERVICE_LOGIN_EXPIRED"));
		Host.server().expireSessions();
		api.GetContacts(calls.listener(), false);
		// Two calls fail with 403 in a row.
		assertEquals(403, (int) calls.<Integer>await("ContactsResponded"));
		api.GetPersonalTasks(calls.listener(), false);
		assertEquals(403, (int) calls.<Integer>await("PersonalTasksResponded"));
		// Only one expiry broadcast is sent for both failures, and the app marks its token as
		// expired.
		assertEquals(1, broadcasts[0]);
		assertTrue(app.IsServiceTokenExpired());
	}

	@Test
	public void aConnectionMadeWithOnlyAHandlerPostsAndResponds() {
		final List<Integer> seen = new ArrayList<Integer>();
		// Only a Handler is given here, so the connection reports through its messages' what codes
		// and not through a listener.
		new ServiceApiHTTPConnection(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				seen.add(message.what);
			}
		}).post(Host.server().getUrl() + "/Authentication/Authenticate/", "{}");
		// An empty JSON body posted to the sign-in URL still brings a DID_RESPOND message to the
		// main looper.
		assertTrue(Host.waitFor(() -> seen.contains(ServiceApiHTTPConnection.DID_RESPOND), 10000));
	}

	@Test
	public void bodyThatIsNotJsonGivesAnEmptyResultAndIsNotCached() {
		ServiceApi api = signIn("delegate@example.com", "Delegate2025!");
		CacheManager cache = CacheManager.GetInstance(app);
		// Clearing the cache first makes the read go to the server and not to a cached consultant.
		cache.ClearCacheData("Consultant", CacheManager.CACHE_FILE_TYPE);
		api.GetConsultantDetail(calls.listener(), false);
		assertNotNull("a delegate has no consultant: an empty one", calls.await("ConsultantReturned"));
		// The delegate's reply is not JSON, so the listener gets an empty consultant and no cache
		// file is written.
		assertFalse(cache.DoesCacheExists("Consultant", CacheManager.CACHE_FILE_TYPE));
	}
}
