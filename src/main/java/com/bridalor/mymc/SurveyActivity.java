package com.bridalor.mymc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.bridalor.data.Survey;
import com.bridalor.data.Survey.Question;
import com.bridalor.data.Survey.QuestionOptions;
import com.bridalor.mymc.common.SeekRatingControl;
import com.bridalor.mymc.common.SeekRatingControlOnChangeListener;
import com.bridalor.mymc.common.UIHelpers;
import com.bridalor.mymc.core.Logging;
import com.bridalor.mymc.repo.ORM.DatabaseManager;
import com.bridalor.mymc.repo.ORM.MsgCenterMessageMgr;
import com.bridalor.mymc.repo.ORM.SurveyMgr;
import com.bridalor.mymc.repo.ORM.model.SurveyResponseAnswer;
import com.bridalor.mymc.service.ServiceApi;
import com.bridalor.mymc.service.ServiceApiListeners;

import java.util.Arrays;
import java.util.List;

/*  Contains logic for the rendering the questions of the surveys within the application, as well as the logic to persist the answers of the survey to the repo on completion   */
// TODO: NULL checking AnswerVal
public class SurveyActivity extends MainActivity implements ServiceApiListeners.Surveys, Animation.AnimationListener {

	public static final String EXTRA_SURVEYACTIVITY_SURVEY_ID_KEY = "SURVEY_ID";
	public static final String EXTRA_SURVEYACTIVITY_IS_OPENED_FROM_NOTIFICATION_KEY = "IS_OPENED_FROM_NOTIFICATION";

	/**
	 * Stays -1 when the intent carries no survey id extra, and GetData then loads nothing.
	 */
	private int _srvyId = -1;			// Id of the survey persisted by the repo, so it can be found and tracked
	
	private Sirva appState;
	private ServiceApi svcApi;
	private Survey surveyToTake;
	private int questionIndex = 0;
	private SurveyResponseAnswer responseAnswer;				// Repo question holder - record in DB
	private String selectedAnswerVal = null;		// Holds the answer selected/entered as a string
	private String currentAnimation;
	
	/**
	 * 0 means "not yet computed". It is reset on every question render, together with
	 * totalQuestions.
	 */
	private int currentQuestionNumber         = 0; // index for caclulating question numbers
	private int totalQuestions                = 0;

	// String descriptors for states of the view
	private static final String ANIMATE_DIRECTION_PREVIOUS = "ANIMATE_DIRECTION_PREVIOUS";
	private static final String ANIMATE_DIRECTION_NEXT     = "ANIMATE_DIRECTION_NEXT";
	private static final String ANIMATE_DIRECTION_SUBMIT   = "ANIMATE_DIRECTION_SUBMIT";
    private static final String QUESTION_TYPE_RATING_10 = "RATING_10";
	private static final String QUESTION_TYPE_RATING_5_ASC = "RATING_5_ASC";
	private static final String QUESTION_TYPE_RATING_5_DESC = "RATING_5_DESC";
	private static final String QUESTION_TYPE_FREE_TEXT_SHORT = "FREE_TEXT_SHORT";
	private static final String QUESTION_TYPE_OPTIONS = "OPTIONS";

	private boolean isOpenedFromPush;
	
	/* == BEGIN: ACTIVITY LIFE CYCLE METHODS ==*/
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        setContentView(R.layout.survey_activity);
        
        appState = (Sirva) getApplicationContext(); 
				
		svcApi = new ServiceApi(appState.getApplicationServiceBaseUrl(),  appState.getUserInfo().getToken(), this);	

