/*
 * Takes surveys from the message center and checks the answers that reach the server. open finds a
 * survey message by title, starts its SurveyActivity and waits until the first question shows. tap
 * and rate then stand in for the user's Next, Previous and rating taps, and tap idles the looper
 * so the slide between questions ends before the next read. The tests check that the answers given
 * decide which later questions appear and whether Next is enabled. They also check that stored
 * surveys go up once at sign-in and that a survey published on the server after sign-in shows up
 * after a refresh.
 */
package com.bridalor.mymc;

import static com.bridalor.mymc.DocsHost.requests;
import static com.bridalor.mymc.DocsHost.started;
import static com.bridalor.mymc.DocsHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.bridalor.mymc.repo.ORM.DatabaseManager;
import com.bridalor.mymc.repo.ORM.SurveyMgr;
import com.bridalor.mymc.repo.ORM.model.SurveyResponse;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

	/** Opens the survey message with this title from the message-center list. */
	private static SurveyActivity open(HomeMenuActivity home, String title) {
		// Every row whose title matches is tapped, and the started activity is then launched from
		// the intent that was recorded.
		ListView list = DocsHost.messageCenter(home);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (text(DocsHost.rows(list).get(i), R.id.tvMessageTitle).equals(title))
				DocsHost.tap(list, i);
		SurveyActivity survey = Host.launch(started());
		// The survey is ready only when the loading spinner is gone and the question header has
		// been drawn.
		assertTrue(Host.waitFor(() -> !DocsHost.spinnerUp() && question(survey).startsWith("Question"), 10000));
		return survey;
	}

	private static String question(SurveyActivity survey) {
		return text(survey, R.id.tvCurrentQuestionDesc);
	}

	/** Taps Next or Previous and lets the slide run. */
	private static void tap(SurveyActivity survey, int button) {
		survey.findViewById(button).performClick();
		// The 700 ms idle lets the slide between questions finish, so the question text read next
		// is the new one.
		shadowOf(survey.getMainLooper()).idleFor(Duration.ofMillis(700));
	}

	/** Taps the rating's label of that number. */
	private static void rate(SurveyActivity survey, int rating) {
		((LinearLayout) survey.findViewById(R.id.linearLayoutSelectorHeader)).getChildAt(rating).performClick();
	}

	/** The stored surveys ready for upload. */
	private static List<SurveyResponse> ready() {
		// Passing true limits the list to surveys marked ready for submit.
		return SurveyMgr.getAllPersistedSurveys(DatabaseManager.getInstance(RuntimeEnvironment.getApplication()), true);
	}

	@Test
	public void takesASurveyOfEveryQuestionType() {
		SurveyActivity survey = open(DocsHost.home(), "How is your move going?");
		// Opening the message acknowledges it to the server with USER_ACK_MSG for message 301.
		assertTrue(requests("SetMessageStatus").contains("GET MessageCenter/SetMessageStatus?id=301&type=MESSAGE_TYPE_SURVEY&actionCode=USER_ACK_MSG"));
		assertEquals("Move Experience Survey", text(survey, R.id.tvSurveyTitle));
		assertEquals("Question 1 of 4 (Required)", question(survey));
		rate(survey, 5);
		tap(survey, R.id.btnNext);
		// Rating question 1 as 5 adds a question, so the header's total grows from 4 to 5 and
		// question 2 is optional.
		assertEquals("Question 2 of 5 (Optional)", question(survey));
		((EditText) survey.findViewById(R.id.survey_dyn_edit_text_ctrl)).setText("Faster paperwork");
		tap(survey, R.id.btnNext);
		assertEquals("Question 3 of 5 (Required)", question(survey));
		tap(survey, R.id.btnPrevious);
		// Going back keeps the typed answer in the question's text field.
		assertEquals("Faster paperwork", text(survey, R.id.survey_dyn_edit_text_ctrl));
		tap(survey, R.id.btnNext);
		rate(survey, 4);
		tap(survey, R.id.btnNext);
		// Question 4 is left unanswered, and Next still moves on, reaching question 5.
		tap(survey, R.id.btnNext);
		assertEquals("Question 5 of 5 (Required)", question(survey));
		// On the last question, Next reads Submit and the description shows the closing thank-you
		// text.
		assertEquals("Submit", text(survey, R.id.btnNext));
		assertEquals(View.VISIBLE, survey.findViewById(R.id.tvSurveyDescription).getVisibility());
		assertEquals("Thank you for your feedback.", text(survey, R.id.tvSurveyDescription));
		RadioGroup options = (RadioGroup) survey.findViewById(R.id.survey_dyn_radio_group_ctrl);
		// The second option is chosen; it is submitted as AnswerOptionId 2, while ratings go up as
		// AnswerText.
		options.check(options.getChildAt(1).getId());
		tap(survey, R.id.btnNext);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the confirmation, the screen finishes with RESULT_OK.
		assertTrue(Host.waitFor(survey::isFinishing, 10000));
		assertEquals(Activity.RESULT_OK, shadowOf(survey).getResultCode());
		// Exactly one submit request carries all the answers.
		assertTrue(Host.waitFor(() -> requests("SubmitSurvey").size() == 1, 10000));
		String submitted = requests("SubmitSurvey").get(0);
		assertTrue(submitted, submitted.contains("\"QuestionId\":1") && submitted.contains("\"AnswerText\":\"5\""));
		assertTrue(submitted, submitted.contains("\"AnswerText\":\"Faster paperwork\"") && submitted.contains("\"AnswerOptionId\":2"));
	}
	@Test
	public void storedSurveysAreUploadedOnceAndRemovedWhenTaken() throws InterruptedException {
		Host.freshServer();
		DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
		// Survey 301 is stored with the answer "9" to question 1 and marked ready before sign-in,
		// so the sign-in must upload it.
		SurveyMgr.createSurveyResponse(db, 301);
		SurveyMgr.setSurveyResponseAnswer(db, -1, 301, 1, "9");
		SurveyMgr.setSurveyReadyForSubmit(db, 301);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edttextusername)).setText("transferee@example.com");
		((com.bridalor.mymc.controls.EditTextHideShowPassword) login.findViewById(R.id.edttextpassword)).setText("Move2025!");
		login.findViewById(R.id.btnlogin).performClick();
		// One main-thread task at a time, as on a phone: home starts before the upload's reply is handled.
		Intent next;
		// Runs the main thread one task at a time until an activity is started or 10 seconds pass.
		// When the looper is idle, the test sleeps so replies from the background can post their
		// work.
		for (long end = System.currentTimeMillis() + 10000; (next = Host.nextStarted()) == null && System.currentTimeMillis() < end;)
			if (shadowOf(Looper.getMainLooper()).isIdle())
				Thread.sleep(10);
			else
				shadowOf(Looper.getMainLooper()).runOneTask();
		Host.launch(next);
		// The wait ends when nothing is ready for upload any more and the stored messages are
		// loaded without message 103.
		assertTrue(Host.waitFor(() -> ready().isEmpty() && !DocsHost.stored().isEmpty() && !DocsHost.stored().containsKey(103), 10000));
		assertEquals(1, requests("SubmitSurvey").size());
		// One submit and one stored response on the server show the survey went up once.
		assertEquals(1, DocsHost.server("SurveyResponses").size());
	}

	@Test
	public void laterQuestionsFollowEarlierAnswersAndRequiredOnesWaitForAnAnswer() {
		SurveyActivity survey = open(DocsHost.home(), "How is your move going?");
		assertEquals(View.VISIBLE, survey.findViewById(R.id.tvSurveyDescription).getVisibility());
		// Question 1 is required, so Next stays disabled until a rating is tapped.
		assertFalse(survey.findViewById(R.id.btnNext).isEnabled());
		rate(survey, 8);
		assertTrue(survey.findViewById(R.id.btnNext).isEnabled());
		tap(survey, R.id.btnNext);
		// A rating of 8 leads to the required consultant question, and the survey then has 4
		// questions in all.
		assertEquals("Question 2 of 4 (Required)", question(survey));
		assertEquals("How would you rate your consultant?", text(survey, R.id.tvQuestionText));
		// The description shows on the first question and is hidden on later ones.
		assertEquals(View.GONE, survey.findViewById(R.id.tvSurveyDescription).getVisibility());
		tap(survey, R.id.btnPrevious);
		rate(survey, 6);
		tap(survey, R.id.btnNext);
		// Changing the rating to 6 swaps in a different, optional question 2 and makes 5
		// questions. Next is enabled without an answer.
		assertEquals("Question 2 of 5 (Optional)", question(survey));
		assertTrue(survey.findViewById(R.id.btnNext).isEnabled());
	}

	@Test
	public void aSurveyPublishedLaterIsFoundAndAnAnswerHidingItsLastQuestionSubmits() {
		HomeMenuActivity home = DocsHost.home();
		// The first survey is opened and closed at once, returning to home.
		open(home, "How is your move going?").finish();
		// Survey 302's question 2 carries the condition "1|<|3". Here a rating of 2 shows that
		// question and a rating of 4 hides it.
		Host.server().publish(DocsHost.RELOCATION, "Surveys/GetSurvey", "{\"SurveyId\": 302, \"TextDescription\": \"Moving Day Survey\", \"Questions\": ["
				+ "{\"QuestionId\": \"1\", \"Text\": \"How did moving day go?\", \"QuestionTypeCode\": \"RATING_5_ASC\", \"IsRequired\": \"true\"},"
				+ "{\"QuestionId\": \"2\", \"Text\": \"What went wrong?\", \"QuestionTypeCode\": \"FREE_TEXT_SHORT\", \"VisibilityCondition\": \"1|<|3\"}]}");
		Host.server().publish(DocsHost.RELOCATION, "MessageCenter/GetMessages", "{\"MessageId\": 106, \"RelatedTypeIdentifier\": \"302\","
				+ " \"MessageTitle\": \"Moving day\", \"TypeCode\": \"MESSAGE_TYPE_SURVEY\", \"CreateDtm\": \"06/02/2025 18:00:00\"}");
		// Refresh fetches the messages again; the wait lasts until the new message 106 is stored.
		shadowOf(home).clickMenuItem(R.id.menuRefresh);
		assertTrue(Host.waitFor(() -> DocsHost.stored().containsKey(106), 10000));
		SurveyActivity survey = open(home, "Moving day");
		assertEquals("Moving Day Survey", text(survey, R.id.tvSurveyTitle));
		rate(survey, 2);
		tap(survey, R.id.btnNext);
		assertEquals("Question 2 of 2 (Optional)", question(survey));
		tap(survey, R.id.btnPrevious);
		rate(survey, 4);
		// With question 2 hidden, question 1 is the last visible question, so Next asks for
		// confirmation and submits.
		tap(survey, R.id.btnNext);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A single submit request shows the survey went up after its last question was hidden.
		assertTrue(Host.waitFor(() -> requests("SubmitSurvey").size() == 1, 10000));
	}
}
