/*
 * Holds one survey and its questions in asking order. The questions list, and each Question's
 * options list, start empty and have no setter, so callers fill them through the getter. Question
 * and QuestionOptions are static nested classes and can be built without a Survey.
 */
package com.bridalor.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A survey the user can take, with its questions in the order they are asked.
 */
public class Survey {

	/**
	 * An int, so it reads 0 until set.
	 */
	private int surveyId;
	private String textDescription;
	private String preSurveyMessage;
	private String postSurveyMessage;
	/**
	 * Insertion order is kept, so questions come out in the order they were added.
	 */
	private List<Question> questions = new ArrayList<Question>();

	public int getSurveyId() {
		return surveyId;
	}

	public void setSurveyId(int surveyId) {
		this.surveyId = surveyId;
	}

	public String getTextDescription() {
		return textDescription;
	}

	public void setTextDescription(String textDescription) {
		this.textDescription = textDescription;
	}

	public String getPreSurveyMessage() {
		return preSurveyMessage;
	}

	public void setPreSurveyMessage(String preSurveyMessage) {
		this.preSurveyMessage = preSurveyMessage;
	}

	public String getPostSurveyMessage() {
		return postSurveyMessage;
	}

	public void setPostSurveyMessage(String postSurveyMessage) {
		this.postSurveyMessage = postSurveyMessage;
	}

	public List<Question> getQuestions() {
		return questions;
	}

	/**
	 * A question; isRequired holds "true" or "false".
	 */
	public static class Question {

		private String questionId;
		private String text;
		/**
		 * Free text; no code list is enforced here.
		 */
		private String questionTypeCode;
		/**
		 * Held as text, so Boolean.parseBoolean(getIsRequired()) gives true only for "true" in any
		 * letter case; null or any other text gives false.
		 */
		private String isRequired;
		private String footerText;
		/**
		 * Stored as received; nothing here evaluates it.
		 */
		private String visibilityCondition;
		/**
		 * Starts empty and has no setter, so options are added through getQuestionOptions().
		 */
		private List<QuestionOptions> questionOptions = new ArrayList<QuestionOptions>();

		public String getQuestionId() {
			return questionId;
		}

		public void setQuestionId(String questionId) {
			this.questionId = questionId;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getQuestionTypeCode() {
			return questionTypeCode;
		}

		public void setQuestionTypeCode(String questionTypeCode) {
			this.questionTypeCode = questionTypeCode;
		}

		public String getIsRequired() {
			return isRequired;
		}

		public void setIsRequired(String isRequired) {
			this.isRequired = isRequired;
		}

		public String getFooterText() {
			return footerText;
		}

		public void setFooterText(String footerText) {
			this.footerText = footerText;
		}

		public String getVisibilityCondition() {
			return visibilityCondition;
		}

		public void setVisibilityCondition(String visibilityCondition) {
			this.visibilityCondition = visibilityCondition;
		}

		public List<QuestionOptions> getQuestionOptions() {
			return questionOptions;
		}
	}

	/**
	 * An answer a question offers.
	 */
	public static class QuestionOptions {

		private int optionId;
		private String optionText;

		public int getOptionId() {
			return optionId;
		}

		public void setOptionId(int optionId) {
			this.optionId = optionId;
		}

		public String getOptionText() {
			return optionText;
		}

		public void setOptionText(String optionText) {
			this.optionText = optionText;
		}
	}
}