        // SetupView must run before GetData because it reads the survey id that GetData checks. It
        // also calls SetSurveyAsStarted, which needs svcApi built above.
        SetupView();
        GetData();
	}	
	/* == END: ACTIVITY LIFE CYCLE METHODS ==*/

	/* == BEGIN: INITIALIZATION METHODS ==*/

    /**
     * If the survey is new, repo this fact, and SET the server as have seen
     */
	private void SetSurveyAsStarted() {
		// The returned flag says whether a response record already existed. The acknowledgement
		// goes to the server only when the record is new, so reopening a started survey does not
		// send it again.
		boolean didExist = SurveyMgr.createSurveyResponse(DatabaseManager.getInstance(this), _srvyId); 
		if(!didExist) {
			svcApi.SetMessageStatus(null, String.valueOf(_srvyId), "MESSAGE_TYPE_SURVEY", "USER_ACK_MSG");
		}
	}
	
	/**
	 * Sets up the page.
	 * Determines if this Activity was called by notification or clicking the activity, and loads the data
	 */
	private void SetupView() {
		
		super.ApplyHeaderText("Survey");
		  
		Bundle e = getIntent().getExtras();
		if(e != null) {
			if(e.containsKey(SurveyActivity.EXTRA_SURVEYACTIVITY_IS_OPENED_FROM_NOTIFICATION_KEY)) {
				isOpenedFromPush = e.getBoolean(SurveyActivity.EXTRA_SURVEYACTIVITY_IS_OPENED_FROM_NOTIFICATION_KEY);
			}
			
			if(e.containsKey(SurveyActivity.EXTRA_SURVEYACTIVITY_SURVEY_ID_KEY)) {
				_srvyId = e.getInt(SurveyActivity.EXTRA_SURVEYACTIVITY_SURVEY_ID_KEY);
				SetSurveyAsStarted();
			}
		}
		
	}
	
	private void GetData() {
		if(_srvyId != -1) {
			LoadingMessage("Loading Survey", true);
			svcApi.GetSurveys(this, (isOpenedFromPush == true) ? false : true);
		}
			
	}
	
	
	private void BindData() {
		// Setup up title of the survey
    	((TextView)findViewById(R.id.tvSurveyTitle)).setText(surveyToTake.getTextDescription());
    	
		SetupCurrentQuestion(true);
	}
	
	
	
	/**
	 * Handles all the logic for showing the question. Handles whether to show a next question, a previous question, or if the survey is complete
	 * Details on the animation for question to question is available in the PerformAnimation 
	 * @param IsAdvancing whether the survey is moving forward
	 */
	private void  SetupCurrentQuestion(boolean IsAdvancing) {
		
		// Both counts depend on which questions are applicable, and that depends on stored
		// answers, which may have changed since the last render. Clearing them forces a recount.
		this.currentQuestionNumber  = 0;
		this.totalQuestions         = 0;
		
		// Determine the question, if skipping questions one does not apply to them, a condition will make sure that we keep going to the next question until we find one that is satisfied
		// if going backwards, we count down
		while(IsQuestionApplicable(surveyToTake.getQuestions().get(questionIndex)) == false) {
			// Advancing, an applicable question exists ahead, as IncrementQuestion recounts after
			// the answer is saved; going back, one must exist behind the index, because the index
			// is not bounded inside this loop.
			if(IsAdvancing) 
				questionIndex++;								
			else
				questionIndex--;
		}
		
		// clear the Selected Answer
		selectedAnswerVal = null;
		
		TextView tvSurveyDescription = (TextView)findViewById(R.id.tvSurveyDescription);
        TextView tvCurrentQuestionDesc = (TextView)findViewById(R.id.tvCurrentQuestionDesc);
        TextView tvQuestionText = (TextView)findViewById(R.id.tvQuestionText);
		TextView tvfooterText = (TextView)findViewById(R.id.tvQuestionFooterText);
		View vfooterTextSeparator = findViewById(R.id.vQuestionFooterSeparator);
		
		
		// If there is a pre/post survey message, and it is not empty, display it.
		if(surveyToTake.getPreSurveyMessage() != null && surveyToTake.getPreSurveyMessage().length() > 0 && questionIndex == 0) {
			// pre survey message
			tvSurveyDescription.setVisibility(View.VISIBLE);
            tvSurveyDescription.setText(surveyToTake.getPreSurveyMessage());
		} else if (surveyToTake.getPostSurveyMessage() != null && surveyToTake.getPostSurveyMessage().length() > 0 && questionIndex == (surveyToTake.getQuestions().size() - 1)) {
			// post survey message
			tvSurveyDescription.setVisibility(View.VISIBLE);
			tvSurveyDescription.setText(surveyToTake.getPostSurveyMessage());
		} else {
			tvSurveyDescription.setVisibility(View.GONE);
		}
		
		// check if the question has a footer text, and display it as needed.
		String footerText = surveyToTake.getQuestions().get(questionIndex).getFooterText();
				
		if(footerText != null && footerText.length() > 0) {
			tvfooterText.setText(footerText);
			tvfooterText.setVisibility(View.VISIBLE);
			vfooterTextSeparator.setVisibility(View.VISIBLE);
		} else {
			tvfooterText.setVisibility(View.GONE);
			vfooterTextSeparator.setVisibility(View.GONE);
		}
				
		// Display Question Number header data
		boolean isQuestionRequired = (Boolean.parseBoolean(surveyToTake.getQuestions().get(questionIndex).getIsRequired()));
		
		// Boolean.parseBoolean treats only "true", in any case, as required. Null or any other
		// text makes the question optional.
		String optionalRequiredText;
		if(isQuestionRequired) {
			optionalRequiredText = "(Required)";
		} else {
			optionalRequiredText = "(Optional)";
		}
		
		// formats as Question x of y (Optional/Required)
		tvCurrentQuestionDesc.setText(String.format("Question %s of %s %s", 
				ResolveCurrentQuestionNumber(questionIndex), 
				ResolveTotalQuestionCount(), 
				optionalRequiredText));

				
				
		// Question text data
		tvQuestionText.setText(surveyToTake.getQuestions().get(questionIndex).getText());
		
		// Render the correct answer data view 
		RenderQuestionControl(surveyToTake.getQuestions().get(questionIndex).getQuestionTypeCode());
					
		// Bind any possible repo data values to the view
		BindRepoDataToCurrentQuestion();
		
		// Setup navigation buttons
		SetupNavBtns();
	}
	
	
	/**
	 * If the backend (DB) has a value for this question, set that value into the views control
	 */
	private void BindRepoDataToCurrentQuestion() {
		// Pull the response from the repo if an answer was stored already (needed for persisting to the DB)
		Question currentQuestion = surveyToTake.getQuestions().get(questionIndex);
		// The stored answer is kept in responseAnswer because PersistSurveyAnswer saves under its
		// id, so it must be loaded for a question before that question is persisted. Only one of
		// the three control ids below exists at a time, since RenderQuestionControl clears the
		// placeholder first.
		responseAnswer = SurveyMgr.getResponseAnswewrAndRegisterStartDtm(DatabaseManager.getInstance(this), _srvyId, Integer.parseInt(currentQuestion.getQuestionId())); 
		
		// Setup the UI controls with the data values (if any)
		if(findViewById(R.id.survey_dyn_rating_ctrl) != null) {
			// A stored value that is not a number returns early and leaves the rating unselected.
			if(responseAnswer.getAnswerText() != null && responseAnswer.getAnswerText().length() > 0) { 
				int rating;
				try {
					rating = Integer.parseInt(responseAnswer.getAnswerText());
				} catch (NumberFormatException e) {
					return;
				}
				
				// only update the UI when there is a data change, if the answerText is a blank string.... it was never answered, using it without a check would cause a exception
				((SeekRatingControl)(findViewById(R.id.survey_dyn_rating_ctrl))).setCurrentRating(rating);
				// Setting the answer here matters because SetupNavBtns runs after this bind. A
				// required question that was already answered then starts with Next enabled.
				selectedAnswerVal = String.valueOf(rating);

		}
		} else if (findViewById(R.id.survey_dyn_radio_group_ctrl) != null) {
			try {
				RadioGroup grp = ((RadioGroup)findViewById(R.id.survey_dyn_radio_group_ctrl));
					for(int i = 0; i < grp.getChildCount(); i++) {
						RadioButton btn = (RadioButton) grp.getChildAt(i);
						// The tag holds the option id set when the buttons were built. Checking
						// the button also fires the group's change listener.
						if(((int)btn.getTag() == responseAnswer.getAnswerOptionId())) {
							btn.setChecked(true);
							selectedAnswerVal = String.valueOf(responseAnswer.getAnswerOptionId());
							return;
						}
					}
				
			} catch (NumberFormatException e) {}
		} else if (findViewById(R.id.survey_dyn_edit_text_ctrl) != null) {
			if(responseAnswer.getAnswerText() != null && responseAnswer.getAnswerText().length() > 0) {
				((EditText)(findViewById(R.id.survey_dyn_edit_text_ctrl))).setText(responseAnswer.getAnswerText());
				selectedAnswerVal = responseAnswer.getAnswerText();
			}
		}

	}

	// Dynamically create the UI elements as needed, depending on the question types coming from the server
	private void RenderQuestionControl(String questionType){

		FrameLayout viewPlaceHolder = (FrameLayout) findViewById(R.id.flControlPlaceHolder);
		// Clearing the placeholder leaves exactly one control id in the view, which
		// BindRepoDataToCurrentQuestion relies on.
		viewPlaceHolder.removeAllViews();

        // The ascending and descending types get the same maximum here. Any type not matched by
        // this or the OPTIONS branch gets the free-text box.
        if (questionType.equalsIgnoreCase(QUESTION_TYPE_RATING_5_ASC)  || questionType.equalsIgnoreCase(QUESTION_TYPE_RATING_5_DESC) || questionType.equalsIgnoreCase(QUESTION_TYPE_RATING_10)){
            SeekRatingControl dynSeekBar = new SeekRatingControl(this);
			dynSeekBar.setId(R.id.survey_dyn_rating_ctrl);

            if (questionType.equalsIgnoreCase(QUESTION_TYPE_RATING_5_ASC)  || questionType.equalsIgnoreCase(QUESTION_TYPE_RATING_5_DESC)){
                dynSeekBar.setRatingMax(5);
            }else if (questionType.equalsIgnoreCase(QUESTION_TYPE_RATING_10)){
                dynSeekBar.setRatingMax(10);
            }

            dynSeekBar.setOnRatingControlListener(
                    new SeekRatingControlOnChangeListener() {
                        @Override
                        public void onRatingChanged(SeekRatingControl b, int rating, boolean fromTouch) {
                            // Record the value of the rating to the local bound variable
                            if (rating > 0) {
                                selectedAnswerVal = Integer.toString(rating);
                            } else {
                                selectedAnswerVal = null;
                            }
                            SetupNextButtonIfEnabled();
                        }
                    }
            );

			viewPlaceHolder.addView(dynSeekBar);
		} else if (questionType.equalsIgnoreCase(QUESTION_TYPE_OPTIONS)) {
			
			// Create a View 
			RadioGroup dynRadioGroup = new RadioGroup(this);
			
			// Center the group in the placeholder
			FrameLayout.LayoutParams parmsLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			parmsLayoutParams.gravity = Gravity.CENTER;
						
			dynRadioGroup.setLayoutParams(parmsLayoutParams);
			dynRadioGroup.setId(R.id.survey_dyn_radio_group_ctrl);
			
			// Adds a button per option, tagged with the option id used to record the answer
			for(QuestionOptions option : surveyToTake.getQuestions().get(questionIndex).getQuestionOptions()) {
				RadioButton optionBtn = new RadioButton(this);
				optionBtn.setTag(option.getOptionId());
				optionBtn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				optionBtn.setText(option.getOptionText());
				dynRadioGroup.addView(optionBtn);
			}
			
			dynRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {        			
                @Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
                  int answerOptionId = -1;
				
                // Get the selected Answer Option, find it in the view to get the repo PK and then record it in the local bound variable
                if (checkedId != -1) {
                	answerOptionId = (int)((RadioButton)SurveyActivity.this.findViewById(checkedId)).getTag();
					selectedAnswerVal = Integer.toString(answerOptionId);
                	} else {
					// A cleared selection gives "". The required check treats this as unanswered,
					// and PersistSurveyAnswer skips it because it does not parse as a number.
					selectedAnswerVal = "";
                	}
					SetupNextButtonIfEnabled();
                }
            });
			
			viewPlaceHolder.addView(dynRadioGroup);
	
		} else {

			// Create a TextView 
			EditText dynEditText = new EditText(this);
			
			FrameLayout.LayoutParams parmsLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			
			dynEditText.setLayoutParams(parmsLayoutParams);
			dynEditText.setId(R.id.survey_dyn_edit_text_ctrl);
			
			dynEditText.setSingleLine(false);
			dynEditText.setLines(3);
			dynEditText.setGravity(Gravity.TOP);

			
			this.setupUIForDismissKeyboard(findViewById(R.id.linearLayoutSurveyContainer));
			dynEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
			
			dynEditText.addTextChangedListener(new TextWatcher() {
			    public void afterTextChanged(Editable s) {
			    }

			    public void beforeTextChanged(CharSequence s, int start,
			            int count, int after) {
			    }

			    public void onTextChanged(CharSequence s, int start,
			            int before, int count) {
			    	// Every keystroke updates the answer, so deleting all the text disables Next
			    	// again on a required question.
			    	selectedAnswerVal = s.toString();
					SetupNextButtonIfEnabled();
			    }
			});
			
			
			viewPlaceHolder.addView(dynEditText);
			
		}

	}

	
	// Draw the current question/presentation state of the nav buttons
	private void SetupNavBtns() {
		// Hide the previous button on the first question. Display last question as submit
		Button btnPrevious = (Button)findViewById(R.id.btnPrevious);
		Button btnNext = (Button)findViewById(R.id.btnNext);
		
		if(questionIndex == 0) {
            btnPrevious.setVisibility(View.INVISIBLE);
		} else {
			btnPrevious.setVisibility(View.VISIBLE);
		}
		
		// The current number counts applicable questions up to and including this index. Equality
		// with the total therefore means no applicable question follows.
		if(ResolveCurrentQuestionNumber(questionIndex) == ResolveTotalQuestionCount()) {
			btnNext.setText("Submit");
		} else {
			btnNext.setText("Next");
		}
		
		SetupNextButtonIfEnabled();
	}

	
	private void SetupNextButtonIfEnabled() {
		// Disable the next button if the question is required, and we don't have a selected answer
		boolean isQuestionRequired = (Boolean.parseBoolean(surveyToTake.getQuestions().get(questionIndex).getIsRequired()));
		
		Button btnNext = (Button)findViewById(R.id.btnNext);

		// Null and "" both mean unanswered.
		if(isQuestionRequired && (selectedAnswerVal == null || selectedAnswerVal.length() == 0)) {			
			btnNext.setEnabled(false);
			btnNext.setTextColor(getResources().getColor(R.color.dark_grey));
		} else {
			btnNext.setEnabled(true);
			btnNext.setTextColor(getResources().getColor(R.color.txt_white));
        }
    }
	
	/* == END: UI Rendering Methods ==*/
	
	
	/* == BEGIN: INTERACTION LOGIC METHODS ==*/
	
	/**
	 * Increments the question index, and re-renders the screen to show the next available question
	 * After re-rendering the question, setup navigations
	 */
	private void IncrementQuestion() {
		//Dismiss the keyboard, when the next question button is clicked, remove any focus so the data is populated
		LinearLayout lvSurveyMain = (LinearLayout)findViewById(R.id.linearLayoutSurveyContainer);
		UIHelpers.hideSoftKeyboard(lvSurveyMain);
		
		// Determine animation behavior based on if it is a submit or a next button press. The
		// counts are redone with the answer just saved, which may hide every later question.
		this.currentQuestionNumber = 0;
		this.totalQuestions = 0;
		if(ResolveCurrentQuestionNumber(questionIndex) == (ResolveTotalQuestionCount())) {
            // Submit leaves the index unchanged. onAnimationEnd shows the closing dialog instead
            // of another question.
            PerformAnimation(ANIMATE_DIRECTION_SUBMIT);
		} else {
			PerformAnimation(ANIMATE_DIRECTION_NEXT);
			// Only the index moves here. The next question, after skipping inapplicable ones, is
			// rendered in onAnimationEnd once the exit animation finishes.
			questionIndex++;
		}
		
	}
	
	/** 	
	 * Decrement the question, and refresh the UI to show the decremented question.
	 * After re-rendering the question, setup navigations 
	 */
	private void DecrementQuestion() {
		//Dismiss the keyboard, when the previous question button is clicked, remove any focus so the data is populated
		LinearLayout lvSurveyMain = (LinearLayout)findViewById(R.id.linearLayoutSurveyContainer);
		UIHelpers.hideSoftKeyboard(lvSurveyMain);
		
		// On the first question nothing moves, though the caller has already persisted the answer.
		if(questionIndex != 0) {
			PerformAnimation(ANIMATE_DIRECTION_PREVIOUS);
			questionIndex--;
		}
	}
	
	
	/**
	 *  Persists data back into the repo
	 *  Note, the question will only have an available optionId if it is the type "OPTIONS"
	 *  All other question types will contain the data the in the selectedAnswerVal variable
	 */
	private void PersistSurveyAnswer() {
		// This reads the current questionIndex and responseAnswer, so callers must persist before
		// the index changes.
		Question question = surveyToTake.getQuestions().get(questionIndex);

		// Commit response answer data for the current question
		if(question.getQuestionTypeCode().equalsIgnoreCase(QUESTION_TYPE_OPTIONS)) {
				

			if (null != selectedAnswerVal) {
				int answerId;
				try {
					// A value that is not a number returns without saving, so the previously
					// stored option stays.
					answerId = Integer.parseInt(selectedAnswerVal);
				} catch (NumberFormatException e) {
					return;
				}
				
				SurveyMgr.setSurveyResponseAnswer(DatabaseManager.getInstance(this), responseAnswer.getId(), _srvyId, Integer.parseInt(question.getQuestionId()), answerId);
			}
	
		} else {
			// If the answer was skipped, default back to blank
			if(selectedAnswerVal == null) {
				// A skipped answer is stored as blank, which BindRepoDataToCurrentQuestion treats
				// as never answered.
				selectedAnswerVal = "";
			}
			SurveyMgr.setSurveyResponseAnswer(DatabaseManager.getInstance(this), responseAnswer.getId(), _srvyId, Integer.parseInt(question.getQuestionId()), selectedAnswerVal);
		}

	}
	
	/**
	 * Button click handler.
	 * Handles decrement question, and persisting data back into the repo
	 * @param View v
	 */
	public void btnPrevious_Click(View v) {
		// Persist comes first so the index still points at the shown question. The saved answer
		// also feeds the visibility conditions checked when the next question is chosen.
		PersistSurveyAnswer();
		DecrementQuestion();
	}
	
	/**
	 * Button click handler.
	 * Handles increment question, and persisting data back into the repo
	 * @param View v
	 */
	public void btnNext_Click(View v) {
		// Same order as Previous: save under the current index, then move.
		PersistSurveyAnswer();
		IncrementQuestion();
	}
	
	/* == END: INTERACTION LOGIC METHODS ==*/
	
	
	/* == BEGIN: Service API Listeners ==*/
	
	/**
	 * Called when all the surveys has responded
	 */
	@Override
	public void SurveysResponded(int statusCode) {
		LoadingMessage("", false);

		if (appState.IsServiceTokenExpired()) {
			appState.SendBroadcast("com.bridalor.mymc.broadcast.SERVICE_LOGIN_EXPIRED");
		}
	}
	
	@Override
	public void SurveysReturned(List<Survey> surveys) {
		LoadingMessage("", false);
		// Loop over surveys returned till we find one that matches the ID
		for(Survey s : surveys) {
			// If no survey matches, surveyToTake stays null and nothing is bound, though the
			// loading message is already hidden.
			if(_srvyId == s.getSurveyId()) {
				surveyToTake = s;
				BindData();
				break;
			}
		}
	}
	
	/* == END: Service API Listeners ==*/
	
	
	



	
	/* == BEGIN: ANIMATION METHODS ==*/
	
	/**
	 * Perform the animation and set the icurrent animation, makes switching questions slightly different from going backwards.
	 * @param String direction
	 */
	private void PerformAnimation(String direction) {
		// Sets the current animation as the desired direction
		this.currentAnimation = direction;

		int duration = 300;
		
		Display display = getWindowManager().getDefaultDisplay(); 
		
		LinearLayout lvSurveyContainer = (LinearLayout)findViewById(R.id.linearLayoutSurveyContainer);
	
		// Translate animation exit the view before changing the control content
		if(currentAnimation.equalsIgnoreCase(ANIMATE_DIRECTION_PREVIOUS)) {
			// The view slides from 0 to the screen width, off to the right. onAnimationEnd then
			// brings the new question in from the left, and Next mirrors this.
			Animation a = new TranslateAnimation( Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, display.getWidth(),
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0);
			
			// Only the exit animations get this listener. The entry animations started in
			// onAnimationEnd have none, so onAnimationEnd runs once per move instead of chaining.
			a.setAnimationListener(this);
			a.setDuration(duration);
			
			// Fill-after keeps the view at its end position until the entry animation replaces it.
			a.setFillAfter(true);

			lvSurveyContainer.startAnimation(a);
			// The container stays hidden after the exit until onAnimationEnd sets it visible
			// again.
			lvSurveyContainer.setVisibility(View.INVISIBLE);
		} else if(currentAnimation.equalsIgnoreCase(ANIMATE_DIRECTION_NEXT)) { 
			Animation a = new TranslateAnimation( Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, -display.getWidth(),
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0);
			
			a.setAnimationListener(this);
			a.setDuration(duration);
			
			a.setFillAfter(true);
			
			lvSurveyContainer.startAnimation(a);
			lvSurveyContainer.setVisibility(View.INVISIBLE);
		} else if(currentAnimation.equalsIgnoreCase(ANIMATE_DIRECTION_SUBMIT)) {
			// Submit fades out in place rather than sliding, and there is no entry animation after
			// it.
			Animation a = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
			a.setAnimationListener(this);
			a.setDuration(duration);		
			lvSurveyContainer.setVisibility(View.INVISIBLE);
			lvSurveyContainer.startAnimation(a);
		}
	}
	
	/**
	 * Called when an animation we are watching ends.
	 * Sets the survey controls back to view after ending the off screen animation
	 *
	 */
	@Override
	public void onAnimationEnd(Animation a) {
		int duration = 300;
		
		Display display = getWindowManager().getDefaultDisplay(); 
		LinearLayout lvSurveyContainer = (LinearLayout)findViewById(R.id.linearLayoutSurveyContainer);
		
		// Swapped after animation completed. Possible directions are Back, Next, Submit
		if(currentAnimation.equalsIgnoreCase(ANIMATE_DIRECTION_PREVIOUS)) {
			// DecrementQuestion has already moved the index. Passing false makes the skip loop
			// search backwards.
			SetupCurrentQuestion(false);
			
			Animation newA = new TranslateAnimation( 
                    Animation.ABSOLUTE, -display.getWidth(), 
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0);
			newA.setDuration(duration);
			newA.setFillAfter(true);

			lvSurveyContainer.startAnimation(newA);
			lvSurveyContainer.setVisibility(View.VISIBLE);
		} else if(currentAnimation.equalsIgnoreCase(ANIMATE_DIRECTION_NEXT)) { 
			SetupCurrentQuestion(true);
			
			Animation newA = new TranslateAnimation( 
                    Animation.ABSOLUTE, display.getWidth(), 
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0);
			newA.setDuration(duration);
			newA.setFillAfter(true);
			lvSurveyContainer.startAnimation(newA);
			lvSurveyContainer.setVisibility(View.VISIBLE);
		} else if(currentAnimation.equalsIgnoreCase(ANIMATE_DIRECTION_SUBMIT)) {
			// The dialog cannot be cancelled, so OK is the only way out, and it always records the
			// survey.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Thank you for completing this survey.")
					   .setCancelable(false)
					   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
									   				public void onClick(DialogInterface dialog, int id) {
														// If they clicked OK, let the survey persist to completed and return to record it.
														RecordAndCloseSurvey();
													}
					   						  });
				AlertDialog alert = builder.create();
				alert.show();
		}
		// Resets the animation back to indeterminate
		currentAnimation = "";
	}

	// Not implemented methods
	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	
	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	/* == END: ANIMATION METHODS ==*/

	
	/**
	 * Commits the survey to the repo as completed
	 */
	private void CommitCompletedSurveyToRepo() {
		SurveyMgr.setSurveyReadyForSubmit(DatabaseManager.getInstance(this), _srvyId);
		MsgCenterMessageMgr.removeMessagesByRelatedId(DatabaseManager.getInstance(this), String.valueOf(_srvyId));
		this.appState.SendBroadcast("com.bridalor.mymc.broadcast.MESSAGE_CTR_DATA_CHANGED");
	   }
	
	
	/**
	 * Sets the survey as complete.
	 * Closes the survey, and returns to the prior activity.
	 */
	private void RecordAndCloseSurvey() {
		// The survey is marked ready for submit and its message removed before the sync job
		// starts.
		CommitCompletedSurveyToRepo();
		appState.RunSurveyRepoToServiceSyncJob();
		appState.SetNotificationIntent(null);
		
		if (isOpenedFromPush) {
			// If this was opened from push, clear and go to the home menu
			Intent i = new Intent(this, HomeMenuActivity.class);
			// CLEAR_TOP removes any activities above HomeMenuActivity in the task. On this path
			// the survey activity is also finished explicitly.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		} else {
			setResult(RESULT_OK, null);
			finish();            	
		}
		
	}
	
	private boolean IsQuestionApplicable(Question q) {
		// A condition is "questionId|operator|value". For example, "12|>|3" is applicable only
		// when the stored answer to question 12 parses to a number over 3, such as "4". A
		// condition without "|" means always applicable.
		boolean isApplicable = false;
		
		// If applicability condition could be found, test it and return
		if(q.getVisibilityCondition() != null && q.getVisibilityCondition().contains("|")) {
			List<String> ConditionItems = Arrays.asList(q.getVisibilityCondition().split("\\|"));
		
			// Any other number of parts leaves the question not applicable.
			if(ConditionItems.size() == 3) {
				String questionToCompare = ConditionItems.get(0);
				String operator = ConditionItems.get(1);
				String value = ConditionItems.get(2);
				// The first part must parse as an integer, or parseInt throws.
				SurveyResponseAnswer answer = SurveyMgr.getResponseAnswewrAndRegisterStartDtm(DatabaseManager.getInstance(this), _srvyId, Integer.parseInt(questionToCompare));
				
				// A referenced question with null answer text makes this question not applicable.
				if(answer.getAnswerText() != null) {
					isApplicable = TestCondition(answer.getAnswerText(), operator, value);
				}
			}
		} else {
			isApplicable = true;
		}
				
		return isApplicable;
	}
	
	// "=" compares the text, "<" and ">" compare numerically
	private boolean TestCondition(String leftOperand, String operator, String rightOperand) {
		boolean result = true;
		
		// "=" is an exact, case-sensitive text match, so "4" does not equal "04".
		if(operator.equals("=")) { 
			result = leftOperand.equals(rightOperand);
		} else if (operator.equals("<") || operator.equals(">")) {
			int rightVal;
			int leftVal;
			
			// An empty value on either side never satisfies "<" or ">".
			if(leftOperand.length() == 0 || rightOperand.length() == 0)
				return false;
			
			try {
				leftVal = Integer.parseInt(leftOperand);
				rightVal = Integer.parseInt(rightOperand);
			} catch (NumberFormatException e) {
				Logging.w("SurveyActivity", e.getMessage());
				return false;
			}
			
					
			if (operator.equals("<")) {
				result = leftVal < rightVal;
				
			} else if (operator.equals(">")) {
				result = leftVal > rightVal;
			}
			
		} else {
			// Default catch, if we get a operator we don't handle always assume no changes
			result = false;
		}
		
		return result;
	}

	private int ResolveCurrentQuestionNumber(int questionIndex) {
	
		// This counts applicable questions from the start through the given index. With questions
		// 0 to 4, question 1 not applicable and index 3, it counts 0, 2 and 3, giving 3. The
		// result is cached until SetupCurrentQuestion resets it.
		if(currentQuestionNumber == 0) {
			for(int i = 0; i < surveyToTake.getQuestions().size(); i++) {
				if(IsQuestionApplicable(surveyToTake.getQuestions().get(i))) {
					currentQuestionNumber++;
				}
				// Breaking only after the index itself is checked makes the count include the
				// current question.
				if(i >= questionIndex) {
					break;
				}
			}
			
			return currentQuestionNumber;
		} else {
			return currentQuestionNumber;
		}
	}
	
	private int ResolveTotalQuestionCount() {

		// 0 means "not computed", so a survey with no applicable questions recounts on every call.
		if(totalQuestions != 0) 
			return totalQuestions;
		
		for(int i = 0; i < surveyToTake.getQuestions().size(); i++) {
			if(IsQuestionApplicable(surveyToTake.getQuestions().get(i))) {
				totalQuestions++;
			}
		}
		
		return totalQuestions;
	}
	
    public void setupUIForDismissKeyboard(View view) {
    // Set up touch listener to hide keyboard. Allows the user to dismiss in the space outside of the keyboard/inptu       
            view.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent ev) {
					UIHelpers.hideSoftKeyboard(view);
					// Returning false leaves the touch unconsumed, so the touched view still
					// handles it.
					return false;
				}

            });
    }

	
}
