/*
 * Holds one taken survey ready to send: the survey id, the start and end times as Strings, and the
 * answers. The answers start empty and are added through getAnswers.
 */
package com.bridalor.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A taken survey as sent to the server. The answers list starts empty.
 */
public class SurveyResponse {

	private int surveyId;
	private String startDtm;
	private String endDtm;
	private List<SurveyResponseAnswer> answers = new ArrayList<SurveyResponseAnswer>();

	public int getSurveyId() {
		return surveyId;
	}

	public void setSurveyId(int surveyId) {
		this.surveyId = surveyId;
	}

	public String getStartDtm() {
		return startDtm;
	}

	public void setStartDtm(String startDtm) {
		this.startDtm = startDtm;
	}

	public String getEndDtm() {
		return endDtm;
	}

	public void setEndDtm(String endDtm) {
		this.endDtm = endDtm;
	}

	/**
	 * SurveyResponseAnswer is an inner, non-static class, so each answer is created as
	 * response.new SurveyResponseAnswer() and keeps a reference to that response.
	 */
	public List<SurveyResponseAnswer> getAnswers() {
		return answers;
	}

	/**
	 * The answer to one question; times are formatted as the server expects.
	 */
	public class SurveyResponseAnswer {

		/**
		 * An int, while Survey.Question keeps its questionId as a String, so the id must be
		 * converted. For example, Integer.parseInt("12") gives 12; non-numeric text throws
		 * NumberFormatException.
		 */
		private int questionId;
		private String startDtm;
		private String endDtm;
		/**
		 * Reads 0 until set, for example when only answerText is filled in.
		 */
		private int answerOptionId;
		private String answerText;
		private String answerComment;

		public int getQuestionId() {
			return questionId;
		}

		public void setQuestionId(int questionId) {
			this.questionId = questionId;
		}

		public String getStartDtm() {
			return startDtm;
		}

		public void setStartDtm(String startDtm) {
			this.startDtm = startDtm;
		}

		public String getEndDtm() {
			return endDtm;
		}

		public void setEndDtm(String endDtm) {
			this.endDtm = endDtm;
		}

		public int getAnswerOptionId() {
			return answerOptionId;
		}

		public void setAnswerOptionId(int answerOptionId) {
			this.answerOptionId = answerOptionId;
		}

		public String getAnswerText() {
			return answerText;
		}

		public void setAnswerText(String answerText) {
			this.answerText = answerText;
		}

		public String getAnswerComment() {
			return answerComment;
		}

		public void setAnswerComment(String answerComment) {
			this.answerComment = answerComment;
		}
	}
}
